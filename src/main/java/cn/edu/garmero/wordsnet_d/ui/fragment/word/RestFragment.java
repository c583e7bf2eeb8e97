/*
 * Drives the screen shown during or after a study session. Its arguments decide between a finished
 * state, which offers a punch action, and a rest state, which shows study time and a small-class
 * shortcut. onActivityCreated reads the arguments, registers for punch events and binds views,
 * then calls updateView, which depends on all three having run. Punches go through PunchHelper
 * with an id that is fetched asynchronously, and progress comes back through the PunchCallback
 * methods at the end. Side requests load punch statistics and ad configuration. onDestroy releases
 * the native ad kept by showAd, the login listener and the event registration.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.word;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppApiProvider;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants;
import cn.edu.garmero.wordsnet_d.callback.LoginListener;
import cn.edu.garmero.wordsnet_d.callback.PunchCallback;
import cn.edu.garmero.wordsnet_d.data.AppSettings;
import cn.edu.garmero.wordsnet_d.data.repository.WordRepository;
import cn.edu.garmero.wordsnet_d.listener.ActionListener;
import cn.edu.garmero.wordsnet_d.manager.PunchEventManager;
import cn.edu.garmero.wordsnet_d.manager.LoginManager;
import cn.edu.garmero.wordsnet_d.view.dialog.LoadingDialog;
import cn.edu.garmero.wordsnet_d.util.ActivityLauncher;
import cn.edu.garmero.wordsnet_d.util.ToastUtil;
import cn.edu.garmero.wordsnet_d.util.NetworkChecker;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.EventTracker;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;
import cn.edu.garmero.wordsnet_d.util.RestTipHelper;
import cn.edu.garmero.wordsnet_d.util.PunchHelper;
import cn.edu.garmero.wordsnet_d.util.ad.AdHelper;
import cn.edu.garmero.wordsnet_d.util.rx.LifecycleBinder;
import cn.edu.garmero.wordsnet_d.util.rx.ApiObserver;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.ui.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.PunchOutCompleteActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.PunchSlamActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ShowRegularActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.exam.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.MySmallClassActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassHomeActivity;
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.login.BaseLoginFragment;

import com.youdao.sdk.nativeads.YouDaoNative;

import io.reactivex.annotations.NonNull;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RestFragment extends BaseFragment implements View.OnClickListener, PunchCallback {
    private View slamView;
    private View regularView;
    /**
     * 0 shows the learned-word count; any other value hides the small-class panel instead (see
     * updateView).
     */
    private int mode;
    /**
     * Study duration in milliseconds; updateView divides it by 1000 to get seconds.
     */
    private long learnTime;
    private int reviewNum;
    private int learnNum;
    /**
     * True when the session is complete; it selects the punch branch in both updateView and
     * onClick.
     */
    private boolean finished;
    private TextView messageText;
    private TextView reviewNumText;
    private TextView learnNumText;
    private TextView subtitleText;
    private TextView punchButton,learnButton;
    private ImageView punchImage;
    private View punchPanel;
    private TextView expChangeText;
    private int expChange;
    private View smallClassPanel;
    private TextView recordTimeText;
    private ImageView examImage;
    private YouDaoNative adNative;
    private LoadingDialog loadingDialog;
    TextView adTextView;
    /**
     * Set by updateView before loadAds runs and read when the ad callback fires, so the ad view
     * appears only in states that set it true.
     */
    private boolean showAdFlag = false;
    /**
     * Stays -1 until the PunchHelper.getPunchId request in updateView returns; punchCard sends
     * whatever value is here at tap time.
     */
    private int punchId = -1;//打卡id
    /**
     * Created in updateView, registered only when punch is tapped while logged out, and removed in
     * onDestroy.
     */
    private LoginListener loginListener;
    private TextView statsText;

    /**
     * Reveals statsText only when the reply has success true, so a false reply leaves it hidden. A
     * missing key or malformed body raises JSONException, which is printed and also leaves the
     * view unchanged.
     */
    private void loadStats() {
        AppApiProvider.getInstance().api.getPunchStatistics()
                .a(LifecycleBinder.bindLifecycle(this)).a(LifecycleBinder.applySchedulers())
                .a(new ApiObserver<String>() {
                    @Override
                    public void onSuccess(@NonNull String result) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("success")) {
                                long members = jsonObject.getLong("users");
                                long punchDays = jsonObject.getLong("days");
                                statsText.setVisibility(View.VISIBLE);
                                statsText.setText(buildStatsText(members, punchDays));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Joins five spans with TextUtils.concat, which keeps their styles. The three fixed phrases
     * share one color at normal size, and the two numbers share another color at 1.2 times size.
     * For users 1200 and days 300 the text reads 至今已有1200位用户累计打卡超过300天, then a line break and the
     * closing phrase, with 1200 and 300 enlarged.
     */
    private Spanned buildStatsText(long users, long days) {
        Spannable spannable = new SpannableString("至今已有");
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1f), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable spannable1 = new SpannableString("" + users);
        spannable1.setSpan(new ForegroundColorSpan(Color.parseColor("#05bf8d")), 0, spannable1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable1.setSpan(new RelativeSizeSpan(1.2f), 0, spannable1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable spannable2 = new SpannableString("位用户累计打卡超过");
        spannable2.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, spannable2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable2.setSpan(new RelativeSizeSpan(1f), 0, spannable2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable spannable3 = new SpannableString("" + days);
        spannable3.setSpan(new ForegroundColorSpan(Color.parseColor("#05bf8d")), 0, spannable3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable3.setSpan(new RelativeSizeSpan(1.2f), 0, spannable3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable spannable4 = new SpannableString("天\n和他们一起战斗吧!");
        spannable4.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, spannable4.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable4.setSpan(new RelativeSizeSpan(1f), 0, spannable4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The cast holds because concat returns a Spanned result when its pieces carry spans.
        return (Spanned) TextUtils.concat(spannable, spannable1, spannable2, spannable3, spannable4);
    }

    private void loadAds() {
        // showAdFlag is checked when the callback runs, not when it is built, so it reflects the
        // value updateView set before calling this method.
        ActionListener callback = () -> {
            if (showAdFlag) {
                adTextView.setVisibility(View.VISIBLE);
                AdHelper.showAdView(adTextView);
            }
        };
        AdHelper.runSafely(() -> AdHelper.loadAdConfig(5).a(LifecycleBinder.bindLifecycle(this))
                .a(LifecycleBinder.applySchedulers()).a(new RestAdConfigObserver(this, callback)));

    }

    /**
     * Shows the rest tip only in the unfinished state; it checks the finished flag alone, not any
     * login state.
     */
    private void checkLoginState() {
        if (!finished) {
            RestTipHelper.showTip(this);
        }
    }

    /**
     * Makes the punch button the only focusable one of the pair so requestFocus lands on it, then
     * shows the subtitle and switches the image. Callers may override the subtitle and image
     * afterwards, as the finished branch of updateView does.
     */
    private void focusPunchButton() {
        // 显示副标题
        subtitleText.setVisibility(View.VISIBLE);
        //設置颜色
        punchImage.setImageResource(R.drawable.rest_light);
        //設置按钮focus
        punchButton.setFocusable(true);
        learnButton.setFocusable(false);
        punchButton.setFocusableInTouchMode(true);
        learnButton.setFocusableInTouchMode(false);
        punchButton.requestFocus();
    }

    /**
     * Counterpart of focusPunchButton for the continue button; it leaves subtitle visibility
     * untouched.
     */
    private void focusLearnButton() {
        //設置颜色
        punchImage.setImageResource(R.drawable.rest_dark);
        //設置按钮focus
        punchButton.setFocusable(false);
        learnButton.setFocusable(true);
        punchButton.setFocusableInTouchMode(false);
        learnButton.setFocusableInTouchMode(true);
        learnButton.requestFocus();
    }

    /**
     * Must run after onCreateView has returned a view, since every lookup goes through getView(),
     * which is null before that.
     */
    private void bindViews() {
        messageText = (TextView) getView().findViewById(R.id.tv_fr_rest_message);
        reviewNumText = (TextView) getView().findViewById(R.id.tv_fr_rest_reviewnum);
        learnNumText = (TextView) getView().findViewById(R.id.tv_fr_rest_learnnum);
        subtitleText = (TextView) getView().findViewById(R.id.tv_fr_rest_subTitle);
        punchButton = (TextView) getView().findViewById(R.id.tv_fr_rest_punch);
        learnButton = (TextView) getView().findViewById(R.id.tv_fr_rest_nextLearn);
        punchImage = (ImageView) getView().findViewById(R.id.iv_fr_rest_punch);
        punchPanel = getView().findViewById(R.id.lo_fr_rest_punch);
        expChangeText = (TextView) getView().findViewById(R.id.tv_fr_rest_expchange);
        smallClassPanel = getView().findViewById(R.id.id_rest_small_class_panel);
        recordTimeText = (TextView) getView().findViewById(R.id.tv_fr_rest_sharetime);
        examImage = (ImageView) getView().findViewById(R.id.iv_fr_rest_exam);
        adTextView = (TextView) getView().findViewById(R.id.tv_fr_rest_ad);
        statsText = (TextView) getView().findViewById(R.id.id_fr_rest_stats);
        regularView = getView().findViewById(R.id.lo_fr_rest_regular);
        slamView = getView().findViewById(R.id.lo_fr_rest_slam);
    }

    /**
     * An arguments Bundle is required here; any key that is absent reads as 0 or false through the
     * Bundle defaults.
     */
    private void readArguments() {
        Bundle bundle = this.getArguments();
        mode = bundle.getInt("mode");
        learnTime = bundle.getLong("learnTime");
        reviewNum = bundle.getInt("hasReviewNum");
        learnNum = bundle.getInt("hasLearnNum");
        finished = bundle.getBoolean("isFinish");
        expChange = bundle.getInt("expChange");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: updateView reads both the argument fields and the bound views, and
        // registering first lets punch callbacks reach this fragment once it is interactive.
        readArguments();
        PunchEventManager.getInstance().register(this);
        bindViews();
        updateView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_rest, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The ExamRunActivity casts in this switch assume that activity hosts the fragment;
            // any other host would throw ClassCastException.
            case R.id.tv_fr_rest_sharetime:
                Logger.log("点击完成记录时间");
                ((ExamRunActivity) activity).recordTime();//记录时间
                break;
            //“打卡”或者“我的小班”
            case R.id.tv_fr_rest_punch:
                if (finished) {
                    // In record-time mode the button labelled 完成 records time instead of punching.
                    if (WordRepository.getInstance().isRecordTimeMode()) {
                        ((ExamRunActivity) activity).recordTime();//记录时间
                        break;
                    }
                    EventTracker.trackPunch("click");
                    if (LoginManager.getInstance().isLoggedIn()) {
                        punchCard();
                    } else {
                        // The listener registered here finishes the host activity if login fails,
                        // and removes itself either way.
                        BaseLoginFragment.addLoginListener(loginListener);
                        LoginActivity.start(activity);
                        EventTracker.trackPunch("fail_未登录");
                    }
                } else {
                    // -1 means no small class is stored, so the class home opens instead of a
                    // specific class.
                    if ((AppSettings.getSmallClassId() == -1)) {
                        SmallClassHomeActivity.start(activity);
                    } else {
                        MySmallClassActivity.start(activity, AppSettings.getSmallClassId());
                    }
                }
                break;

            //继续学习
            case R.id.tv_fr_rest_nextLearn:
                ((ExamRunActivity) activity).continueLearning();
                break;
            case R.id.iv_fr_rest_exam:
                ((ExamRunActivity) activity).recordTime();//记录时间
                break;
            case R.id.lo_fr_rest_regular:
            case R.id.ll_rs_rest_swipe:
                // 显示规则
                ShowRegularActivity.start(activity, 0);
                break;
            case R.id.lo_fr_rest_slam:
                ActivityLauncher.start(activity, PunchSlamActivity.class);
                break;
            default:
                break;
        }
    }



    @Override
    public void onDestroy() {
        // Releases the native ad kept by showAd, then undoes the login-listener and punch-event
        // registrations so neither keeps pointing at this destroyed fragment.
        if (adNative != null) {
            adNative.destroy();
        }
        BaseLoginFragment.removeLoginListener(loginListener);
        PunchEventManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the status bar color is set again each time this fragment
        // returns to the foreground.
        ScreenUtil.setStatusBar(activity, ThemeUtil.getStatusBarColor(), false);
    }

    public void updateView() {
        // The id request's result is only stored; a punch tapped before it returns sends the
        // initial -1.
        if (finished){
            PunchHelper.getPunchId().a(new ApiObserver<Integer>() {
                @Override
                public void onSuccess(Integer id) {
                    punchId = id;
                }
            });
        }
        expChangeText.setText(expChange + "");
        int min;
        if (finished) {
            //完成
            AppSettings.setStudying(false);
            messageText.setText(getResources().getString(R.string.finish));
            // Record-time mode shows a plain completion button with ads allowed. The normal
            // finished state hides the ad, offers the punch reward and loads the statistics line.
            if (WordRepository.getInstance().isRecordTimeMode()) {
                showAdFlag =true;
                EventTracker.trackPage(ZMApplication.appContext,"完成页");
                punchButton.setText("完成");
                recordTimeText.setVisibility(View.GONE);
            } else {
                adTextView.setVisibility(View.GONE);
                showAdFlag= false;
                //显示打卡
                punchButton.setText("打卡领取奖励");
                EventTracker.trackPunch("show");
                recordTimeText.setVisibility(View.GONE);
                loadStats();
            }
            punchPanel.setVisibility(View.VISIBLE);
            // focusPunchButton shows the subtitle and sets the light image; the next lines hide
            // the subtitle and replace the image, so they must follow this call.
            focusPunchButton();
            subtitleText.setVisibility(View.INVISIBLE);
            learnButton.setVisibility(View.GONE);
            //設置颜色
            punchImage.setImageResource(R.drawable.rest_done);
            slamView.setVisibility(View.VISIBLE);
        } else {
            //休息
            showAdFlag =true;
            punchButton.setText("我的小班");
            recordTimeText.setVisibility(View.GONE);
            // Splits milliseconds into minutes and seconds. For learnTime 1265000, s = 1265 and
            // min = 21, and 1265 % 1260 = 5, giving 21分5秒. When min is 0 the remainder step is
            // skipped, since min * 60 would be zero.
            int s = (int) (learnTime / 1000);
            min = s / 60;
            if (min > 0) {
                s = s % (min * 60);
            }
            String currentTime = min == 0 ? s + "秒" : min + "分" + s + "秒";

            // Only exact whole minutes 20, 40, 60 and 80 get the canned rest messages and a
            // visible subtitle. Other values show the elapsed time: under 20 minutes focus goes to
            // continuing, otherwise to the small-class button, with the subtitle hidden either
            // way. For min 25 the default case calls focusPunchButton and then hides its subtitle.
            switch (min) {
                case 20:
                    messageText.setText(getResources().getString(R.string.rest1));
                    subtitleText.setText(getResources().getString(R.string.continue_rest));
                    focusPunchButton();
                    break;
                case 40:
                    messageText.setText(getResources().getString(R.string.rest2));
                    subtitleText.setText(getResources().getString(R.string.continue_rest1));
                    focusPunchButton();
                    break;
                case 60:
                    messageText.setText(getResources().getString(R.string.rest3));
                    subtitleText.setText(getResources().getString(R.string.continue_rest2));
                    focusPunchButton();
                    break;
                case 80:
                    messageText.setText(getResources().getString(R.string.rest4));
                    subtitleText.setText(getResources().getString(R.string.continue_rest3));
                    focusPunchButton();
                    break;
                default:
                    messageText.setText("您刚才学习了"+currentTime);
                    if(min<20){
                        focusLearnButton();
                    }else{
                        focusPunchButton();
                    }
                    subtitleText.setVisibility(View.INVISIBLE);
                    break;
            }
            EventTracker.trackPage(ZMApplication.appContext,"休息一会");
        }
        reviewNumText.setText(reviewNum + "");
        // mode 0 fills in the learned count; other modes hide the whole small-class panel.
        if (mode == 0) {
            learnNumText.setText(learnNum + "");
        } else {
            smallClassPanel.setVisibility(View.GONE);
        }

        // Listeners are attached here rather than in bindViews, so each call to this public method
        // sets them again; setOnClickListener replaces the previous listener rather than adding
        // one.
        punchButton.setOnClickListener(this);
        learnButton.setOnClickListener(this);
        recordTimeText.setOnClickListener(this);
        regularView.setOnClickListener(this);
        examImage.setOnClickListener(this);
        slamView.setOnClickListener(this);
        getView().findViewById(R.id.ll_rs_rest_swipe).setOnClickListener(this);
        // Built here so that it exists before any click can register it.
        loginListener = success -> {
            if (!success && activity != null) {
                activity.finish();
            }
            BaseLoginFragment.removeLoginListener(loginListener);
        };

        // Runs after showAdFlag has been set above, which the ad callback depends on.
        loadAds();
        checkLoginState();
    }

    /**
     * Passes the ad text view through a WeakReference, so the helper does not hold the view
     * strongly. The native ad it returns is stored so that onDestroy can destroy it.
     */
    final void showAd(final ActionListener adCallback){
        AdHelper.loadNativeAd(activity,new WeakReference<TextView>(adTextView),adCallback,
                AdConstants.AdPositionEnum.REST.position)
                .a(LifecycleBinder.bindLifecycle(this))
                .a(new ApiObserver<YouDaoNative>() {
                    @Override
                    public void onSuccess(YouDaoNative adNative) {
                        RestFragment.this.adNative=adNative;
                    }
                });
    }

    /**
     * Stops with a toast when there is no connection. Otherwise it hands the current punchId to
     * PunchHelper, and progress arrives through the callback methods below, registered for in
     * onActivityCreated.
     */
    protected void punchCard() {
        if (!NetworkChecker.getInstance().isConnected()) {
            ToastUtil.show("打卡失败，请确认网络是否连接");
            return;
        }
        PunchHelper.punch(punchId);
    }

    /**
     * Disables the button while the loading dialog is up, so a second tap cannot start another
     * punch.
     */
    @Override
    public void onPunchStart() {
        loadingDialog = LoadingDialog.show(activity, "正在打卡...");
        punchButton.setClickable(false);
        punchButton.setEnabled(false);
    }

    /**
     * Re-enables the button and launches the completion screen for result with request code 12 and
     * the key_earn_zmd flag. It then records the punch date and increments the stored punch count.
     */
    @Override
    public void onPunchSuccess(String radio) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        punchButton.setClickable(true);
        punchButton.setEnabled(true);
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_earn_zmd", true);
        ActivityLauncher.startForResult(activity, PunchOutCompleteActivity.class, 12, new Bundle[]{bundle});
        AppSettings.savePunchDate();
        AppSettings.addPunchCount();
    }

    @Override
    public void onPunchFailed() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        punchButton.setClickable(true);
        punchButton.setEnabled(true);
    }
}
