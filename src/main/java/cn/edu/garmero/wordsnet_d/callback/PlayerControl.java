/*
 * Callback pair for starting and stopping playback.
 */
package cn.edu.garmero.wordsnet_d.callback;

public interface PlayerControl {
    void onStart();
    void onStop();
}
