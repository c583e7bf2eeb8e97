/*
 * Callback for moving to the previous or next item, or closing.
 */
package cn.edu.garmero.wordsnet_d.callback;

public interface Navigator {
    void onPrevious();
    void onNext();
    void onClose();
}
