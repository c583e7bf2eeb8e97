// Stand-in for the Easemob chat SDK's message class (com.easemob.chat.EMMessage), which no
// registry serves: only the message types that the app's chat screens tell apart.
package com.easemob.chat;

public class EMMessage {
    public enum Type {
        TXT,
        IMAGE,
        VOICE
    }
}
