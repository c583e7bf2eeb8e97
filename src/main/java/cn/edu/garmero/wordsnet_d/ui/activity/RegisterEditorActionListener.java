package cn.edu.garmero.wordsnet_d.ui.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** "Go" on the password keyboard checks and submits the register form, as the register button does. */
final class RegisterEditorActionListener implements TextView.OnEditorActionListener {
    private final RegisterActivity activity;

    RegisterEditorActionListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            activity.validateAndSubmit();
            return true;
        }
        return false;
    }
}
