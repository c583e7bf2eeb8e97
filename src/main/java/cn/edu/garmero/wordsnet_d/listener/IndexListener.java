/*
 * Callback receiving an integer index, as broadcast by ListenerRegistry.notifyIndex.
 */
package cn.edu.garmero.wordsnet_d.listener;

public interface IndexListener {
    void onIndex(int index);
}
