/*
 * Handles reward ("wealth") earning: it makes the server request, shows a short reward dialog, and
 * formats the balance text. `earnWealth` wraps the request in an `Observable` that emits a single
 * boolean. `EarnWealthCallback` resolves that boolean and calls back into `createEarnDialog`. The
 * dialog closes when tapped or after one second, through `dismissIfValid`. The `dialog` field
 * holds the current dialog and is cleared on dismissal. The static listener list is shared with
 * the callback, which notifies it after each successful earn.
 */
package cn.edu.garmero.wordsnet_d.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.enums.UserWealthEarnEnum;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.listener.ProgressListener;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import cn.edu.garmero.wordsnet_d.util.ContextUtils;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.EmptyObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class WealthEarnHelper {


    /**
     * Refers to the most recent dialog only. A new `createEarnDialog` call overwrites it, and
     * `dismissDialog` sets it back to null.
     */
    private CenteredDialog dialog;

    private static WealthEarnHelper instance;

    public static WealthEarnHelper getInstance() {
        if (instance == null) {
            instance = new WealthEarnHelper();
        }
        return instance;
    }

    /**
     * Package-visible so `EarnWealthCallback` can iterate it, which it does on the main thread.
     */
    static final List<ProgressListener> listeners = new ArrayList<>();

    /**
     * A listener already in the list, by `equals`, is not added again.
     */
    public static void addListener(ProgressListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * The request starts only when the result is subscribed. Its reply is delivered on the main
     * thread so the callback can build a dialog, and the callback turns every outcome into a
     * single boolean.
     */
    public Observable<Boolean> earnWealth(final AdBannerListener view, final int type, final boolean showDialog) {
        Logger.logPunch("start earnWealth,type:"+type);
        return Observable.create((ObservableEmitter<Boolean> emitter) -> AppContainer.getInstance().api
                .earnWealth(UserPreferences.getToken(), type, true)
                .compose(RxUtils.bindLifecycle(view))
                .compose(RxUtils.commonTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EarnWealthCallback(WealthEarnHelper.this, showDialog, view, type, emitter)));

    }


    @UiThread
    final Dialog createEarnDialog(AdBannerListener view, int zhishumi, int type) {
        String desc = UserWealthEarnEnum.getDescriptionByType(type);
        Activity activity = ContextUtils.toActivity(view);
        View mview = LayoutInflater.from(new ContextThemeWrapper(activity, R.style.MyTheme)).inflate(R.layout.dialog_wealth_earn, null);
        ((TextView) mview.findViewById(R.id.tv_dialog_wealth_description)).setText(desc);
        ((TextView) mview.findViewById(R.id.tv_dialog_wealth)).setText("知米豆+" + zhishumi);
        dialog = new CenteredDialog(activity, mview, R.style.dialog_wealth_earn);
        mview.setOnClickListener(v -> dismissIfValid());
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown only while the activity is not finishing, and it is returned either
        // way.
        if (!activity.isFinishing()) {
            // Shows the dialog at once and, 1000 ms later on the main thread, tries to close it.
            // The lifecycle binding cuts the chain if the view ends first.
            Observable.just(dialog)
                    .compose(RxUtils.bindLifecycle(view))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnNext(shown -> dialog.show())
                    .delay(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .doOnNext(delayed -> dismissIfValid())
                    .subscribe(new EmptyObserver<>());
        }
        return dialog;
    }

    /**
     * Shows a balance the caller already knows, styled as setZmdText does.
     */
    public void updateZmd(Context context, TextView tvZmd, int zmd) {
        setZmdText(context, tvZmd, zmd);
    }

    public void showZmd(AdBannerListener view,TextView tvZmd) {
        // Reads the stored balance, which `EarnWealthCallback` updates after each successful earn.
        int zmd = WordDao.getInstance().getWealthZmd();
        setZmdText(ContextUtils.toContext(view), tvZmd, zmd);
    }

    public void setZmdText(Context context, TextView tv, int zhishumi) {
        Bundle args = new Bundle();
        args.putInt("key_zmd", zhishumi);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("分享有奖，当前拥有 ");
        // Only the number is coloured and sized to 15dp, so 120 renders as "分享有奖，当前拥有 120 知米豆"
        // with 120 highlighted.
        SpannableString ss = new SpannableString(zhishumi + "");
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#43C494")), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(DensityUtil.dpToPx(context, 15.0F)), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(ss);
        ssb.append(" 知米豆");
        tv.setText(ssb);
    }


    /**
     * Dismisses the dialog only if it is still showing and its base context, when that is an
     * `Activity`, is neither finishing nor destroyed. `isDestroyed` exists only from API 17, so
     * older versions check finishing alone. A non-`Activity` base context is dismissed without
     * checks.
     */
    private void dismissIfValid() {
        if (dialog != null && dialog.isShowing()) {
            ContextWrapper cw = (ContextWrapper) dialog.getContext();
            Context context = cw.getBaseContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!activity.isDestroyed()) {
                            dismissDialog();
                        }
                    } else {
                        dismissDialog();
                    }
                }
            } else {
                dismissDialog();
            }
        }
    }

    private void dismissDialog() {
        dialog.dismiss();
        // Clearing the field makes a later call a no-op, such as the timer firing after the user
        // already tapped the dialog.
        dialog = null;
    }

}
