/*
 * Callback interface that delivers a single string value to its receiver.
 */
package cn.edu.garmero.wordsnet_d.listener;

/**
 * 文本回调
 */
public interface TextListener {
    void onText(String text);
}
