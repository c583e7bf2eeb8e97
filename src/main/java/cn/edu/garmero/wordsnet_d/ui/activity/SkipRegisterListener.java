package cn.edu.garmero.wordsnet_d.ui.activity;

import android.view.View;

/** "跳过" on the register screen: the user goes on without an account, and the screen closes. */
final class SkipRegisterListener implements View.OnClickListener {
    private final RegisterActivity activity;

    SkipRegisterListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeActivity();
    }
}
