/*
 * Callback notified when an operation finishes, with no result passed.
 */
package cn.edu.garmero.wordsnet_d.callback2;

public interface DoneListener {
    void onDone();
}
