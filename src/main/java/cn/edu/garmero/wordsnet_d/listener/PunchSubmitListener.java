package cn.edu.garmero.wordsnet_d.listener;

import cn.edu.garmero.wordsnet_d.callback.ActionListener;
import cn.edu.garmero.wordsnet_d.callback.PunchRequest;

/**
 * A screen that sends punches and follows them. account.PunchManager reports a punch's start,
 * success (with the punched date) and failure to its ActionListeners; this listener takes them as
 * showLoadingDialog, onPunchSubmitted and dismissLoadingDialog.
 */
public interface PunchSubmitListener extends ActionListener {
    void submitPunch(String date, PunchRequest punchRequest, int rewardType);

    void showLoadingDialog();

    void onPunchSubmitted(String result);

    void dismissLoadingDialog();

    @Override
    default void onConfirm() {
        showLoadingDialog();
    }

    @Override
    default void onSelect(String date) {
        onPunchSubmitted(date);
    }

    @Override
    default void onCancel() {
        dismissLoadingDialog();
    }
}
