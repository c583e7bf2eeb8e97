/*
 * Handles the server's JSON reply to an earn-wealth request. It saves the new total, may show a
 * reward dialog, tells the registered progress listeners, and ends the given emitter. Parse errors
 * and request errors are turned into `false` followed by completion instead of being passed on as
 * errors. `true` is emitted only after a reward dialog has been shown and then dismissed.
 */
package cn.edu.garmero.wordsnet_d.account;

import android.app.Dialog;

import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.listener.ProgressListener;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;

import io.reactivex.annotations.NonNull;

import io.reactivex.ObservableEmitter;

import org.json.JSONException;
import org.json.JSONObject;

class EarnWealthCallback extends CrashReportingObserver<String> {
    final WealthEarnHelper owner;
    final boolean showDialog;
    final AdBannerListener view;
    final int wealthType;
    final ObservableEmitter emitter;

    EarnWealthCallback(WealthEarnHelper owner, boolean showDialog, AdBannerListener view, int wealthType, ObservableEmitter emitter) {
        this.owner = owner;
        this.showDialog = showDialog;
        this.view = view;
        this.wealthType = wealthType;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(@NonNull String s) {
        try {
            Logger.logPunch("earnWealth success:"+s);
            JSONObject jsonObject = new JSONObject(s);
            // A missing "success", "zmd" or "wealth" key throws `JSONException`, which is handled
            // by the catch below.
            if (jsonObject.getBoolean("success")) {
                int zhishumi = jsonObject.getInt("zmd");
                int wealth = jsonObject.getInt("wealth");
                WordDao.getInstance().saveWealth(wealth);
                // A dialog is created only when it was asked for and the reward is positive. The
                // emitter then waits for the dialog's dismissal, so `true` arrives after the user
                // taps it or its timer closes it. With `zmd` 0, `false` is emitted at once.
                if (showDialog && zhishumi > 0) {
                    Dialog dialog = owner.createEarnDialog(view,
                            zhishumi, wealthType);
                    ObservableEmitter observableEmitter = emitter;
                    dialog.setOnDismissListener(dialog1 -> {
                        observableEmitter.onNext(true);
                        observableEmitter.onComplete();
                    });
                } else {
                    emitter.onNext(false);
                    emitter.onComplete();
                }

                // Listeners are told the type and amount on every successful reply, including an
                // amount of 0 or no dialog.
                for (ProgressListener listener : WealthEarnHelper.listeners) {
                    listener.onProgress(wealthType, zhishumi);
                }
            }else{
                emitter.onNext(false);
                emitter.onComplete();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            emitter.onNext(false);
            emitter.onComplete();
            Logger.logPunch("earnWealth error:"+e.getMessage());

        }
    }

    @Override
    public void onError(Throwable e) {
        // After the base observer's handling, the failure is turned into `false` and completion,
        // so callers never see an error.
        super.onError(e);
        emitter.onNext(false);
        emitter.onComplete();
        Logger.logPunch("earnWealth error:"+e.getMessage());
    }
}
