/*
 * Runs one study or review session: onCreate reads the familiarity degree and mode from the
 * launching intent, counts the words to cover and builds an ExamManager that hands out questions
 * one at a time. Each question's test mode decides which fragment is shown and which title-bar
 * buttons and menu entries appear. Fragments report back through onAnswerResult, which marks the
 * question and loads the next, and onPracticeRecorded, which updates counters, experience and the
 * progress bars. When no question is left, or back is pressed, the rest fragment is shown,
 * statistics go to StudyTracker and experience may be uploaded; resumeFromRest continues the
 * session. Study time accumulates between onResume or resumeFromRest and onPause or the rest
 * screen, but only while timing is true.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.exam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.ApiHolder;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.BaseBean;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.SimpleBean;
import cn.edu.garmero.wordsnet_d.bean.word.QuestionItem;
import cn.edu.garmero.wordsnet_d.bean.word.Word;
import cn.edu.garmero.wordsnet_d.callback.ExamCallback.AnswerResult;
import cn.edu.garmero.wordsnet_d.db.AppSettings;
import cn.edu.garmero.wordsnet_d.db.ExamRecordManager;
import cn.edu.garmero.wordsnet_d.db.UserInfoDao;
import cn.edu.garmero.wordsnet_d.manager.ExamManager;
import cn.edu.garmero.wordsnet_d.manager.NewWordsConfig;
import cn.edu.garmero.wordsnet_d.manager.voice.AudioAvailability;
import cn.edu.garmero.wordsnet_d.manager.voice.TimeFormatter;
import cn.edu.garmero.wordsnet_d.service.SessionManager;
import cn.edu.garmero.wordsnet_d.service.sync.ExamDataLoader;
import cn.edu.garmero.wordsnet_d.ui.dialog.CustomDialog;
import cn.edu.garmero.wordsnet_d.ui.activity.StudyTracker;
import cn.edu.garmero.wordsnet_d.ui.fragment.exam.ChoiceFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.exam.QuizFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.exam.RestFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.exam.ReviewFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.exam.TranslateFragment;
import cn.edu.garmero.wordsnet_d.ui.view.ContainsEmojiEditText;
import cn.edu.garmero.wordsnet_d.ui.view.WriteView;
import cn.edu.garmero.wordsnet_d.util.AppVersionUtil;
import cn.edu.garmero.wordsnet_d.util.audio.AudioPlayer;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.ImageViewUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.NetworkManager;
import cn.edu.garmero.wordsnet_d.util.rx.RxSchedulers;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;
import cn.edu.garmero.wordsnet_d.util.ToastUtil;
import cn.edu.garmero.wordsnet_d.util.Analytics;
import cn.edu.garmero.wordsnet_d.util.rx.SimpleObserver;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * One listener, onClick, serves the four title-bar images and tells them apart by view id.
 */
public class ExamRunActivity extends ExamBaseActivity implements View.OnClickListener {
    // 标题栏及按钮
    private View titleLayout;
    /**
     * Title-bar icons; difficultyImage and spellImage are shown or hidden per question by
     * setupTestMode.
     */
    private ImageView backImage, spellImage, difficultyImage, moreImage;
    /**
     * Text shown as "done/total" for new words and review words, filled by updateProgressUI.
     */
    private TextView newWordCountText, reviewCountText;
    /**
     * Primary progress comes from total minus left; secondary progress comes from the public done
     * counters.
     */
    private ProgressBar newWordProgress, reviewProgress;
    // 更多选项的菜单
    private PopupWindow moreMenu;
    /**
     * Entries of the "more" popup; familiarButton and tooEasyButton are visible only while the
     * question is in test mode 2.
     */
    private LinearLayout errorButton, familiarButton, tooEasyButton;
    private TextView newWordLabel, reviewLabel;

    // 拼写背景与引导层
    private View guideView, guideLayout;
    /**
     * Tapping okButton hides the guide layout and clears the show-guide setting so the guide is
     * not shown again.
     */
    private View okButton;

    /**
     * The "familiar_degree" and "mode" extras are read back in onCreate with default 0; mode 0
     * gives the title "学习", any other value the review title.
     */
    public static void start(Context context, int familiarDegree, int mode) {
        Intent intent = new Intent(context, ExamRunActivity.class);
        intent.putExtra("familiar_degree", familiarDegree);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }


