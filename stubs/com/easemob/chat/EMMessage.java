// Stand-in for the Easemob chat SDK's message class (com.easemob.chat.EMMessage), which no
// registry serves: the message types that the app's chat screens tell apart, and a text message
// with its sender, receiver and id, as the app builds one to send.
package com.easemob.chat;

public class EMMessage {
    public enum Type {
        TXT,
        IMAGE,
        VOICE
    }

    public enum ChatType {
        Chat,
        GroupChat
    }

    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private String msgId;
    private TextMessageBody body;

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public TextMessageBody getBody() {
        return body;
    }

    public void addBody(TextMessageBody body) {
        this.body = body;
    }
}
