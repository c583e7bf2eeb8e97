package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.DialogInterface;

/**
 * However the confirm dialog closes (cancel, a touch outside, a refused request), the register button works again;
 * a request in flight disables it.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final RegisterActivity activity;

    DialogDismissListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.registerButton.setEnabled(true);
    }
}
