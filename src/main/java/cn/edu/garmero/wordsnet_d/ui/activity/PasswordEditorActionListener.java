/*
 * Makes the IME's Go action on the password field submit the back-door login, the same as the
 * login button.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** "Go" on the password keyboard logs in, as the login button does. */
final class PasswordEditorActionListener implements TextView.OnEditorActionListener {
    private final LoginBackDoorActivity activity;

    PasswordEditorActionListener(LoginBackDoorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true marks Go as consumed; any other action returns false so the default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            activity.submitLogin();
            return true;
        }
        return false;
    }
}
