package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;

/**
 * The step after a registration (sendResult, obj true when the new account's sync succeeded): the user goes on into
 * the app, and the register screen and an open login screen close; after a failed sync the user stays and may try
 * again.
 */
final class NextStepHandler extends Handler {
    private final RegisterActivity activity;

    NextStepHandler(RegisterActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.confirmDialog.dismiss();
        if ((Boolean) msg.obj) {
            Toast.makeText(activity, "注册成功", Toast.LENGTH_SHORT).show();
            activity.startAfterLogin();
            if (LoginActivity.activeInstance != null) {
                LoginActivity.activeInstance.finish();
            }
            // As the login screen reports a finished login to its caller.
            activity.setResult(100);
            activity.closeActivity();
        } else {
            Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT).show();
        }
    }
}
