package cn.edu.garmero.wordsnet_d.network;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.BaseBean;
import cn.edu.garmero.wordsnet_d.bean.json.LoginBean;
import cn.edu.garmero.wordsnet_d.bean.json.RegisterBean;
import cn.edu.garmero.wordsnet_d.session.ApiSession;
import cn.edu.garmero.wordsnet_d.util.CryptoHelper;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Account requests of the screens that take their results on a Handler. They go through the app's API client with
 * the account and password encrypted, as the login fragments send them. The handler gets what 1 with the parsed
 * reply when the server accepts, and what -1 with the server's message (null when the server can't be reached)
 * when it refuses.
 */
public class AccountService {
    private static AccountService instance;

    /** The app-wide API client serves every screen, so one instance does too. */
    public static synchronized AccountService getInstance(Context context) {
        if (instance == null) {
            instance = new AccountService();
        }
        return instance;
    }

    /** Creates the account; the reply is a RegisterBean holding the new user's token. */
    public ApiSession register(String email, String password, Handler handler) {
        return send(AppContainer.getInstance().api.register(params(email, password)), RegisterBean.class, handler);
    }

    /** Logs in with a student number (or any login id) and password; the reply is a LoginBean. */
    public ApiSession loginBackDoor(String loginId, String password, Handler handler) {
        return send(AppContainer.getInstance().api.login(params(loginId, password)), LoginBean.class, handler);
    }

    private static Map<String, String> params(String loginId, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("loginId", CryptoHelper.getInstance().encrypt(loginId));
        params.put("password", CryptoHelper.getInstance().encrypt(password));
        return params;
    }

    private static <T extends BaseBean> ApiSession send(Observable<String> request, Class<T> type, Handler handler) {
        return new ApiSession(request.subscribeOn(Schedulers.io())
                .map(body -> AppContainer.getInstance().gson.fromJson(CryptoHelper.getInstance().decrypt(body), type))
                .subscribe(bean -> {
                    if (bean.success) {
                        handler.obtainMessage(1, bean).sendToTarget();
                    } else {
                        handler.obtainMessage(-1, bean.message).sendToTarget();
                    }
                }, e -> {
                    e.printStackTrace();
                    handler.obtainMessage(-1).sendToTarget();
                }));
    }
}
