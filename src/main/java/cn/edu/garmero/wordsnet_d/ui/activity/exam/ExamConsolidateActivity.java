/*
 * Runs a review session for familiar words: ConsolidateManager loads a queue off the main thread,
 * then each word is shown in either a multiple-choice or a classic recall fragment, and onReviewed
 * sends the answer back to the manager before the next word is peeked. Progress over four buckets
 * (today, within 3 days, within 7 days, after 7 days) is worked out from a single queue offset. A
 * lazily inflated overlay announces when the offset enters a new bucket, when the queue is
 * finished, or when there are no words at all. The order is fixed: onCreate binds views before
 * initData reads the mode and starts loading, and currentStage is seeded before the first word so
 * that word does not trigger a stage message. A write popup lets the user practise spelling the
 * current word.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.exam;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState;
import cn.edu.garmero.wordsnet_d.dialog.SingleChoiceDialog;
import cn.edu.garmero.wordsnet_d.review.question.QuestionFragment;
import cn.edu.garmero.wordsnet_d.review.fragment.ConsolidateFragment;
import cn.edu.garmero.wordsnet_d.review.fragment.RememberFragment;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.callback2.ReviewListener;
import cn.edu.garmero.wordsnet_d.logic.ConsolidateManager;
import cn.edu.garmero.wordsnet_d.logic.ConsolidateManager.ReviewBucket;
import cn.edu.garmero.wordsnet_d.cache.VoiceCache;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.view.WriteView;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.ClickUtils;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.ZmIcon;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

/**
 * Implements ReviewListener so that question fragments can hand answers back through onReviewed,
 * which advances the queue.
 */
public class ExamConsolidateActivity extends BaseToolbarActivity implements ReviewListener {
    /** 题目模式 */
    private enum ExamMode {
        /**
         * Constant names double as fragment tags: switchFragment uses mode.name() as the tag and
         * obtainFragment checks it with startsWith.
         */
        multipleChooseMode,
        classicalMode,
    }

    /**
     * Decides how onReviewed treats the next answer; it is reset to FAMILIAR after every answer is
     * recorded, so an override made through setScope lasts for one word only.
     */
    public FamiliarityLevel scope = FamiliarityLevel.FAMILIAR;
    /**
     * Bucket of the word shown last; onWordLoaded compares the next word's bucket with it to
     * detect a stage change.
     */
    public ReviewBucket currentStage;
    // views
    private ProgressBar totalProgress, stage1Progress, stage2Progress, stage3Progress;
    private TextView totalCountText, stage1CountText, stage2CountText, stage3CountText;
    private TextView messageText, subMessageText;
    private TextView actionButton;
    private ImageView onAnswer;
    /**
     * Stays null until ensureOverlayInflated first runs, and that method uses the null check as
     * its inflate-once flag.
     */
    private View overlayView;
    private ViewStub overlayStub, writeStub;
    /**
     * Null until the write stub is inflated on the first showWritePopup call.
     */
    private View popupAnchorView;
    private ConsolidateManager consolidateManager;

