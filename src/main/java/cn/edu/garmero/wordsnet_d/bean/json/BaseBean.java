package cn.edu.garmero.wordsnet_d.bean.json;

/**
 * Common part of every server reply: whether the request succeeded and the server's message.
 */
public class BaseBean {

    public boolean success;
    public String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
