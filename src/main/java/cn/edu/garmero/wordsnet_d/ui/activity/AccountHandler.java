package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.bean.json.RegisterBean;
import cn.edu.garmero.wordsnet_d.sync.SyncController;

/**
 * The register screen's request (AccountService): 0 when it is sent, -1 when the server refuses (its message in
 * obj), 1 with the RegisterBean when the account is made. The new account is then signed in here and synced from the
 * server, and the outcome goes on to sendResult.
 */
final class AccountHandler extends Handler {
    private final RegisterActivity activity;

    AccountHandler(RegisterActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.registerButton.setEnabled(false);
                Toast.makeText(activity, "注册中...", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                // The dialog's dismiss listener enables the button again.
                activity.confirmDialog.dismiss();
                Toast.makeText(activity, errorText((String) msg.obj), Toast.LENGTH_LONG).show();
                break;
            case 1:
                RegisterBean bean = (RegisterBean) msg.obj;
                activity.pendingEmail = activity.emailInput.getText().toString();
                bean.setLoginId(activity.pendingEmail);
                bean.setLoginType(0);
                bean.saveData();
                SyncController.getInstance().startSync(SyncController.SyncSource.FROM_REGISTER, bean.getT())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(activity::sendResult, e -> activity.sendResult(false));
                break;
        }
    }

    private static String errorText(String message) {
        if (message == null) {
            return "注册失败，请稍后再试";
        }
        switch (message) {
            case "email_invalid":
                return "请填入正确的电子邮箱";
            case "password_empty":
                return "请输入密码";
            default:
                return "已被注册，请登录或换邮箱注册";
        }
    }
}
