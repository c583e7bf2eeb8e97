/*
 * Drives the first page of the home word tab: a start button, an animated round progress ring, and
 * summary rows for the word plan and the phrase plan. onActivityCreated binds the views and
 * listeners, then may queue at most one of two reminder dialogs. onResume recomputes the button
 * state, progress and plan rows from UserPreferences, WordDao and StudyPlanUtil. Dialogs are
 * raised by sending what-codes to messageHandler, which posts the matching Runnable. Several steps
 * read back state set by other methods: the click handler routes on the start button's label,
 * which updateStartButton writes.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.home;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan;
import cn.edu.garmero.wordsnet_d.broadcast.AlarmReceiver;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.widget.dialog.ConfirmDialog;
import cn.edu.garmero.wordsnet_d.util.DeepLinkRouter;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import cn.edu.garmero.wordsnet_d.util.AppLauncher;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.ClickUtils;
import cn.edu.garmero.wordsnet_d.util.ActivityLauncher;
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil;
import cn.edu.garmero.wordsnet_d.util.DateFormatter;
import cn.edu.garmero.wordsnet_d.util.StringUtils;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.PunchOutCalendarActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ReviewActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SettingPlanActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.home.word.WordFragment;
import cn.edu.garmero.wordsnet_d.ui.view.RoundProgress;
import cn.edu.garmero.wordsnet_d.ui.view.VariableTextView;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.Map;

/**
 * Every view field is null until bindViews runs in onActivityCreated, so the refresh methods must
 * not be called before that.
 */
public class WordFragmentPage1 extends BaseFragment {
    private TextView startButton;
    private RoundProgress roundProgress;
    private WordDao studyData;
    private CenteredDialog loginDialog;
    private ConfirmDialog punchCardDialog;
    private TextView dailyListenButton;
    private TextView wordDailyText;
    private TextView phraseDailyText;
    private TextView wordCountText;
    private TextView phraseCountText;
    private VariableTextView variableText;
    private TextView wordLabelText;
    private TextView phraseLabelText;
    private View reminderView;
    private TextView changePlanText;
    private ImageView bannerImage;

    /**
     * Only the first setProgressAnimated call on this instance animates. Later resumes jump
     * straight to the value.
     */
    boolean animateProgress = true;

