// Stand-in for the Easemob chat SDK's chat manager (com.easemob.chat.EMChatManager), which no
// registry serves. There is no chat server here: a message that is sent stays in this device's
// conversation with its receiver and reaches no one else, and conversations start empty.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Map<String, EMConversation> conversations = new HashMap<>();

    public static EMChatManager getInstance() {
        return instance;
    }

    /** The conversation with a user or group, empty until a message is sent to it. */
    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** Keeps the message in its receiver's conversation; a message with no receiver or text fails. */
    public void sendMessage(EMMessage message) throws EaseMobException {
        if (message.getTo() == null || message.getTo().isEmpty()) {
            throw new EaseMobException("no receiver");
        }
        if (message.getBody() == null) {
            throw new EaseMobException("empty message");
        }
        getConversation(message.getTo()).addMessage(message);
    }
}
