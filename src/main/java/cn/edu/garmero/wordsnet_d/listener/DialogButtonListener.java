package cn.edu.garmero.wordsnet_d.listener;

import android.app.Dialog;

/**
 * 对话框按钮监听接口：通知对话框按钮被点击的回调
 */
public interface DialogButtonListener {
    /**
     * 按钮点击时回调
     * @param dialog 触发事件的对话框
     * @param buttonType 点击的按钮类型
     */
    void onButtonClick(Dialog dialog, int buttonType);
}
