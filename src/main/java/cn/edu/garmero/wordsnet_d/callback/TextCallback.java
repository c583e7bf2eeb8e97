/*
 * Callback that hands over a text message to be shown.
 */
package cn.edu.garmero.wordsnet_d.callback;

public interface TextCallback {
    void showMessage(String text);
}
