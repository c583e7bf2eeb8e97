package cn.edu.garmero.wordsnet_d.ui.activity;

import android.view.View;

/** The confirm dialog's "取消": the dialog closes and the form stays as typed. */
final class CancelClickListener implements View.OnClickListener {
    private final RegisterActivity activity;

    CancelClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmDialog.dismiss();
    }
}
