// Stand-in for the Easemob chat SDK's conversation (com.easemob.chat.EMConversation), which no
// registry serves: the messages of one chat or group held on this device, oldest first.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages = new ArrayList<>();

    void addMessage(EMMessage message) {
        messages.add(message);
    }

    public List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }
}
