package cn.edu.garmero.wordsnet_d.ui.activity;

import android.view.View;

/** The register screen's back arrow closes it the way the back key does. */
final class RegisterInitCallback implements View.OnClickListener {
    private final RegisterActivity activity;

    RegisterInitCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeActivity();
    }
}
