/*
 * Shows one chat conversation as plain text lines and sends text messages through the EaseMob chat
 * manager. onCreateView reads the arguments, wires the send button and fills the list. After each
 * successful send the whole list is rebuilt from the conversation. A failed send leaves the typed
 * text in place and shows a toast.
 */
package cn.edu.garmero.wordsnet_d.ecchat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.UUID;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

/**
 * One conversation on the chat service: its text messages, oldest first, and a box to send one.
 * Arguments: "chatType" (2 a group chat, else a chat with one user) and "userId" (the user's or
 * group's id).
 */
public class ChatFragment extends Fragment {
    private String userId;
    private boolean groupChat;
    private ListView messageList;
    private EditText input;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        userId = requireArguments().getString("userId");
        // A missing chatType reads as 0, so the chat is treated as one-to-one.
        groupChat = requireArguments().getInt("chatType") == 2;
        messageList = view.findViewById(R.id.chat_message_list);
        messageList.setEmptyView(view.findViewById(R.id.chat_empty));
        input = view.findViewById(R.id.chat_input);
        view.findViewById(R.id.chat_send).setOnClickListener(v -> send());
        showMessages();
        return view;
    }

    /**
     * Builds a new adapter each time from all messages of the conversation with userId, in the
     * order the conversation returns them.
     */
    private void showMessages() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.item_chat_message);
        for (EMMessage message : EMChatManager.getInstance().getConversation(userId).getAllMessages()) {
            adapter.add(message.getBody().getMessage());
        }
        messageList.setAdapter(adapter);
    }

    private void send() {
        String text = input.getText().toString().trim();
        // Blank or whitespace-only input sends nothing.
        if (text.isEmpty()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(groupChat ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        // The sender is "11" followed by the stored user id, so user 5 sends as 115.
        message.setFrom("11" + UserPreferences.getUserId());
        message.setTo(userId);
        message.setMsgId(UUID.randomUUID().toString());
        message.addBody(new TextMessageBody(text));
        try {
            EMChatManager.getInstance().sendMessage(message);
            // The input is cleared and the list rebuilt only after sendMessage returns without
            // throwing.
            input.setText("");
            showMessages();
        } catch (EaseMobException e) {
            ToastUtils.showShortToast(requireContext(), getString(R.string.chat_send_failed));
        }
    }
}
