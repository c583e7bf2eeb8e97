package cn.edu.garmero.wordsnet_d.listener;

/**
 * Told when a page that can be closed (the lock screen's search page) closes.
 */
public interface OnCloseListener {
    void onClose();
}