    /**
     * Extras must be read before initView2, because it loads word counts and starts the session
     * from familiarDegree and mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_exam_run);

        initTitleBar();
        familiarDegree = getIntent().getIntExtra("familiar_degree", 0);
        mode = getIntent().getIntExtra("mode", 0);

        // findViews must run before initView2, which attaches listeners to the views found here.
        findViews();
        initView2();

    }

    @Override
    protected int getThemeColor() {
        return R.color.black;
    }

    @Override
    protected String getTitleText() {
        String title;
        // Only mode 0 counts as learning; every other mode value gets the review title.
        if (mode == 0) {
            title = "学习";
        } else {
            title = "复习单词";
        }
        return title;
    }


    private void findViews() {
        titleLayout = findViewById(R.id.title_layout);
        backImage = (ImageView) findViewById(R.id.back_img);
        spellImage = (ImageView) findViewById(R.id.spell_img);
        difficultyImage = (ImageView) findViewById(R.id.difficulty_img);
        moreImage = (ImageView) findViewById(R.id.more_img);
        newWordLabel = (TextView) findViewById(R.id.test_result_text1_front);
        reviewLabel = (TextView) findViewById(R.id.test_result_text2_front);
        newWordCountText = (TextView) findViewById(R.id.test_result_text1);
        reviewCountText = (TextView) findViewById(R.id.test_result_text2);
        newWordProgress = (ProgressBar) findViewById(R.id.progressBar1);
        reviewProgress = (ProgressBar) findViewById(R.id.progressBar2);

        guideView = findViewById(R.id.guide_studing);
        guideLayout = findViewById(R.id.guide_studing_layout);
        okButton = findViewById(R.id.ok_tv);

        // This setting also changes what counts as finished in updateStatistics: with the row
        // hidden, only review words must be used up.
        if (AppSettings.isNewWordProgressHidden()) {
            findViewById(R.id.exam_run_new_words_progress_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.exam_run_new_words_progress_layout).setVisibility(View.VISIBLE);
        }
    }

    private void initView2() {
        Logger.info("initView()");

        backImage.setOnClickListener(this);
        spellImage.setOnClickListener(this);
        difficultyImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);

        // Same press feedback for all four title-bar icons.
        ImageViewUtil.applyPressEffect(backImage, spellImage, difficultyImage, moreImage);

        // studyTracker must be set before any rest screen, since showRestFragment hands statistics
        // to it through updateStatistics.
        studyTracker = StudyTracker.getInstance();

        trackStartMode();
        // Counts come before updateProgressUI so the bars start from the loaded totals, and
        // initMorePopup comes before startTest2 because setupTestMode toggles the popup buttons
        // created there.
        loadWordCounts();
        initMorePopup();
        updateProgressUI();

        startTest2();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                // During a session the back icon opens the rest screen instead of leaving; once
                // the rest screen is up it finishes the activity.
                if (!testFinished) {
                    stopTest();
                } else {
                    exitActivity();
                }
                break;

            case R.id.spell_img:
                // 拼写
                Analytics.onEvent(activity, "单词初学 点击“拼写”");
                showSpellBackground();
                showWriteWindow();
                break;

            // Flips the difficult flag on the current question's word in place and swaps the icon
            // to match; the icon is visible only in test modes 1 and 2, so a question is loaded
            // whenever it can be tapped.
            case R.id.difficulty_img:
                // 标记重难
                if (currentQuestion.getWord().isDifficult()) {
                    currentQuestion.getWord().setDifficult(false);
                    difficultyImage.setImageResource(R.drawable.difficulty_button_no);
                    Toast.makeText(this, R.string.set_to_difficult_hint2, Toast.LENGTH_SHORT).show();
                } else {
                    currentQuestion.getWord().setDifficult(true);
                    difficultyImage.setImageResource(R.drawable.difficulty_button_yes);
                    Toast.makeText(this, R.string.set_to_difficult_hint1, Toast.LENGTH_SHORT).show();
                    Analytics.onEvent(activity, "标记为重难单词");
                }
                break;

            // The x offset is minus a quarter of the screen width, so on a 1080 px wide screen the
            // menu drops 270 px to the left of the icon; opening it also hides the first-time
            // guide, without clearing the setting.
            case R.id.more_img:
                // 更多 弹出popupwindow
                moreMenu.showAsDropDown(moreImage, -DensityUtil.getScreenWidth(context) / 4,
                        DensityUtil.dpToPx(context, 0.0F));
                if (AppSettings.shouldShowGuide()) {
                    hideGuideLayout();
                }
                break;
        }
    }

    @SuppressLint("NewApi")
    private void initMorePopup() {
        LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = lay.inflate(R.layout.popmenu_exam_run, null);
        // Sized to its content; the popup view is inflated without a parent.
        moreMenu = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // 设置弹出框可获取焦点，在里面点击
        moreMenu.setFocusable(true);
        // 设置弹出框可触摸
        moreMenu.setTouchable(true);
        // 设置弹出框外部可被点击
        moreMenu.setOutsideTouchable(true);
        // 为弹出框设置背景
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // The transparent background together with setOutsideTouchable lets a tap outside the menu
        // close it.
        moreMenu.setBackgroundDrawable(dw);
        moreMenu.update();

        // The root view must take focus in touch mode to receive the key listener below; the Menu
        // key closes an open menu and is consumed, and all other keys pass through.
        v.setFocusableInTouchMode(true);
        // 设置按键点击事件
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isConsumed = false;
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (moreMenu.isShowing()) {
                        moreMenu.dismiss();
                        isConsumed = true;
                    }
                }
                return isConsumed;
            }
        });

        // The buttons live in the popup's own layout, so they are looked up on v and not on the
        // activity; each handler runs its action, then dismisses the menu.
        errorButton = (LinearLayout) v.findViewById(R.id.btn_error);
        familiarButton = (LinearLayout) v.findViewById(R.id.btn_set_to_familiar);
        tooEasyButton = (LinearLayout) v.findViewById(R.id.btn_set_to_tooeasy);

        // 设置按钮监听器
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单词报错
                showErrorReportDialog();
                moreMenu.dismiss();
                Analytics.onEvent(activity, "单词报错");
            }
        });
        familiarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 标记为熟词
                setToFamiliar();
                moreMenu.dismiss();
                Analytics.onEvent(activity, "标记为熟词");
            }
        });
        tooEasyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 标记为太简单了
                setToTooEasy();
                moreMenu.dismiss();
                Analytics.onEvent(activity, "标记为太简单");
            }
        });
    }


    /**
     * One dialog is shared by the familiar and too-easy flows; confirmDialogTooEasy records which
     * texts and handlers it currently holds.
     */
    private CustomDialog confirmDialog;
    // Whether confirmDialog was built for the too-easy action.
    private boolean confirmDialogTooEasy = false;

