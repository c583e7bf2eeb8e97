/*
 * Single callback invoked when something is dismissed.
 */
package cn.edu.garmero.wordsnet_d.callback;

public interface Dismissible {
    void onDismiss();
}