    public WordFragmentPage1(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so layout_ attributes on the layout's root are not applied.
        View v = inflater.inflate(R.layout.each_page_1, null);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button label and the two visibility switches set here are what the click listener
        // later reads to choose a route.
        updateStartButton();
        AlarmReceiver.scheduleAlarm(activity);
        refreshProgress();
        refreshPlans();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        studyData = WordDao.getInstance();
        bindViews();
        initListeners();
        // showLoginPrompt queues a dialog and returns true when its conditions hold. The second
        // reminder is tried only when it returns false, so each creation queues at most one of the
        // two.
        if (!showLoginPrompt()) {
            showPunchReminder();
        }
        // The "plan_set_up" flag ensures refreshStudyProgress runs only on the first creation
        // after install or a data clear, not on every creation.
        if (!UserPreferences.getBooleanSetting("plan_set_up", false)) {
            StudyPushManager.INSTANCE.refreshStudyProgress(activity);
            UserPreferences.putBooleanSetting("plan_set_up", true);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == startButton) {
                // This branch depends on the exact label written by updateStartButton. It is shown
                // only while needsPush() is false, so changing that string in one place and not
                // the other sends every tap to ReviewActivity.
                if (startButton.getText().toString().equals("开始学习")) {  // 第一次背单词
                    ExamRunActivity.Companion.start(activity, 0);
                    if (UserPreferences.isReviewOnly()) {
                        AnalyticsEvents.logReviewOnlyStart(activity);
                    }
                    UserPreferences.setFirstClickExamRunDate(System.currentTimeMillis());
                } else {  // 今日已背过一次单词
                    ReviewActivity.start(activity);
                }
            } else if (v == dailyListenButton) {
                AnalyticsEvents.logDailyAudio(activity, "点击每日一听");
                AppLauncher.openApp(activity, AppLauncher.listenPackage);
            } else if (v == changePlanText) {
                AnalyticsEvents.logChangeStudyMode(activity, "首页更改学习计划");
                ActivityLauncher.start(activity, SettingPlanActivity.class);
            } else if (v == reminderView) {
                View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.each_layout, null);
                // The popup's width is the start button's measured width, and the popup is dropped
                // directly below that button.
                PopupWindow revisionPopWindow = new PopupWindow(popupView,
                        startButton.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

                // Giving the popup a background drawable lets outside touches and the back key
                // dismiss it.
                revisionPopWindow.setBackgroundDrawable(new BitmapDrawable());
                revisionPopWindow.update();
                revisionPopWindow.setFocusable(true);
                revisionPopWindow.setOutsideTouchable(true);

                revisionPopWindow.showAsDropDown(startButton);
                // The activity window is dimmed to 40% while the popup shows. The dismiss listener
                // below restores full opacity.
                setWindowAlpha(0.4f);
                CheckBox cb_each_ci_revision = popupView.findViewById(R.id.cb_each_ci_revision);
                cb_each_ci_revision.setChecked(UserPreferences.isReviewOnly());
                cb_each_ci_revision.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked){
                        // Review-only mode can be turned on only while reviews remain or the mode
                        // is already on. For example, 30 due and 25 done leaves 5, so the mode is
                        // allowed.
                        if (UserPreferences.getTodayShouldReviewWordCount() - UserPreferences.getTodayReviewWordCount() > 0 || UserPreferences.isReviewOnly()){
                            // The mode is stored as today's day number as a float. Turning it off
                            // writes -1.
                            UserPreferences.setReviewOnly(true);
                        } else {
                            // setChecked(false) fires this same listener again with isChecked
                            // false. That nested call runs setReviewOnly(false), updateStartButton
                            // and dismiss before the outer call continues.
                            cb_each_ci_revision.setChecked(false);
                            ToastUtils.showToast("当前没有需要复习的单词");
                        }

                    } else {
                        UserPreferences.setReviewOnly(false);
                    }
                    updateStartButton();
                    revisionPopWindow.dismiss();
                });
                revisionPopWindow.setOnDismissListener(() -> setWindowAlpha(1f));
            }
        }
    };

    public void initListeners() {
        // The RxPermissions instance is created here but not used by the shown code.
        RxPermissions rxPermissions = new RxPermissions(requireActivity());
        ClickUtils.setClickListenerAll(clickListener, startButton, reminderView, changePlanText, dailyListenButton);
        ClickUtils.applyTouchFeedbackAll(changePlanText);
    }

    private void updateStartButton() {
        // needsPush() false shows "开始学习" and the review-only popup trigger. Otherwise the button
        // reads "加量学习" and the daily-listen button replaces the trigger.
        if (!StudyPushManager.INSTANCE.needsPush()) {
            startButton.setText("开始学习");
            reminderView.setVisibility(View.VISIBLE);
            dailyListenButton.setVisibility(View.GONE);
        } else {
            startButton.setText("加量学习");
            dailyListenButton.setVisibility(View.VISIBLE);
            reminderView.setVisibility(View.GONE);
        }
        // Background precedence: review-only mode first, then night mode, then the default
        // drawable.
        if (UserPreferences.isReviewOnly()) {
            startButton.setBackground(getResources().getDrawable(R.drawable.each_button_revision));
        } else if (ThemeManager.isNightMode()) {
            startButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_begin_red));
        } else {
            startButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_begin));
        }

    }

    private void bindViews() {
        variableText = getView().findViewById(R.id.variableText);
        startButton = getView().findViewById(R.id.btnStart);
        roundProgress = getView().findViewById(R.id.roundNumber);
        reminderView = getView().findViewById(R.id.lyReminder);
        dailyListenButton = getView().findViewById(R.id.tv_page1_daily_audio);
        changePlanText = getView().findViewById(R.id.tv_page1_change_plan);
        wordDailyText = getView().findViewById(R.id.wordDailyText);
        phraseDailyText = getView().findViewById(R.id.phraseDailyText);
        wordCountText = getView().findViewById(R.id.wordCountText);
        phraseCountText = getView().findViewById(R.id.phraseCountText);
        wordLabelText = getView().findViewById(R.id.wordLabelText);
        phraseLabelText = getView().findViewById(R.id.phraseLabelText);
        bannerImage = getView().findViewById(R.id.page1_top_banner);
    }

    private void refreshPlans() {
        refreshWordPlan();
        refreshPhrasePlan();
    }

    private void refreshWordPlan() {
        // With no first plan, the word row shows "未设置" and is dimmed to half opacity, and the
        // method returns early.
        StudyPlan wp = StudyPlanUtil.INSTANCE.getFirstPlan();
        if (wp == null) {
            wordCountText.setText("未设置");
            wordLabelText.setText("单词");
            setWordAlpha(0.5f);
            wordDailyText.setText("");
            return;
        }

        // Builds "remaining / total" with the total part at 0.85 size. For example, 120 remaining
        // of 3000 renders as "120 / 3000".
        int remain = studyData.getDbO(wp.getBookIndex());
        String bookName = studyData.getBookName(wp.getBookIndex());
        Spannable remainSpan = new SpannableString("" + remain);
        remainSpan.setSpan(new RelativeSizeSpan(1.0f), 0, remainSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable totalSpan = new SpannableString(" / " + studyData.countDueCappedByBook(wp.getBookIndex()));
        totalSpan.setSpan(new RelativeSizeSpan(0.85f), 0, totalSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spanned cs = (Spanned) TextUtils.concat(remainSpan, totalSpan);

        // The word book name is parsed as HTML, while refreshPhrasePlan sets the phrase book name
        // as plain text.
        wordLabelText.setText(Html.fromHtml(bookName));
        wordCountText.setText(cs);
        // A plan that exists but is not being learned shows "0个/日" and stays dimmed. Only an
        // active plan shows its per-day number at full opacity.
        if (!wp.isLearning()) {
            wordDailyText.setText("0个/日");
            setWordAlpha(0.5f);
        } else {
            setWordAlpha(1f);
            wordDailyText.setText(wp.getEveryDayNumber() + "个/日");
        }
    }

    private void refreshPhrasePlan() {
        // Mirrors refreshWordPlan for the second plan, with "词组" as the label when that plan is
        // unset.
        StudyPlan pp = StudyPlanUtil.INSTANCE.getSecondPlan();
        if (pp == null) {
            phraseCountText.setText("未设置");
            phraseLabelText.setText("词组");
            setPhraseAlpha(0.5f);
            phraseDailyText.setText("");
            return;
        }
        int phase = studyData.getDbO(pp.getBookIndex());
        String bookName = studyData.getBookName(pp.getBookIndex());
        Spannable phaseSpan = new SpannableString("" + phase);
        phaseSpan.setSpan(new RelativeSizeSpan(1.0f), 0, phaseSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable totalSpan = new SpannableString(" / " + studyData.countDueCappedByBook(pp.getBookIndex()));
        totalSpan.setSpan(new RelativeSizeSpan(0.85f), 0, totalSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spanned cs = (Spanned) TextUtils.concat(phaseSpan, totalSpan);
        phraseLabelText.setText(bookName);
        phraseCountText.setText(cs);
        if (!pp.isLearning()) {
            phraseDailyText.setText("0个/日");
            setPhraseAlpha(0.5f);
        } else {
            setPhraseAlpha(1f);
            phraseDailyText.setText(pp.getEveryDayNumber() + "个/日");
        }
    }

    private void setWordAlpha(float alpha) {
        // The date label has no field and is looked up by id on each call, so this method needs
        // getView() to be non-null.
        getView().findViewById(R.id.wordDateText1).setAlpha(alpha);
        wordLabelText.setAlpha(alpha);
        wordDailyText.setAlpha(alpha);
        wordCountText.setAlpha(alpha);
    }

    private void setPhraseAlpha(float alpha) {
        getView().findViewById(R.id.phraseDateText1).setAlpha(alpha);
        phraseLabelText.setAlpha(alpha);
        phraseDailyText.setAlpha(alpha);
        phraseCountText.setAlpha(alpha);
    }

    private void updateStudyStatus(boolean isLearningWord, boolean isLearningPhrase, int remainDaysWord, int remainDaysPharse) {
        variableText.setTexts(isLearningWord, isLearningPhrase, remainDaysWord, remainDaysPharse);
    }

    /**
     * 更新进度条
     */
    private void refreshProgress() {
        // The progress ring uses the book indexes and learning flags from UserPreferences, not the
        // StudyPlan objects that the rows above read.
        boolean isLearningWordBook = UserPreferences.isLearningWordBook();
        boolean isLearningPhraseBook = UserPreferences.isLearningPhraseBook();
        int wordRemainNumber = 0;
        int phraseRemainNumber = 0;
        int totalPlanWordRemainNumber = 0;
        int totalPlanPhraseRemainNumber = 0;
        int wordRemainDays = 0;
        int phraseRemainDays = 0;
        if (isLearningWordBook) {
            wordRemainNumber = studyData.getDbO(UserPreferences.getWordBookIndex());
            totalPlanWordRemainNumber = studyData.countDueCappedByBook(UserPreferences.getWordBookIndex());
            // The first argument selects the book kind: 1 for the word book, 2 for the phrase
            // book. Each is paired with that book's remaining count.
            wordRemainDays = StudyPlanUtil.INSTANCE.getDaysNeeded(1, wordRemainNumber);
        }
        if (isLearningPhraseBook) {
            phraseRemainNumber = studyData.getDbO(UserPreferences.getPhraseBookIndex());
            totalPlanPhraseRemainNumber = studyData.countDueCappedByBook(UserPreferences.getPhraseBookIndex());
            phraseRemainDays = StudyPlanUtil.INSTANCE.getDaysNeeded(2, phraseRemainNumber);
        }
        int total = totalPlanWordRemainNumber + totalPlanPhraseRemainNumber;
        // Percent learned is (total - remaining) / total. For example, totals 150 + 50 = 200 and
        // remaining 30 + 20 = 50 give 150/200 = 75. When both books are off, total is 0, 0/0 is
        // NaN in float, and the int cast yields 0.
        int percent = (int) ((total - wordRemainNumber - phraseRemainNumber) * 1.0f / total * 100);  // 百分比
        setProgressAnimated(percent);
        updateStudyStatus(isLearningWordBook, isLearningPhraseBook, wordRemainDays, phraseRemainDays);
    }

    @SuppressLint("NewApi")
    private void setProgressAnimated(final int percent) {
        // animateProgress is cleared before starting, so only one animation ever starts for this
        // fragment instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && animateProgress) {
            animateProgress = false;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, percent);
            valueAnimator.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                // AnticipateOvershootInterpolator dips below the start and overshoots the end.
                // Frames outside 0..max are skipped instead of being passed to the ring.
                if (value >= 0 && value <= roundProgress.getMax()) {
                    roundProgress.setProgress(value);
                }
            });
            valueAnimator.setDuration(2000L);
            // The animation runs from 0 to percent over 2000 ms.
            valueAnimator.setInterpolator(new AnticipateOvershootInterpolator());
            valueAnimator.setTarget(roundProgress);
            valueAnimator.start();
        } else {
            roundProgress.setProgress(percent);
        }
    }

    /**
     * Sends what-code 1, which messageHandler maps to reviewPromptTask. It fires only when the
     * stored study date equals the day computed from three days ago and the network is up.
     */
    public boolean showPunchReminder() {
        int remindDay = UserPreferences.getStudyDate();
        if (-1 != remindDay) {
            boolean shouldRemind = remindDay == DateFormatter.formatDay(DateFormatter.today() - 3);
            if (shouldRemind && NetworkMonitor.getInstance().isConnected()) {
                messageHandler.sendMessage(messageHandler.obtainMessage(1));
                // After firing, the stored date is replaced with the value for ten days back, so
                // the same stored day cannot trigger the prompt again.
                UserPreferences.setStudyDate(DateFormatter.formatDay(DateFormatter.today() - 10));
                return true;
            }
        }
        return false;
    }

    /**
     * Shows at most once per day: the "punch_remind_day" key records today when the prompt fires.
     * The user must also be logged in, have study notifications on, and be online. Sends what-code
     * 2, which maps to punchRemindTask.
     */
    public boolean showLoginPrompt() {
        if (UserAccount.INSTANCE.isLoggedIn()
                && UserPreferences.isStudyNotification()
                && UserPreferences.getIntSetting("punch_remind_day", -1) != DateFormatter.today()
                && NetworkMonitor.getInstance().isConnected()) {
            messageHandler.sendMessage(messageHandler.obtainMessage(2));
            UserPreferences.putIntSetting("punch_remind_day", DateFormatter.today());
            return true;
        }
        return false;
    }

    /**
     * A click handler is attached only when the banner is shown with a non-empty link. Calling
     * with an empty link leaves any earlier handler in place.
     */
    void showBanner(boolean isShow, String link) {
        bannerImage.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow && !StringUtils.isEmpty(link)) {
            bannerImage.setOnClickListener(view -> {
                DeepLinkRouter.INSTANCE.handleUrl(activity, link);
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 112 when the result extras carry a Map under
        // "_flutter_result_" that contains a "refresh" key.
        if (requestCode == 112 && data != null) {
            if (data.getExtras() != null && data.getExtras().containsKey("_flutter_result_")) {
                Object flutterResult = data.getExtras().get("_flutter_result_");
                if (flutterResult instanceof Map && ((Map) flutterResult).containsKey("refresh")) {
                    bannerImage.setVisibility(View.GONE);
                    // After hiding the banner and refreshing VIP state, the parent is asked to
                    // show its course page. This happens only when the parent is a WordFragment.
                    VipManager.getInstance().refresh();
                    if (getParentFragment() != null
                        && getParentFragment() instanceof WordFragment) {
                        ((WordFragment) getParentFragment()).showCoursePage();
                    }
                }
            }
        }
    }

    // 提醒登录
    private Runnable loginDialogTask = new Runnable() {
        @Override
        public void run() {
            // The dialog is built once and reused across runs. Each button dismisses it and clears
            // the field, so the next run builds it again. Both register and log in open
            // LoginActivity.
            View dialogView = View.inflate(activity, R.layout.dialog_home_login_reminder, null);
            if (loginDialog == null) {
                TextView registerText = dialogView.findViewById(R.id.tv_dialog_reminder_register);
                TextView nextTimeText = dialogView.findViewById(R.id.tv_dialog_reminder_next_time);
                TextView loginText = dialogView.findViewById(R.id.tv_dialog_reminder_log_in);
                registerText.setOnClickListener(view -> {
                    loginDialog.dismiss();
                    loginDialog = null;
                    LoginActivity.start(activity);
                });
                nextTimeText.setOnClickListener(view -> {
                    loginDialog.dismiss();
                    loginDialog = null;
                });
                loginText.setOnClickListener(view -> {
                    loginDialog.dismiss();
                    loginDialog = null;
                    LoginActivity.start(activity);
                });
                loginDialog = new CenteredDialog(activity, dialogView, R.style.student_system_dialog, false);
                loginDialog.setCanceledOnTouchOutside(true);
            }
            loginDialog.show();
        }
    };

    // 提醒补打卡
    private Runnable punchRemindTask = new Runnable() {
        @Override
        public void run() {
            // A new ConfirmDialog is built on every run. Its positive action opens the punch
            // calendar with true.
            punchCardDialog = new ConfirmDialog();
            punchCardDialog.setMessage("您昨天忘了打卡噢，记得补打卡获乐学豆~");
            punchCardDialog.setPositiveText("补打卡");
            punchCardDialog.setNegativeText("取消");
            punchCardDialog.setTitle("【乐学妞温馨提示】");
            punchCardDialog.setPositiveAction(() -> PunchOutCalendarActivity.start(activity, true), true);
            punchCardDialog.show(activity);
        }
    };

    // 去复习提示
    private Runnable reviewPromptTask = () -> {
        // A new dialog is built on every run. Its button dismisses it and opens the external
        // listen app.
        View dialogView = View.inflate(activity, R.layout.dialog_home_review_remind, null);
        CenteredDialog customDialog = new CenteredDialog(activity, dialogView, R.style.student_system_dialog, true);
        TextView showMeText = dialogView.findViewById(R.id.tvDialogShowMe);
        showMeText.setOnClickListener(v -> {
            customDialog.dismiss();
            AppLauncher.openApp(activity, AppLauncher.listenPackage);
        });
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.show();
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment. Messages
     * are dropped once the activity is finishing. Each accepted code posts its task, so the dialog
     * appears on a later pass of the message loop. Code 0 maps to loginDialogTask, 1 to
     * reviewPromptTask, and 2 to punchRemindTask.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!activity.isFinishing()) {
                switch (msg.what) {
                    case 0: {
                        messageHandler.post(loginDialogTask);
                        break;
                    }
                    case 1: {
                        messageHandler.post(reviewPromptTask);
                        break;
                    }
                    case 2: {
                        messageHandler.post(punchRemindTask);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Sets the alpha of the whole activity window, not just this fragment. It needs getActivity()
     * to be non-null.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = alpha;
        getActivity().getWindow().setAttributes(params);
    }

}
