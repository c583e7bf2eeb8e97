package cn.edu.garmero.wordsnet_d.ui.activity;

import android.view.View;

/** The back-door login's back arrow closes it the way the back key does. */
final class InitCallback implements View.OnClickListener {
    private final LoginBackDoorActivity activity;

    InitCallback(LoginBackDoorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.close();
    }
}
