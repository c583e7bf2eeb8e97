package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.bean.json.LoginBean;

/**
 * The back-door login's request (AccountService): 0 when it is sent, -1 when the server refuses (its message in obj),
 * 1 with the LoginBean when it accepts. The account is then signed in here and its data synced from the server.
 */
final class LoginHandler extends Handler {
    private final LoginBackDoorActivity activity;

    LoginHandler(LoginBackDoorActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.loginButton.setEnabled(false);
                Toast.makeText(activity, "登录中...", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                activity.loginButton.setEnabled(true);
                Toast.makeText(activity, errorText((String) msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                ((LoginBean) msg.obj).saveData();
                activity.syncData();
                break;
        }
    }

    private static String errorText(String message) {
        if ("user_not_exist".equals(message)) {
            return "该学号尚未注册";
        }
        if ("password_wrong".equals(message)) {
            return "密码错误";
        }
        return message == null ? "登录失败，请稍后再试" : "登录失败";
    }
}
