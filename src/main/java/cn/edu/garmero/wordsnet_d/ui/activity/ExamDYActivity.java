/*
 * Runs a quiz over a question queue, showing each question in a fragment picked by the queue's
 * test mode. A ViewFlipper switches between the question fragments, the answer view and the
 * summary. Each fragment is created on first use and reused after that. The public methods here
 * are callbacks the fragments use to report an answer, show a result, skip a question or award
 * experience. Each callback reads currentQuestion, which is set while a question is showing and
 * null between questions. Progress counters start at the totals and count down as experience is
 * gained, and a null question from the queue ends the run with a summary.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.review.DyWordBean;
import cn.edu.garmero.wordsnet_d.bean.review.ReviewSession;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.exam.dy.ExamFinishFragment;
import cn.edu.garmero.wordsnet_d.exam.dy.ExamModeOneFragment;
import cn.edu.garmero.wordsnet_d.exam.dy.ExamModeThreeFragment;
import cn.edu.garmero.wordsnet_d.exam.dy.ExamModeTwoFragment;
import cn.edu.garmero.wordsnet_d.exam.dy.ResultFragment;
import cn.edu.garmero.wordsnet_d.exam.dy.WordMatchFragment;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.logic.DyQuestionQueue;
import cn.edu.garmero.wordsnet_d.logic.StudyPlanManager;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.util.Logger;

import org.jetbrains.annotations.NotNull;

public class ExamDYActivity extends BaseToolbarActivity {



    /**
     * Each of these is null until first needed. After that it is added once and only handed new
     * questions.
     */
    private ExamModeOneFragment choiceFragment = null;
    private ExamModeTwoFragment typingFragment = null;
    private WordMatchFragment checkFragment = null;
    private ExamModeThreeFragment tipFragment = null;
    private ResultFragment answerFragment = null;
    private ExamFinishFragment summaryFragment = null;
    private ExamDYActivity activity;
    private int totalNew, totalReview;
    /**
     * doneNewCount and doneReviewCount start equal to the totals and decrease once per item in
     * onExpGained. Each total minus its counter is the number finished.
     */
    private int doneNewCount = 0, doneReviewCount = 0, earnedExp = 0;
    private DyQuestionQueue questionQueue;

    /**
     * Null between questions, which makes repeated answer or dismiss calls no-ops.
     */
    private ReviewSession currentQuestion;

    private WordDao studyManager;

    private LinearLayout progressPanel;
    private ViewFlipper contentFlipper;
    private TextView newCountView;
    private TextView reviewCountView;
    private ProgressBar newProgress;
    private ProgressBar reviewProgress;
    /**
     * Both are null until the options menu is created. updateMarkItems checks for that.
     */
    private MenuItem extraItem, proficientItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dyexam);
        bindViews();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.exam_dy_toolbar_menu, menu);
        extraItem = menu.findItem(R.id.item_extra);
        proficientItem = menu.findItem(R.id.item_proficient);
        // The extra item stays hidden until an answer is shown.
        extraItem.setVisible(false);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        if (item.getItemId() == R.id.item_proficient) {
            onMarkLearningClick();
        } else if (item.getItemId() == R.id.item_mastered){
            onMarkMasteredClick();
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindViews() {
        contentFlipper = findViewById(R.id.content_flipper);
        progressPanel = findViewById(R.id.progress_panel);
        newCountView = findViewById(R.id.tv_new_progess_count);
        newProgress = findViewById(R.id.pb_new);
        reviewCountView = findViewById(R.id.tv_review_progess_count);
        reviewProgress = findViewById(R.id.pb_review);

    }

    private void initView() {
        studyManager = WordDao.getInstance();
        activity = this;
        // The counts must be loaded before refreshProgress reads them. The queue is only built
        // afterwards, in startExam.
        loadCounts();
        refreshProgress();
        startExam();
    }

    private void showNextQuestion() {
        // getTestMode is read after nextQuestion, so it describes the question just returned.
        ReviewSession question = questionQueue.nextQuestion();

        if (question != null) {
            currentQuestion = question;
            int testMode = questionQueue.getTestMode();
            showQuestion(testMode, currentQuestion);
            Logger.logInfo("调用nextQuestion,下一个的testMode=" + questionQueue.getTestMode());
        } else {
            showSummary();
        }
    }

    private void showSummary() {
        hideProgressPanel();
        summaryFragment = new ExamFinishFragment();
        Bundle bundle = new Bundle();
        // These values are totals minus the counters, meaning the number of finished items of each
        // kind.
        bundle.putInt("newCount", totalNew - doneNewCount);
        bundle.putInt("reviewCount", totalReview - doneReviewCount);
        bundle.putInt("exp", earnedExp);
        summaryFragment.setArguments(bundle);
        showFragment(summaryFragment, R.id.summary_container);
        // Child 5 of the flipper holds the summary container.
        contentFlipper.setDisplayedChild(5);
    }

    private void refreshProgress() {
        // Despite its name, this and left are finished counts, clamped at 0. For example, totalNew
        // 10 with doneNewCount 7 shows "3/10" and 30%. A total of 0 shows 100% and avoids dividing
        // by zero.
        int done = totalNew - doneNewCount;
        if (done < 0) {
            done = 0;
        }
        int left = totalReview - doneReviewCount;
        if (left < 0) {
            left = 0;
        }
        newCountView.setText(done + "/" + totalNew);
        reviewCountView.setText(left + "/" + totalReview);
        // 更新进度条

        if (totalNew == 0)
            newProgress.setProgress(100);
        else
            newProgress.setProgress(done * 100 / totalNew);
        if (totalReview == 0)
            reviewProgress.setProgress(100);
        else
            reviewProgress.setProgress(left * 100 / totalReview);

    }

    /**
     * The fragment is added rather than replaced, so the null checks in showQuestion stop a
     * fragment being added twice.
     */
    private void showFragment(Fragment f, int containerId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(containerId, f);
        ft.commit();
    }

    private void hideProgressPanel() {
        progressPanel.setVisibility(View.GONE);
    }

    private void loadCounts() {
        // The new total comes from the DAO and the review total from StudyPlanManager.
        totalNew = studyManager.countLowDegreeDyWords();
        totalReview = StudyPlanManager.getInstance().getReviewDyWordCount();
        doneNewCount = totalNew;
        doneReviewCount = totalReview;

    }

    @NotNull
    @Override
    public BarStyle getBarStyle() {
        return BarStyle.PRIMARY;
    }

    private void startExam() {
        questionQueue = new DyQuestionQueue(activity);
        showNextQuestion();
    }

    /**
     * Mode 1 shows child 0 and mode 2 shows child 1, both with the progress panel. Mode 4 shows
     * child 2 without the panel. Mode 5 shows child 3 only when the question has a mastered word,
     * and otherwise falls back to mode 4. Any other mode is counted as a right answer and skips
     * straight to the next question.
     */
    private void showQuestion(int testMode, ReviewSession question) {

        if (testMode == 1) {

            if (choiceFragment == null) {
                choiceFragment = new ExamModeOneFragment(question);
                showFragment(choiceFragment, R.id.choice_container);
            } else {
                choiceFragment.loadQuestion(question);
            }

            showProgressPanel();
            contentFlipper.setDisplayedChild(0);
        } else if (testMode == 2) {
            if (typingFragment == null) {
                typingFragment = new ExamModeTwoFragment(question, this);
                showFragment(typingFragment, R.id.typing_container);
            } else {
                typingFragment.setQuestion(question);
            }

            showProgressPanel();
            contentFlipper.setDisplayedChild(1);
        } else if (testMode == 4) {
            if (tipFragment == null) {
                tipFragment = new ExamModeThreeFragment(question);
                showFragment(tipFragment, R.id.tip_container);
            } else {
                tipFragment.setQuestion(question);
            }

            hideProgressPanel();
            contentFlipper.setDisplayedChild(2);
        } else if (testMode == 5) {
            if (question.hasMasteredWord()) {
                if (checkFragment == null) {
                    checkFragment = new WordMatchFragment(question);
                    showFragment(checkFragment, R.id.check_container);
                } else {
                    checkFragment.setQuestion(question);
                }

                hideProgressPanel();
                contentFlipper.setDisplayedChild(3);
            } else {
                // The same question object is reused, so the fallback shows it as a mode 4
                // question.
                showQuestion(4, question);
            }
        } else {
            onAnswered(true);
        }
    }

    public static void launch(Context context) {
        Intent i = new Intent(context, ExamDYActivity.class);
        context.startActivity(i);
    }

    private void showProgressPanel() {
        progressPanel.setVisibility(View.VISIBLE);
    }

    public void showAnswer(ReviewSession question, boolean isRight) {

        // The result fragment is created once and then refreshed with each new question and
        // outcome.
        if (answerFragment == null) {
            answerFragment = new ResultFragment(question, isRight);
            showFragment(answerFragment, R.id.info_container);
        } else {
            answerFragment.showResult(question, isRight);
        }


        // A degree of 60 or 61 hides the proficient item. markLearning sets 60, so a word already
        // marked that way can't be marked again from the result view.
        int sid = question.getWord().getDegree();
        boolean isLearning = sid == 60 || sid == 61;
        updateMarkItems(!isLearning);
        showProgressPanel();
        contentFlipper.setDisplayedChild(4);
    }

    public void onAnswered(boolean result) {
        Logger.logDebug("调用next(),result=" + result);
        // The null check makes extra calls after the first do nothing until the next question is
        // set.
        if (currentQuestion == null) {
            return;
        }

        if (result) {
            questionQueue.onAnswerRight(currentQuestion);
        } else {
            questionQueue.onAnswerWrong(currentQuestion);
        }

        // The question is cleared before advancing, so callbacks that arrive during the switch
        // find no question.
        currentQuestion = null;
        showNextQuestion();
    }

    public void dismissQuestion() {
        if (currentQuestion == null) {
            return;
        }

        // The question is removed from the queue instead of being reported right or wrong.
        questionQueue.removeQuestion(currentQuestion);

        currentQuestion = null;
        showNextQuestion();
    }


    /**
     * Does nothing without a current question. The degree is set on the bean and then persisted,
     * after which the question is dismissed.
     */
    public void markLearning() {

        if (currentQuestion == null) {
            return;
        }
        // The word goes to StudyPlanManager first. Degree 60 is then saved through the DAO before
        // the question is dismissed.
        DyWordBean spellingWord = currentQuestion.getWord();
        StudyPlanManager.getInstance().markFamiliar(spellingWord);
        spellingWord.setDegree(60);
        WordDao.getInstance().updateDyWordDegree(spellingWord);

        Toast.makeText(this, spellingWord.getSpelling() + "已设为熟练", Toast.LENGTH_SHORT).show();
        dismissQuestion();
    }

    public void onMarkLearningClick() {

        // When this flag is true the word is marked at once. Otherwise a dialog asks first.
        boolean isShow = UserPreferences.isShowSetToFamiliarHint();

        if (isShow) {
            markLearning();

        } else {
            View dialogView = View.inflate(this, R.layout.dialog_show_next_time_base, null);
            CenteredDialog dialog = new CenteredDialog(this, dialogView, R.style.custom_dialog, false);

            dialog.setCanceledOnTouchOutside(true);

            TextView ok = dialogView.findViewById(R.id.tv_ok);
            TextView cancel = dialogView.findViewById(R.id.tv_cancel);
            TextView title = dialogView.findViewById(R.id.tv_title);
            TextView content = dialogView.findViewById(R.id.tv_content);

            title.setText(R.string.mark_learning);
            content.setText(R.string.mark_familiar_hint);

            CheckBox box = dialogView.findViewById(R.id.cb_check_layout);
            ok.setOnClickListener(v -> {
                dialog.dismiss();
                this.markLearning();

                // The checkbox choice is saved only on OK. Cancel leaves the preference unchanged.
                UserPreferences.setShowSetToFamiliarHint(box.isChecked());
            });

            cancel.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        }
    }

    public void markMastered() {

        if (currentQuestion == null) {
            return;
        }
        // Same sequence as markLearning, but with degree 100 and the mastered call.
        DyWordBean spellingWord = currentQuestion.getWord();
        StudyPlanManager.getInstance().markMastered(spellingWord);
        spellingWord.setDegree(100);
        WordDao.getInstance().updateDyWordDegree(spellingWord);

        Toast.makeText(this, spellingWord.getSpelling() + "已设为已掌握", Toast.LENGTH_SHORT).show();
        dismissQuestion();
    }

    public void onMarkMasteredClick() {

        boolean isShow = UserPreferences.isShowSetToTooeasyHint();

        if (isShow) {
            markMastered();

        } else {
            View dialogView = View.inflate(this, R.layout.dialog_show_next_time_base, null);
            CenteredDialog dialog = new CenteredDialog(this, dialogView, R.style.custom_dialog, false);

            dialog.setCanceledOnTouchOutside(true);

            TextView ok = dialogView.findViewById(R.id.tv_ok);
            TextView cancel = dialogView.findViewById(R.id.tv_cancel);
            TextView title = dialogView.findViewById(R.id.tv_title);
            TextView content = dialogView.findViewById(R.id.tv_content);

            title.setText(R.string.mark_difficulty_learning);
            content.setText(R.string.mark_mastered_hint);

            CheckBox box = dialogView.findViewById(R.id.cb_check_layout);
            ok.setOnClickListener(v -> {
                dialog.dismiss();
                this.markMastered();
                // Saved after marking, and only when the user confirms.
                UserPreferences.setShowSetToTooeasyHint(box.isChecked());
            });

            cancel.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        }
    }

    public void onExpGained(int exp) {

        // This reads currentQuestion without a null check, so it must be called while a question
        // is active. A next stage id below 10 counts as a new item, and anything else counts as
        // review. Each path also bumps that day's stored counter.
        if (currentQuestion.getNextStageId() < 10) {
            doneNewCount--;
            UserPreferences.setTodayStudyNewDywordCount(
                    UserPreferences.getTodayStudyNewDywordCount() + 1);
        } else {
            doneReviewCount--;
            UserPreferences.setTodayHasReviewDywordCount(
                    UserPreferences.getTodayHasReviewDywordCount() + 1);
        }

        // The gain is added to this session's total for the summary and to the stored running
        // total.
        earnedExp += exp;
        UserPreferences.saveExperiment(UserPreferences.getExperimentIndex() + exp);
        refreshProgress();
    }

    /**
     * Before the menu exists this does nothing. Otherwise the extra item is always shown and only
     * the proficient item follows the argument.
     */
    private void updateMarkItems(boolean visible) {
        if (extraItem != null) {
            extraItem.setVisible(true);
            proficientItem.setVisible(visible);
        }
    }
}
