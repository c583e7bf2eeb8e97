/*
 * Fetches the user's punch record and submits new punches, keeping the local word database and
 * registered listeners in step. fetchPunch stores the returned dates only when it runs with the
 * stored token. punch parses the server's JSON reply, records the punch date, and reports start,
 * success or failure to every registered ActionListener. Listeners live in a static list shared by
 * all callers and are managed through addListener and removeListener. The Observables do nothing
 * until they are subscribed.
 */
package cn.edu.garmero.wordsnet_d.account;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.bean.json.GetPunch;
import cn.edu.garmero.wordsnet_d.callback.ActionListener;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.ui.fragment.login.ListenerRegistry;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

public class PunchManager {

    private static PunchManager instance;

    /**
     * Copy-on-write, so the notify loops can iterate while listeners are added or removed; static,
     * so the list is shared by every caller.
     */
    private static final CopyOnWriteArrayList<ActionListener> listeners = new CopyOnWriteArrayList<>();

    public static PunchManager getInstance() {
        if (instance == null) {
            instance = new PunchManager();
        }
        return instance;
    }

    private void notifyPunchFailed() {
        for (ActionListener listener : listeners) {
            // Failure is reported through onCancel, start through onConfirm, and success through
            // onSelect with the date, as the three notify methods map them.
            listener.onCancel();
        }
    }

    private void notifyPunchStart() {
        for (ActionListener listener : listeners) {
            listener.onConfirm();
        }
    }

    private void notifyPunchSuccess(String date, int rewardType) {
        // Reward type 1 also logs an analytics event before the listeners are told.
        if (rewardType == 1) {
            AnalyticsEvents.logPunchSlam(ZMApplication.instance, "使用大满贯奖励");
        }
        for (ActionListener listener : listeners) {
            listener.onSelect(date);
        }
    }

    /**
     * 获取打卡信息，并缓存（传入 token 时不缓存）
     */
    public Observable<GetPunch> fetchPunch(String... token) {
        // With an explicit token, the first vararg is used and nothing is saved. With none, the
        // stored token is used, and when signCount is positive signData is split on commas and
        // saved (for example, "A,B,C" saves three entries), then the registry is told to refresh.
        return AppContainer.getInstance()
                .api
                .getPunch(token.length > 0 ? token[0] : UserPreferences.getToken())
                .doOnSubscribe(disposable -> AnalyticsEvents.logPunchEvent("ToGetPunch"))
                .doOnNext(getPunch -> {
                    if (getPunch.getSignCount() > 0) {
                        if (token.length == 0) {
                            String[] dates = getPunch.getSignData().split(",");
                            WordDao.getInstance().savePunchDates(dates);
                            ListenerRegistry.notifyRefresh();
                        }
                    }
                })
                .compose(RxUtils.ioToMainTransformer());
    }

    /**
     * Reloads the punch dates of the logged-in user and stores them, as after login.
     */
    public Observable<GetPunch> refreshPunchInfo() {
        return fetchPunch();
    }

    public Observable<String> punch(String date, int rewardType) {
        // The request time is the caller's date string followed by "T0000".
        String timeStr = date + "T0000";
        return AppContainer.getInstance()
                .api
            .punch(UserPreferences.getToken(), timeStr, DateUtil.getTodayDateInt() + "", rewardType)
                .compose(RxUtils.ioToMainTransformer())
                .doOnSubscribe(disposable -> notifyPunchStart())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(punchSuccess -> {
                    JSONObject object = new JSONObject(punchSuccess);
                    if (object.getBoolean("success")) {
                        String punchOutTime = object.getString("time");
                        // Only the part of the returned time before the first "T" is parsed as an
                        // int. A parse error, like any exception thrown in this block, is passed
                        // downstream as an error and reaches doOnError below.
                        int punchOutDate = Integer.parseInt(punchOutTime.split("T")[0]);
                        WordDao.getInstance().insertPunchOutDate(punchOutDate);
                        // The date is removed from the stored unpunched dates using the same
                        // string the caller passed in.
                        UserPreferences.removeNoPunchDate(date);

                        notifyPunchSuccess(date, rewardType);
                        Logger.logPunch("打卡成功:" + punchOutTime);
                        AnalyticsEvents.logPunchEvent("打卡成功");
                    } else {
                        // A message containing "time_adjusted" gets its own toast about the
                        // phone's clock; any other refusal gets the one-punch-per-day toast.
                        if (object.getString("message").contains("time_adjusted")) {
                            ToastUtils.showToastAsync("打卡失败，请将手机时间调为正确时间");
                        } else {
                            ToastUtils.showToastAsync("打卡失败，一天只打一次卡");
                        }
                        notifyPunchFailed();
                        AnalyticsEvents.logPunchEvent("打卡失败,s:" + punchSuccess);
                        Logger.logPunch("打卡失败,s:" + punchSuccess);
                    }
                })
                .doOnError(throwable -> {
                    throwable.printStackTrace();
                    AnalyticsEvents.logPunchEvent("打卡失败:" + throwable.toString());
                    Logger.logPunch("打卡失败:" + throwable.toString());
                    notifyPunchFailed();
                    ToastUtils.showToastAsync("打卡失败，" + ZMApplication.instance.getString(R.string.request_api_failed));
                });
    }

    public void addListener(ActionListener listener) {
        // A listener that is already present is not added again, so it gets one callback per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActionListener listener) {
        listeners.remove(listener);
    }
}
