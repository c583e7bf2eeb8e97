package cn.edu.garmero.wordsnet_d.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** Every change in the register screen's e-mail or password field updates its clear and register buttons. */
final class InputTextWatcher implements TextWatcher {
    private final RegisterActivity activity;

    InputTextWatcher(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.updateViewState();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
