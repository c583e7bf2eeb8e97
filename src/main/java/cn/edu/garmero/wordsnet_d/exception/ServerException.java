/*
 * Checked exception for server failures; the message is kept in its own field and returned by
 * getMessage and toString.
 */
package cn.edu.garmero.wordsnet_d.exception;

/**
 * 服务器异常
 */
public class ServerException extends Exception {
    private final String message;
    public ServerException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "服务器异常：ServerException = " + message;
    }
}
