package cn.edu.garmero.wordsnet_d.ui.activity;

import android.view.View;

/** The confirm dialog's "确认": the account is registered with the e-mail the dialog shows. */
final class ConfirmClickListener implements View.OnClickListener {
    private final RegisterActivity activity;

    ConfirmClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.register();
    }
}
