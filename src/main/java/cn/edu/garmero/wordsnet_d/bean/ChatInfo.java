package cn.edu.garmero.wordsnet_d.bean;

import java.io.Serializable;

/**
 * The chat that a chat screen opens: the id of the user or group on the chat service.
 */
public class ChatInfo implements Serializable {
    private final String id;

    public ChatInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
