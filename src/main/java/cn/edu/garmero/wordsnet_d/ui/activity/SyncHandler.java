package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * The sync after a back-door login: 0 when it starts, 1 when it succeeded, -1 when it failed. After a success the
 * user goes on into the app and the screen closes; after a failure the user may log in again. A screen that has
 * closed meanwhile is left alone.
 */
final class SyncHandler extends Handler {
    private final LoginBackDoorActivity activity;

    SyncHandler(LoginBackDoorActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.instance == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                Toast.makeText(activity, "正在同步用户数据...", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
                activity.startAfterLogin();
                activity.close();
                break;
            case -1:
                Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT).show();
                activity.loginButton.setEnabled(true);
                break;
        }
    }
}