    /**
     * With the hint turned off, the word is marked at once; otherwise the confirm dialog is
     * reused, or rebuilt when it is null or was last built for the too-easy action.
     */
    void setToFamiliar() {
        boolean hideHint = AppSettings.isFamiliarHintHidden();
        if (hideHint) {
            applyFamiliar();
        } else {
            View view = View.inflate(this, R.layout.dialog_set_to_familiar, null);
            if (confirmDialog == null || confirmDialogTooEasy) {
                confirmDialogTooEasy = false;
                TextView confirmBtn = (TextView) view.findViewById(R.id.set_to_familiar_confirm_button);
                TextView cancelBtn = (TextView) view.findViewById(R.id.set_to_familiar_cancel_button);
                TextView remind1 = (TextView) view.findViewById(R.id.set_to_familiar_Remind1);
                TextView remind2 = (TextView) view.findViewById(R.id.set_to_familiar_Remind2);
                remind1.setText(R.string.set_to_familiar_hint1);
                remind2.setText(R.string.set_to_familiar_hint2);
                final CheckBox checkbox = (CheckBox) view.findViewById(R.id.set_to_familiar_showhint_checkbox);
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing and nulling the field makes the next call rebuild the dialog;
                        // the "don't show again" choice is saved only on confirm, so cancel never
                        // changes it.
                        confirmDialog.dismiss();
                        confirmDialog = null;
                        applyFamiliar();
                        boolean hide = checkbox.isChecked();
                        AppSettings.setFamiliarHintHidden(hide);
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        confirmDialog = null;
                    }
                });
                // The click handlers read the confirmDialog field when clicked, which by then
                // holds this instance.
                confirmDialog = new CustomDialog(ExamRunActivity.this, view, R.style.mydialog, false);
                confirmDialog.setCanceledOnTouchOutside(true);
            }
            confirmDialog.show();
        }
    }

    /**
     * Mirror of setToFamiliar with the too-easy texts and setting; the flag is set to true here so
     * a later setToFamiliar call rebuilds the dialog.
     */
    void setToTooEasy() {
        boolean hideHint = AppSettings.isTooEasyHintHidden();
        if (hideHint) {
            applyTooEasy();
        } else {
            View view = View.inflate(this, R.layout.dialog_set_to_familiar, null);
            if (confirmDialog == null || !confirmDialogTooEasy) {
                confirmDialogTooEasy = true;
                TextView confirmBtn = (TextView) view.findViewById(R.id.set_to_familiar_confirm_button);
                TextView cancelBtn = (TextView) view.findViewById(R.id.set_to_familiar_cancel_button);
                TextView remind1 = (TextView) view.findViewById(R.id.set_to_familiar_Remind1);
                TextView remind2 = (TextView) view.findViewById(R.id.set_to_familiar_Remind2);
                remind1.setText(R.string.set_to_tooeasy_hint1);
                remind2.setText(R.string.set_to_tooeasy_hint2);
                final CheckBox checkbox = (CheckBox) view.findViewById(R.id.set_to_familiar_showhint_checkbox);
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        confirmDialog = null;
                        applyTooEasy();
                        boolean hide = checkbox.isChecked();
                        AppSettings.setTooEasyHintHidden(hide);
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        confirmDialog = null;
                    }
                });
                confirmDialog = new CustomDialog(ExamRunActivity.this, view, R.style.mydialog, false);
                confirmDialog.setCanceledOnTouchOutside(true);
            }
            confirmDialog.show();
        }
    }

    void applyFamiliar() {
        // 将其标记为熟词
        Word w0 = currentQuestion.getWord();
        // updateWord returns the word that markFamiliar receives, while the toast still takes the
        // spelling from the question's own word.
        Word w = NewWordsConfig.getInstance().updateWord(w0, this);
        NewWordsConfig.getInstance().markFamiliar(w, this);
        Toast.makeText(this, w0.getSpelling() + "已设为熟词", Toast.LENGTH_SHORT).show();

        // Counts toward the review secondary bar; finishCurrentQuestion then removes the question
        // from the manager and loads the next one.
        reviewDone++;
        finishCurrentQuestion();
    }

    void applyTooEasy() {
        // 将其标记为太简单了
        Word w0 = currentQuestion.getWord();
        // Same steps as applyFamiliar, ending in markTooEasy.
        Word w = NewWordsConfig.getInstance().updateWord(w0, this);
        NewWordsConfig.getInstance().markTooEasy(w, this);
        Toast.makeText(this, w0.getSpelling() + "已设为太简单", Toast.LENGTH_SHORT).show();

        reviewDone++;
        finishCurrentQuestion();
    }


    /**
     * Null until startTest2 runs; onResumeFragments and resumeFromRest use that null to decide
     * whether to start a new session.
     */
    private ExamManager examManager;
    StudyTracker studyTracker;
    /**
     * Captured when the session starts; its year, month and day are passed to the rest fragment.
     */
    private Calendar studyCalendar;

    /**
     * Turns timing on, builds the manager from familiarDegree and mode, and prepare is called
     * before the first nextQuestion; the study start time is saved in AppSettings.
     */
    void startTest2() {
        Logger.info("startTest()");
        studyCalendar = Calendar.getInstance();
        timing = true;
        examManager = new ExamManager(familiarDegree, mode, this);
        examManager.prepare();

        AppSettings.setStudyStartTime(DateUtil.getNowMillis());

        loadNextQuestion();
    }

    /**
     * Takes the done counts kept by the manager and redraws only the secondary bars.
     */
    public void restoreProgress() {
        // 读取之前统计的数量
        reviewDone = examManager.reviewDoneCount;
        newWordDone = examManager.newWordDoneCount;
        updateSecondaryProgress();
    }


    /**
     * Runs at most one successful sync per day key for a logged-in user; the last sync date is
     * stored only when the loader reports true, so a failed load is retried on the next pause.
     */
    protected void syncStudyRecord(Context context) {
        int today = DateUtil.getTodayKey();
        int lastSync = AppSettings.getLastSyncDate();
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager.isLoggedIn() && lastSync != today) {
            ExamDataLoader.getInstance().load(context, ExamDataLoader.LoadSource.FROM_OTHER)
                    .a(new SimpleObserver<Boolean>() {
                        @Override
                        public void handleResponse(@NonNull Boolean success) {
                            if (success) {
                                AppSettings.setLastSyncDate(DateUtil.getTodayKey());
                            }
                        }
                    });
        }
    }

    /**
     * 结束考试，然后弹出休息页面
     */
    private void stopTest() {
        // Stopping only opens the rest screen; the manager and the current question are kept, so
        // resumeFromRest can carry on.
        Logger.info("stopTest()");
        showRestFragment();
    }


    /**
     * The back key follows the same two branches as the back icon; false is returned for every
     * key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!testFinished) {
                    stopTest();
                } else {
                    exitActivity();
                }
                break;
        }
        return false;
    }


    /**
     * The backdrop comes from a theme attribute, so each theme supplies its own drawable; the
     * title bar is hidden until the write popup's dismiss listener restores it.
     */
    @Override
    public void showSpellBackground() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.spell_dialog_bg_blur, typedValue, true);
        guideView.setBackgroundResource(typedValue.resourceId);
        guideView.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.GONE);
    }

    /**
     * Built once on the first showWriteWindow call and reused; playVoiceImage stays null until
     * then.
     */
    private PopupWindow writePopup;
    private WriteView writeView;
    ImageView playVoiceImage = null;

    /**
     * 弹出拼写窗口
     */
    @Override
    public void showWriteWindow() {
        // The popup and its listeners are created once; later calls only refresh the icon, the
        // word and the position.
        if (writePopup == null) {
            View view = View.inflate(this, R.layout.window_write, null);
            ImageView writeAgainButton = (ImageView) view.findViewById(R.id.write_again_button);
            ImageView hintButton = (ImageView) view.findViewById(R.id.hint);
            ImageView writeCloseButton = (ImageView) view.findViewById(R.id.write_close_button);
            playVoiceImage = (ImageView) view.findViewById(R.id.play_voice_writeview);
            writeView = (WriteView) view.findViewById(R.id.write_view);

            ImageViewUtil.applyPressEffect(writeAgainButton, hintButton, writeCloseButton, playVoiceImage);

            writeView.closeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    writePopup.dismiss();
                }
            });
            writeAgainButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    writeView.clear();
                }
            });

            writeCloseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    writePopup.dismiss();
                }
            });

            hintButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Toast.makeText(ExamRunActivity.this, writeView.getHintText(), Toast.LENGTH_SHORT).show();
                }
            });
            playVoiceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    writeView.playVoice();
                }
            });

            writePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            writePopup.setFocusable(true);
            // 点击空白处时，隐藏掉pop窗口
            writePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bg_drawable));
            // Undoes showSpellBackground when the popup closes by any route: the backdrop is
            // hidden and the title bar restored.
            writePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hideGuideView();
                    titleLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        // Refreshed on every show because the word changes: night or day artwork, each in a
        // clickable form or a greyed form when no audio is available for the word.
        if (playVoiceImage != null) {
            if (ThemeUtil.isNightMode()) {
                if (AudioAvailability.getInstance().isAvailable(currentQuestion.getWord())) {
                    playVoiceImage.setImageResource(R.drawable.ico_write_view_voc_night);
                } else {
                    playVoiceImage.setImageResource(R.drawable.ico_write_view_voc_night_unclickable);
                }
            } else {
                if (AudioAvailability.getInstance().isAvailable(currentQuestion.getWord())) {
                    playVoiceImage.setImageResource(R.drawable.ico_write_view_voc);
                } else {
                    playVoiceImage.setImageResource(R.drawable.ico_write_view_voc_unclickable);
                }
            }
        }
        // The new word is set and the pad cleared so strokes from an earlier word do not remain.
        writeView.setWord(currentQuestion.getWord());
        writeView.clear();
        // Anchored to the top while the keyboard is visible, otherwise centred.
        if (writeView.isKeyboardVisible()) {
            writePopup.showAtLocation(guideView, Gravity.TOP, 0, 0);
        } else {
            writePopup.showAtLocation(guideView, Gravity.CENTER, 0, 0);
        }
    }

    public void hideGuideView() {
        guideView.setVisibility(View.GONE);
    }


    /**
     * 标记完答题，准备下一题
     */
    public void finishCurrentQuestion() {
        // Removes the question without marking it right or wrong, unlike onAnswerResult; does
        // nothing when no question is loaded.
        if (currentQuestion != null) {
            examManager.removeQuestion(currentQuestion);
            currentQuestion = null;
            loadNextQuestion();
        }
    }


    /**
     * 加载下一题
     */
    private void loadNextQuestion() {
        // A null from the manager means no question is left, and the session moves to the rest
        // screen.
        currentQuestion = examManager.nextQuestion();
        if (currentQuestion != null) {
            setupTestMode();
            playWordAudio();
        } else {
            stopTest();
        }
    }


    private void playWordAudio() {
        // Reads the manager's current question rather than the activity's field; the word id is
        // turned into a path by TimeFormatter.format and handed to the shared AudioPlayer.
        QuestionItem item = examManager.getCurrentQuestion();
        if (item != null) {
            String audioPath = TimeFormatter.getInstance().format(item.getWord().getId());
            AudioPlayer.getInstance().play(audioPath);
        }
    }

    /**
     * 背词结束,弹出分析框
     */
    private void showRestFragment() {
        // Time is added before updateStatistics so the total includes the last stretch before the
        // rest screen.
        accumulateStudyTime();
        updateStatistics();

        // Uploads when experience was earned this session or the last upload was never confirmed;
        // the flag is cleared first so only a successful uploadRestRecord sets it again. With
        // earnedExp 0 and the flag true, nothing is sent.
        if (earnedExp != 0 || !AppSettings.isRestUploaded()) {
            AppSettings.setRestUploaded(false);
            uploadRestRecord();
        }

        // For other test modes setupTestMode has already hidden the difficulty icon.
        if (testMode == 1 || testMode == 2) {
            difficultyImage.setVisibility(View.GONE);
        }
        if (testMode == 2) {
            hideGuideLayout();
        }
        RestFragment restFragment = new RestFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        // Calendar.MONTH is zero-based, so January is passed as 0.
        args.putInt("studyYear", studyCalendar.get(Calendar.YEAR));
        args.putInt("studyMonth", studyCalendar.get(Calendar.MONTH));
        args.putInt("studyDay", studyCalendar.get(Calendar.DATE));
        restFragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.b(R.id.restfragment_container, restFragment);
        fragmentTransaction.c();
        // testFinished makes back leave the activity, and timing false stops a later onPause from
        // counting time again; onResumeFragments checks this container's visibility.
        findViewById(R.id.restfragment_container).setVisibility(View.VISIBLE);
        testFinished = true;
        timing = false;
    }

    /**
     * True while the rest screen is shown; cleared by resumeFromRest.
     */
    private boolean testFinished = false;
    /**
     * Time is counted only while this is true: set by startTest2 and resumeFromRest, cleared by
     * showRestFragment.
     */
    private boolean timing = false;

    /**
     * 当前题目的考试模式
     */
    private int testMode = -1;

    /**
     * The manager's test mode picks the screen: 1 gives ChoiceFragment with the spell icon; 2
     * gives ReviewFragment with the familiar and too-easy entries and the guide; 3 or 4 gives
     * QuizFragment, and 5 or 6 gives TranslateFragment, each with the mode as an argument. Modes 1
     * and 2 also show the difficulty icon, and a new fragment is created for every question.
     */
    public void setupTestMode() {
        testMode = examManager.getTestMode();
        Logger.info("testMode=" + testMode);
        if (testMode == 1 || testMode == 2) {
            difficultyImage.setVisibility(View.VISIBLE);
            if (currentQuestion.getWord().isDifficult()) {
                difficultyImage.setImageResource(R.drawable.difficulty_button_yes);
            } else {
                difficultyImage.setImageResource(R.drawable.difficulty_button_no);
            }
        } else {
            difficultyImage.setVisibility(View.GONE);
        }
        // 仅复习模式出现 太简单 熟词按钮
        if (testMode == 2) {
            tooEasyButton.setVisibility(View.VISIBLE);
            familiarButton.setVisibility(View.VISIBLE);
            showGuideIfNeeded();
        } else {
            tooEasyButton.setVisibility(View.GONE);
            familiarButton.setVisibility(View.GONE);
            hideGuideLayout();
        }

        if (testMode == 1) {
            spellImage.setVisibility(View.VISIBLE);
            choiceFragment = new ChoiceFragment();
            replaceFragment(choiceFragment);
        } else if (testMode == 2) {
            spellImage.setVisibility(View.GONE);
            reviewFragment = new ReviewFragment();
            replaceFragment(reviewFragment);
        } else if (testMode == 3 || testMode == 4) {
            spellImage.setVisibility(View.GONE);
            quizFragment = new QuizFragment();
            Bundle args = new Bundle();
            args.putInt("testMode", testMode);
            quizFragment.setArguments(args);
            replaceFragment(quizFragment);
        } else if (testMode == 5 || testMode == 6) {
            spellImage.setVisibility(View.GONE);
            translateFragment = new TranslateFragment();
            Bundle args = new Bundle();
            args.putInt("testMode", testMode);
            translateFragment.setArguments(args);
            replaceFragment(translateFragment);
        } else {
            // Any other value, such as 0 or 7, is counted as a right answer at once, and
            // onAnswerResult moves on to the next question.
            onAnswerResult(AnswerResult.RIGHT);
        }
    }

    /**
     * Hold the fragment most recently created for each kind; each is replaced when a new question
     * of that kind loads.
     */
    ChoiceFragment choiceFragment = null;
    ReviewFragment reviewFragment = null;
    QuizFragment quizFragment = null;
    TranslateFragment translateFragment = null;

    /**
     * Question fragments use R.id.fragment_container, which is separate from the rest screen's
     * restfragment_container.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.b(R.id.fragment_container, fragment);
        fragmentTransaction.c();
    }



    private int familiarDegree, mode;

    /**
     * The left counts fall in onPracticeRecorded; the done fields are public, set by
     * restoreProgress and increased by applyFamiliar and applyTooEasy.
     */
    private int newWordTotal, reviewTotal; // 当前背词的单词总量
    private int newWordLeft, reviewLeft; // 当前剩余新词数和复习词数
    public int newWordDone; // 已经记大概的新词和复习词
    public int reviewDone;

    /**
     * Counts load only when familiarDegree is 10; for any other degree all totals stay 0. The
     * review total excludes new words: with 30 new words and 200 words in all (mode 0),
     * reviewTotal is 170.
     */
    void loadWordCounts() {
        // load new words
        if (familiarDegree == 10) {
            newWordTotal = UserInfoDao.getInstance(this).countNewWords(familiarDegree);
            if (mode == 0) {
                reviewTotal = UserInfoDao.getInstance(this).countAllWords(familiarDegree) - newWordTotal;
            } else {
                reviewTotal = UserInfoDao.getInstance(this).countWordsInReview(familiarDegree) - newWordTotal;
            }
            newWordLeft = newWordTotal;
            reviewLeft = reviewTotal;
        }
    }

    /**
     * Done counts are derived as total minus left, not from the public done fields, and are 0
     * unless familiarDegree is 10.
     */
    private void updateStatistics() {
        studyTracker.setFamiliarDegree(familiarDegree);
        studyTracker.setTotalStudyTime(totalStudyTime);

        int rd;
        int nwd;
        if (familiarDegree == 10) {
            rd = reviewTotal - reviewLeft;
            nwd = newWordTotal - newWordLeft;
        } else {
            rd = 0;
            nwd = 0;
        }
        studyTracker.setReviewDone(rd);
        studyTracker.setNewWordDone(nwd);

        // With the new-word row hidden, the session counts as finished once no review words are
        // left; otherwise both counts must reach 0.
        boolean finished = false;
        if (AppSettings.isNewWordProgressHidden()) {
            if (reviewLeft == 0) {
                finished = true;
            }
        } else {
            if (reviewLeft == 0 && newWordLeft == 0) {
                finished = true;
            }
        }

        studyTracker.setFinished(finished);
        studyTracker.setActive(true);
        studyTracker.setEarnedExp(earnedExp);
    }

    /**
     * Negative values are clamped to 0 before display. With 30 new words and 21 left, the text
     * reads 9/30 and the bar gets 9*100/30 = 30; a total of 0 shows a full bar instead of
     * dividing.
     */
    void updateProgressUI() {
        if (familiarDegree == 10) {
            newWordLabel.setText("新学");
            reviewLabel.setText("复习");
            int nwd = newWordTotal - newWordLeft;
            if (nwd < 0) {
                nwd = 0;
            }
            int nwt = newWordTotal;
            if (nwt < 0) {
                nwt = 0;
            }
            int rd = reviewTotal - reviewLeft;
            if (rd < 0) {
                rd = 0;
            }
            int rt = reviewTotal;
            if (rt < 0) {
                rt = 0;
            }
            newWordCountText.setText(nwd + "/" + nwt);
            reviewCountText.setText(rd + "/" + rt);
            if (nwt == 0) {
                newWordProgress.setProgress(100);
            } else {
                newWordProgress.setProgress(nwd * 100 / nwt);
            }
            if (rt == 0) {
                reviewProgress.setProgress(100);
            } else {
                reviewProgress.setProgress(rd * 100 / rt);
            }
            updateSecondaryProgress();
        }
    }

    /**
     * Integer division truncates: 5 review words done out of 170 gives 500/170 = 2. A zero total
     * skips the division; the new-word bar is reset to 0 first, while the review bar is left
     * unchanged.
     */
    public void updateSecondaryProgress() {
        newWordProgress.setSecondaryProgress(0);
        if (newWordTotal != 0) {
            newWordProgress.setSecondaryProgress(0);
            newWordProgress.setSecondaryProgress(newWordDone * 100 / newWordTotal);
        }
        if (reviewTotal != 0) {
            reviewProgress.setSecondaryProgress(0);
            reviewProgress.setSecondaryProgress(reviewDone * 100 / reviewTotal);
        }
    }

    /**
     * Experience earned in this session only; any nonzero value makes showRestFragment upload.
     */
    private int earnedExp = 0;

    /**
     * A familiarity of 19 counts as a new word and 20 as a review word. The persistent count is
     * increased, then saved through ExamRecordManager; experience is added both to this session's
     * total and to the stored total. A question must be loaded.
     */
    public void onPracticeRecorded(int expGot) {
        // 熟悉度低于20的算作新词，否则算作复习词
        if (currentQuestion.getFamiliarity() < 20) {
            newWordLeft--;
            AppSettings.setNewWordCount(AppSettings.getNewWordCount() + 1);
            ExamRecordManager.getInstance().saveNewWordCount(AppSettings.getNewWordCount());
        } else {
            reviewLeft--;
            AppSettings.setReviewCount(AppSettings.getReviewCount() + 1);
            ExamRecordManager.getInstance().saveReviewCount(AppSettings.getReviewCount());
        }

        earnedExp += expGot;
        AppSettings.setExperience(AppSettings.getExperience() + expGot);
        updateProgressUI();
    }

    /**
     * Start of the current timed stretch, set in onResume and resumeFromRest.
     */
    private long resumeTime;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        resumeTime = System.currentTimeMillis();
    }

    /**
     * While the rest screen is hidden, a missing manager starts a new session and a missing
     * question loads the next one; a question already on screen is left alone. While the rest
     * screen is shown, nothing happens.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        boolean restContainerIsVisiable = findViewById(R.id.restfragment_container).getVisibility() == View.VISIBLE;
        Logger.info("restContainerIsVisiable=" + restContainerIsVisiable + ",testManager=" + examManager
                + ",curQuestion=" + currentQuestion);
        if (!restContainerIsVisiable) {
            if (examManager == null) {
                startTest2();
            } else if (currentQuestion == null) {
                loadNextQuestion();
            }
        }
    }

    /**
     * Time is added before the daily sync runs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        accumulateStudyTime();
        syncStudyRecord(this);
    }

    /**
     * Adds the time since resumeTime, in milliseconds, to the session total and records it;
     * resumed at 1 000 and paused at 61 000, that is 60 000. Because showRestFragment clears
     * timing after calling this, a following onPause adds nothing.
     */
    private void accumulateStudyTime() {
        if (timing) {
            totalStudyTime += System.currentTimeMillis() - resumeTime;
            ExamRecordManager.getInstance().recordStudyTime(System.currentTimeMillis() - resumeTime);
        }
    }

    /**
     * Milliseconds of study in this session, passed to StudyTracker.
     */
    private long totalStudyTime = 0;

    /**
     * Restarts the timer and hides the rest screen, then either starts a session, loads the next
     * question, or rebuilds the fragment for the question still current, and plays its audio.
     */
    public void resumeFromRest() {
        resumeTime = System.currentTimeMillis();
        timing = true;
        testFinished = false;
        findViewById(R.id.restfragment_container).setVisibility(View.GONE);
        Logger.info("testManager=" + examManager + ",curQuestion=" + currentQuestion);
        if (examManager == null) {
            startTest2();
        } else if (currentQuestion == null) {
            loadNextQuestion();
        } else {
            setupTestMode();
        }
        ScreenUtil.setStatusBarColor(this, R.color.black);
        playWordAudio();
    }

    public void exitActivity() {
        finish();
    }

    /**
     * The guide appears only in test mode 2 while the setting is on; its OK button hides it and
     * turns the setting off.
     */
    private void showGuideIfNeeded() {
        if (AppSettings.shouldShowGuide()) {
            guideLayout.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideGuideLayout();
                    AppSettings.setShouldShowGuide(false);
                }
            });
        } else {
            hideGuideLayout();
        }
    }

    private void hideGuideLayout() {
        guideLayout.setVisibility(View.GONE);
    }

    /**
     * With no current question, the next one is pulled from the manager and marked instead; if
     * there is no manager or no question left, the result is dropped. After marking, the field is
     * cleared and the next question loads.
     */
    @Override
    public void onAnswerResult(AnswerResult result) {
        if (currentQuestion == null) {
            if (examManager == null) {
                return;
            }
            currentQuestion = examManager.nextQuestion();
            if (currentQuestion == null) {
                return;
            }
        }
        if (result == AnswerResult.RIGHT) {
            examManager.markRight(currentQuestion);
        } else {
            examManager.markWrong(currentQuestion);
        }
        currentQuestion = null;
        loadNextQuestion();
    }

    /**
     * Lets fragments show or hide the spell icon.
     */
    @Override
    public void setSpellVisibility(int visibility) {
        spellImage.setVisibility(visibility);
    }


    /**
     * 发起报错弹窗
     */
    private void showErrorReportDialog() {
        // Network is checked before the dialog is built and again on submit; an empty description
        // is rejected with a hint.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            ToastUtil.show("请确认网络是否连接");
            return;
        }

        View dialogView = View.inflate(context, R.layout.dialog_error_report, null);
        final CustomDialog errorDialog = new CustomDialog(context, dialogView, R.style.mydialog, false);
        final ContainsEmojiEditText editText = (ContainsEmojiEditText) dialogView.findViewById(R.id.error_report_edittext);
        TextView confirmBtn = (TextView) dialogView.findViewById(R.id.error_report_confirm_button);
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.error_report_cancel_button);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.show("请确认网络是否连接");
                    return;
                }
                if (editText.getText() == null || editText.getText().toString().length() <= 0) {
                    ToastUtil.show("请填写错误描述");
                    return;
                }
                // Sends type "1", the word's spelling and id, the description, the token and the
                // app version.
                Map<String, String> params = new HashMap<>();
                params.put("type", "1");
                params.put("lemma", ExamBaseActivity.currentQuestion.getWord().getSpelling());
                params.put("index", "" + ExamBaseActivity.currentQuestion.getWord().getId());
                params.put("memo", editText.getText().toString());
                params.put("t", AppSettings.getToken());
                params.put("version", AppVersionUtil.getVersion());

                // A Consumer<Disposable> callback dismisses the dialog; a reply with success shows
                // the success toast, and both a failed reply and an error show the busy message.
                ApiHolder.getInstance().api.reportError(params)
                        .a(RxSchedulers.applySchedulers())
                        .c(new Consumer<Disposable>() {
                            @Override
                            public void accept(@NonNull Disposable disposable) throws Exception {
                                errorDialog.dismiss();
                            }
                        })
                        .b(AndroidSchedulers.mainThread())
                        .a(RxSchedulers.bindLifecycle(ExamRunActivity.this))
                        .a(new SimpleObserver<BaseBean>() {
                            @Override
                            public void handleResponse(@NonNull BaseBean response) {
                                if (response.isSuccess()) {
                                    ToastUtil.show("提交成功");
                                } else {
                                    ToastUtil.show("服务器太忙，请稍后再试");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                ToastUtil.show("服务器太忙，请稍后再试");
                            }
                        });
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });

        errorDialog.setCanceledOnTouchOutside(true); // 点击Dialog外部可关闭
        errorDialog.show();
    }

    /**
     * Request code 12 closes this activity whatever the result code is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            finish();
        }
    }



    /**
     * A study mode of 1 logs the light-mode start event; any other value logs the enhanced-mode
     * event.
     */
    private void trackStartMode() {
        int studyMode = AppSettings.getStudyMode();
        if (studyMode == 1) {
            Analytics.onEventStart(this, "开始学习-轻捷模式");
        } else {
            Analytics.onEventStart(this, "开始学习-增强模式");
        }
    }


    /**
     * 休息时，上传学习经验值等
     */
    private void uploadRestRecord() {
        // Sends the stored experience total, not this session's earnedExp, and only when logged
        // in; only success sets the uploaded flag, so after a failure the next rest screen tries
        // again.
        if (SessionManager.getInstance().isLoggedIn()) {
            ApiHolder.getInstance().api.uploadRestRecord(AppSettings.getExperience(), AppSettings.getToken())
                    .a(RxSchedulers.applySchedulers(this))
                    .a(new SimpleObserver<SimpleBean>() {
                        @Override
                        public void handleResponse(@NonNull SimpleBean response) {
                            Logger.debug("学习休息页面,上传经验值exp=" + AppSettings.getExperience());
                            AppSettings.setRestUploaded(true);
                        }
                    });
        }
    }

}