    @Nullable
    private QuestionFragment currentFragment;
    private ExamMode mode;
    private MenuItem writeMenuItem, modeMenuItem;
    @Nullable
    private PopupWindow writePopup;
    /**
     * Set by loadNextWord from peekNext and null once the queue is exhausted; selectMode,
     * showWritePopup and onReviewed all return early on null.
     */
    private WordQuizState currentWord;
    /**
     * Created together with writePopup the first time the popup is built, then reused for every
     * later word.
     */
    ImageView collectImage = null;
    WriteView writeView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprehensive_review);
        bindViews();
        initData();
    }

    /**
     * 更新write按钮是否可见
     */
    private void updateMenuVisibility() {
        // The menu item exists only after onCreateOptionsMenu, so mode changes made before that
        // are applied there instead.
        if (writeMenuItem != null) {
            writeMenuItem.setVisible(mode == ExamMode.classicalMode);
        }
    }

    /**
     * 更新每日复习进度条
     */
    private void updateProgress(int tSize, int tStage1Size, int tStage2Size, int tStage3Size, int offset) {
        // Offset is the position in one queue laid out as today, then 3 days, then 7 days, then
        // after 7 days. The first bucket whose range contains offset is partly filled, earlier
        // ones are full and later ones are empty. The != 0 checks skip empty buckets so none of
        // them divides by zero. Example: sizes 10, 5, 4, 3 with offset 12 fail the first branch
        // and land in the second, giving total 100, stage1 (12-10)/5 = 40% and label "2/5".
        if (offset < tSize && tSize != 0) {
            // 今日复习
            totalProgress.setProgress((int) (1.0 * offset / tSize * 100));
            stage1Progress.setProgress(0);
            stage2Progress.setProgress(0);
            stage3Progress.setProgress(0);
            totalCountText.setText(offset + "/" + tSize);
            stage1CountText.setText("0/" + tStage1Size);
            stage2CountText.setText("0/" + tStage2Size);
            stage3CountText.setText("0/" + tStage3Size);
        } else if (offset < tSize + tStage1Size && tStage1Size != 0) {
            // 3日内复习
            totalProgress.setProgress(100);
            // Relative position inside the 3-day bucket; for offset 12 with tSize 10 and
            // tStage1Size 5 this is 2*100/5 = 40.
            stage1Progress.setProgress((int) (1.0 * (offset - tSize) / tStage1Size * 100));
            stage2Progress.setProgress(0);
            stage3Progress.setProgress(0);
            totalCountText.setText(tSize + "/" + tSize);
            stage1CountText.setText((offset - tSize) + "/" + tStage1Size);
            stage2CountText.setText("0/" + tStage2Size);
            stage3CountText.setText("0/" + tStage3Size);
        } else if (offset < tSize + tStage1Size + tStage2Size && tStage2Size != 0) {
            // 7日内复习
            totalProgress.setProgress(100);
            stage1Progress.setProgress(100);
            stage2Progress.setProgress((int) (1.0 * (offset - tSize - tStage1Size) / tStage2Size * 100));
            stage3Progress.setProgress(0);
            totalCountText.setText(tSize + "/" + tSize);
            stage1CountText.setText(tStage1Size + "/" + tStage1Size);
            stage2CountText.setText((offset - tSize - tStage1Size) + "/" + tStage2Size);
            stage3CountText.setText("0/" + tStage3Size);
        } else if (tStage3Size != 0 || tSize + tStage1Size + tStage2Size != 0) {
            // 7日后复习
            totalProgress.setProgress(100);
            stage1Progress.setProgress(100);
            stage2Progress.setProgress(100);
            // An empty last bucket shows full instead of dividing by zero. Example: sizes 2, 0, 0,
            // 4 with offset 3 skip the two empty middle buckets and give (3-2)/4 = 25%.
            stage3Progress.setProgress(tStage3Size == 0 ? 100 : (int) (1.0 * (offset - tSize - tStage1Size - tStage2Size) / tStage3Size * 100));
            totalCountText.setText(tSize + "/" + tSize);
            stage1CountText.setText(tStage1Size + "/" + tStage1Size);
            stage2CountText.setText(tStage2Size + "/" + tStage2Size);
            stage3CountText.setText((offset - tSize - tStage1Size - tStage2Size) + "/" + tStage3Size);
        } else {
            // Reached when every bucket is empty; every bar resets to 0 and the labels show a bare
            // "0".
            totalProgress.setProgress(0);
            stage1Progress.setProgress(0);
            stage2Progress.setProgress(0);
            stage3Progress.setProgress(0);
            totalCountText.setText("0");
            stage1CountText.setText("0");
            stage2CountText.setText("0");
            stage3CountText.setText("0");
        }
    }

    /**
     * Shows the overlay first, then picks the message from the stage that was just finished (the
     * old currentStage). Each case stores the new stage through setCurrentStage.
     */
    private void showStageMessage(ReviewBucket stage) {
        ensureOverlayInflated();
        // 通知阶段完成
        switch (currentStage) {
            case TODAY:
                messageText.setText("恭喜你，完成了第一阶段的巩固任务");
                setCurrentStage(stage);
                break;
            case IN_3_DAYS:
                messageText.setText("恭喜你，完成了第二阶段的巩固任务");
                setCurrentStage(stage);
                break;
            case IN_7_DAYS:
                messageText.setText("恭喜你，完成了第三阶段的巩固任务");
                setCurrentStage(stage);
                break;
        }
    }

    /**
     * Stores the new stage and arms the action button. The word already peeked is only presented
     * through selectMode after the user dismisses the overlay.
     */
    private void setCurrentStage(ReviewBucket stage) {
        currentStage = stage;
        subMessageText.setVisibility(View.INVISIBLE);
        onAnswer.setImageResource(R.drawable.img_finish);
        actionButton.setOnClickListener((v) -> {
            overlayView.setVisibility(View.GONE);
            if (currentWord != null) {
                selectMode();
            }
        });
    }

    private void onWordLoaded(@Nullable WordQuizState word) {
        if (word != null) {
            // The local variable shadows the field on purpose: it holds the bucket of the new
            // offset so it can be compared with the stored one.
            ReviewBucket currentStage = consolidateManager.bucketOf(consolidateManager.getQueueOffset());
            if (currentStage != this.currentStage) {
                // 阶段进入下一个
                showStageMessage(currentStage);
            } else {
                // 继续选择正确的模式
                selectMode();
            }
        } else {
            // 加载到null 说明今日背诵结束
            showAllDone();
        }
    }

    /**
     * 展示今日熟词任务全部完成的情况
     */
    private void showAllDone() {
        // Reached when peekNext yields null, which ends the session; the action button then closes
        // the activity.
        ensureOverlayInflated();
        messageText.setText("恭喜你，完成了所有的熟词任务，\n明日再战吧！");
        onAnswer.setImageResource(R.drawable.img_finish);
        subMessageText.setVisibility(View.INVISIBLE);
        actionButton.setText("完成");
        actionButton.setOnClickListener((v) -> finish());
    }

    /**
     * 绑定ui控件
     */
    private void bindViews() {
        totalProgress = (ProgressBar) findViewById(R.id.atyCompReview_totalProgress);
        stage1Progress = (ProgressBar) findViewById(R.id.atyCompReview_stage1Progress);
        stage2Progress = (ProgressBar) findViewById(R.id.atyCompReview_stage2Progress);
        stage3Progress = (ProgressBar) findViewById(R.id.atyCompReview_stage3Progress);
        totalCountText = (TextView) findViewById(R.id.atyCompReview_totalCount);
        stage1CountText = (TextView) findViewById(R.id.atyCompReview_stage1Count);
        stage2CountText = (TextView) findViewById(R.id.atyCompReview_stage2Count);
        stage3CountText = (TextView) findViewById(R.id.atyCompReview_stage3Count);
        // The stubs are kept uninflated here; ensureOverlayInflated and showWritePopup inflate
        // them on first use.
        overlayStub = findViewById(R.id.atyCompReview_overlayStub);
        writeStub = findViewById(R.id.atyCompReview_writeStub);
    }

    @Nullable
    private QuestionFragment switchFragment(String tag) {
        // When the requested mode is already showing, only the word is rebound and no transaction
        // is made.
        if (currentFragment != null && tag.equals(currentFragment.getTag())) {
            currentFragment.setCard(currentWord);
            return currentFragment;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        QuestionFragment newFragment = obtainFragment(tag, fragmentTransaction);
        // Every attached fragment is hidden, including the target if it already existed. The show
        // call that follows in the same transaction leaves only the target visible.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragmentTransaction.hide(fragment);
        }
        fragmentTransaction.show(newFragment);
        // 绑定数据
        fragmentTransaction.runOnCommit(() -> newFragment.setCard(currentWord));
        // Allows the commit even after the activity state is saved, for example when the load or
        // an answer finishes in the background.
        fragmentTransaction.commitAllowingStateLoss();
        return newFragment;
    }

    private QuestionFragment obtainFragment(String tag, FragmentTransaction fragmentTransaction) {
        // Reuses a fragment already registered under this tag, for example one restored by the
        // fragment manager, and adds a new one to the container only when none is found.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            if (tag.startsWith(ExamMode.multipleChooseMode.name())) {
                fragment = new ConsolidateFragment();
            } else {
                fragment = new RememberFragment();
            }
            fragmentTransaction.add(R.id.atyCompReview_container, fragment, tag);
        }
        return (QuestionFragment) fragment;
    }

    private void ensureOverlayInflated() {
        if (overlayView == null) {
            // Inflating replaces the stub in the hierarchy, so the overlay's children can then be
            // looked up from the activity.
            overlayStub.inflate();
            messageText = (TextView) findViewById(R.id.overlay_message);
            subMessageText = (TextView) findViewById(R.id.overlay_submessage);
            actionButton = findViewById(R.id.overlay_action);
            onAnswer = (ImageView) findViewById(R.id.overlay_onAnswer);
            overlayView = findViewById(R.id.overlay);
            overlayView.setOnClickListener(v -> {
                // 消耗掉touch事件
            });
        } else {
            // Later calls only make it visible again, since the action buttons hide it with GONE.
            overlayView.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // The saved value 1 selects classic mode; any other value, including -1, selects multiple
        // choice.
        int mode = UserPreferences.getConsolidateMode();
        setModeFromSetting(mode);
        consolidateManager = new ConsolidateManager(this);
        // loadWords emits whether any words are due; the transformers tie the subscription to this
        // activity's lifecycle and deliver onNext on the main thread.
        consolidateManager.loadWords()
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean hasWords) {
                        if (hasWords) {
                            AnalyticsEvents.logConsolidate(ExamConsolidateActivity.this, ExamConsolidateActivity.this.mode == ExamMode.multipleChooseMode ? "选择题模式" : "经典认记模式");
                            // Seeding the stage from the starting offset makes the first
                            // onWordLoaded call go straight to selectMode without a stage message.
                            currentStage = consolidateManager.bucketOf(consolidateManager.getQueueOffset());
                            loadNextWord();
                            // The menu may not be inflated yet when loading finishes, so the item
                            // is null-checked.
                            if (modeMenuItem != null) {
                                modeMenuItem.setVisible(true);
                            }
                        } else {
                            showNoWordsDone();
                            if (modeMenuItem != null) {
                                modeMenuItem.setVisible(false);
                            }
                        }
                    }
                });
    }

    private void setModeFromSetting(int mode) {
        if (mode == 1) {
            // 经典背诵
            this.mode = ExamMode.classicalMode;
        } else {
            // 选择题
            this.mode = ExamMode.multipleChooseMode;
        }
    }

    private void selectMode() {
        if (currentWord == null) {
            return;
        }
        // Multiple choice needs sense info, so a word without it falls back to classic mode even
        // when multiple choice is selected.
        if (currentWord.getSenseInfo() != null && mode != ExamMode.classicalMode) {
            switchMode(ExamMode.multipleChooseMode);
        } else {
            switchMode(ExamMode.classicalMode);
        }
    }

    private void switchMode(ExamMode mode) {
        currentFragment = switchFragment(mode.name());
        // Called for every new word and every mode change, so the fragment resets for the word
        // just bound.
        currentFragment.prepareAnswer();
    }

    private void loadNextWord() {
        // A null result means the queue is exhausted, and onWordLoaded then shows the all-done
        // overlay.
        WordQuizState word = consolidateManager.peekNext();
        currentWord = word;
        onWordLoaded(word);
    }

    /**
     * 设置当前word的熟悉程度
     */
    public void setScope(FamiliarityLevel scope) {
        // Lets the question UI override how onReviewed interprets the coming answer: UN_FAMILIAR
        // and TOO_EASY ignore the RIGHT, WRONG or AGAIN result.
        this.scope = scope;
    }

    public void showModeDialog() {
        // The value is captured before the dialog opens and -1 maps to index 0. Choosing the
        // option that was already saved stores it again but does not switch fragments.
        int mode = UserPreferences.getConsolidateMode();
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this,
                "修改熟词巩固模式",
                new String[]{"选择题模式", "经典认记模式"},
                mode == -1 ? 0 : mode,
                (dialog, position) -> {
                    UserPreferences.setConsolidateMode(position);
                    dialog.dismiss();
                    if (mode != position) {
                        // 被改变了
                        setModeFromSetting(position);
                        updateMenuVisibility();
                        selectMode();
                    }
                });
        singleChoiceDialog.setConfirmButton("知道了，退下吧", null);
        singleChoiceDialog.show();
    }

    public void showWritePopup() {
        if (currentWord == null) {
            // 没有加载出单词,不能显示
            return;
        }
        // The write stub is inflated only once, and its anchor view is reused for every later
        // popup.
        if (popupAnchorView == null) {
            writeStub.inflate();
            popupAnchorView = findViewById(R.id.write_anchor);
        }

        if (writePopup == null) {
            View writeLayout = View.inflate(this, R.layout.pop_write, null);
            ImageView backImage = (ImageView) writeLayout.findViewById(R.id.popupWrite_back);
            ImageView checkImage = (ImageView) writeLayout.findViewById(R.id.popupWrite_check);
            ImageView exitImage = (ImageView) writeLayout.findViewById(R.id.popupWrite_exit);
            collectImage = (ImageView) writeLayout.findViewById(R.id.popupWrite_collect);
            writeView = (WriteView) writeLayout.findViewById(R.id.popupWrite_write);
            ClickUtils.applyTouchFeedbackAll(backImage, checkImage, exitImage, collectImage);
            writeView.resultIcon.setOnClickListener(v -> writePopup.dismiss());
            backImage.setOnClickListener(v -> writeView.advance());
            exitImage.setOnClickListener(v -> writePopup.dismiss());
            checkImage.setOnClickListener(v -> Toast.makeText(this, writeView.getSpelling(), Toast.LENGTH_SHORT).show());
            collectImage.setOnClickListener(v -> writeView.saveProgress());
            // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT. Making the popup focusable
            // lets it take input and be dismissed with back.
            writePopup = new PopupWindow(writeLayout, -1, -2);
            writePopup.setFocusable(true);
            writePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popwrite_word_shape));
            // The anchor is shown while the popup is open and hidden again on every dismissal,
            // whichever button caused it.
            writePopup.setOnDismissListener(() -> popupAnchorView.setVisibility(View.GONE));
        }
        // The collect icon shows the filled heart only when VoiceCache holds an entry for the
        // current word, and this is refreshed on every popup opening.
        if (collectImage != null) {
            if (ThemeManager.isNightMode()) {
                if (VoiceCache.getInstance().hasVocForWord(currentWord.getWord())) {
                    collectImage.setImageResource(R.drawable.btn_big_preheart);
                } else {
                    collectImage.setImageResource(R.drawable.btn_big_nor);
                }
            } else {
                if (VoiceCache.getInstance().hasVocForWord(currentWord.getWord())) {
                    collectImage.setImageResource(R.drawable.btn_big_preheart);
                } else {
                    collectImage.setImageResource(R.drawable.btn_big_nor);
                }
            }
        }
        popupAnchorView.setVisibility(View.VISIBLE);
        // The word is set and the view advanced before showing, because isShortWord decides the
        // gravity: short words sit at the top, others in the centre.
        writeView.setWord(currentWord.getWord());
        writeView.advance();
        if (writeView.isShortWord()) {
            writePopup.showAtLocation(popupAnchorView, Gravity.TOP, 0, 0);
        } else {
            writePopup.showAtLocation(popupAnchorView, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        // The menu is inflated after the base class menu. The mode was set in onCreate before any
        // item existed, so its visibility is applied here.
        boolean res = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_comprehensive_review, menu);
        writeMenuItem = menu.findItem(R.id.atyCompReview_write);
        modeMenuItem = menu.findItem(R.id.atyCompReview_model);
        modeMenuItem.setIcon(getIconDrawable(ZmIcon.ZM_HOME_SWITCH));
        updateMenuVisibility();
        return res;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // Items are compared by identity with the references stored in onCreateOptionsMenu.
        if (item == writeMenuItem) {
            showWritePopup();
        } else if (item == modeMenuItem) {
            showModeDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReviewed(ReviewResult result) {
        if (currentWord == null) {
            return;
        }
        Observable observable = null;
        switch (scope) {
            case UN_FAMILIAR:
                observable = consolidateManager.forgetFirst(currentWord);
                break;
            case FAMILIAR:
                switch (result) {
                    case RIGHT:
                        observable = consolidateManager.rememberGood(currentWord);
                        break;
                    case WRONG:
                        observable = consolidateManager.forgetFirst(currentWord);
                        break;
                    case AGAIN:
                        observable = consolidateManager.rememberAgain(currentWord);
                        break;
                }
                break;
            case TOO_EASY:
                observable = consolidateManager.dismissFirst(currentWord);
                break;
        }
        if (observable == null) {
            return;
        }
        // The next word is loaded only after the manager's update emits, so the queue offset used
        // by updateResult and bucketOf already reflects this answer.
        observable.compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<WordQuizState>() {
                    @Override
                    public void onNext(WordQuizState s) {
                        updateResult();
                        // The scope is reset so the next word defaults to FAMILIAR unless setScope
                        // is called again.
                        scope = FamiliarityLevel.FAMILIAR;
                        currentWord = null;
                        loadNextWord();
                    }
                });
    }

    /**
     * Reads every bucket size and the offset from the manager; the null check covers calls made
     * before initData creates it.
     */
    public void updateResult() {
        if (consolidateManager != null) {
            updateProgress(
                    consolidateManager.getTodayCount(),
                    consolidateManager.getIn3DaysCount(),
                    consolidateManager.getIn7DaysCount(),
                    consolidateManager.getAfter7DaysCount(),
                    consolidateManager.getQueueOffset()
            );
        }
    }

    /**
     * 展示没有熟词需要复习的情况
     */
    public void showNoWordsDone() {
        // Reached when loadWords reports no words; unlike the other overlays it shows the
        // sub-message and a sad image.
        ensureOverlayInflated();
        messageText.setText("您好，您现在没有熟词需要复习哦~ ");
        subMessageText.setVisibility(View.VISIBLE);
        subMessageText.setText(getString(R.string.no_tasks_submessage));
        onAnswer.setImageResource(R.drawable.img_sad);
        actionButton.setText("好的，我知道了");
        actionButton.setOnClickListener((v) -> finish());
    }

    /**
     * UN_FAMILIAR and TOO_EASY make onReviewed ignore the answer result; only FAMILIAR uses it.
     */
    public enum FamiliarityLevel {UN_FAMILIAR, FAMILIAR, TOO_EASY}
}
