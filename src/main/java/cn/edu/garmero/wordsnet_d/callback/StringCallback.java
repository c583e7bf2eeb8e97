/*
 * Callback that delivers a single string result to its caller.
 */
package cn.edu.garmero.wordsnet_d.callback;

public interface StringCallback {
    void onResult(String result);
}
