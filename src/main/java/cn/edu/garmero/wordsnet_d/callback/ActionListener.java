/*
 * Callback for a choice UI: cancel, pick a string, or confirm.
 */
package cn.edu.garmero.wordsnet_d.callback;

public interface ActionListener {
    void onCancel();
    void onSelect(String string);
    void onConfirm();
}
