/*
 * Drives the second page of the home word tab: a one-line stats summary and a grid of entries that
 * open the word book, punch calendar, statistics and several training screens. onActivityCreated
 * binds views, registers this class as the click listener, and fills the stats. onResume refreshes
 * the stats each time the page returns. The consolidate entry may first show a warning dialog
 * before opening its exam.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.util.ActivityLauncher;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.ClickUtils;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ExamHuanboActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.PunchOutCalendarActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.StatisticsActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.UserWordsBookActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.exam.ExamConsolidateActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ExamSpellActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.exam.ExamSpellFirstOnlyActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ListenCheckMeanActivity;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class WordFragmentPage2 extends BaseFragment implements View.OnClickListener {

    private TextView statsText;
    private LinearLayout wordBookLayout;
    private LinearLayout punchCalendarLayout;
    private LinearLayout statisticsLayout;
    private LinearLayout consolidateLayout;
    private LinearLayout huanboLayout;
    private LinearLayout spellLayout;
    private LinearLayout firstLetterLayout;
    private LinearLayout listenLayout;

    private WordDao studyData;

    public WordFragmentPage2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike page 1, this inflates against the container without attaching, so the root's
        // layout_ attributes are applied.
        View v = inflater.inflate(R.layout.each_page_2, container, false);
        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatsText();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        studyData = WordDao.getInstance();
        bindViews();
        initListeners();
        initStats();
    }

    private void bindViews() {
        statsText = getView().findViewById(R.id.tvHomeTabWordTodayStats);
        wordBookLayout = getView().findViewById(R.id.llHomeTabWordBook);
        punchCalendarLayout = getView().findViewById(R.id.ll_home_tab_word_punch_calendar);
        statisticsLayout = getView().findViewById(R.id.llHomeTabWordDetails);
        consolidateLayout = getView().findViewById(R.id.ll_each_tab_word_consolidate);
        huanboLayout = getView().findViewById(R.id.ll_each_tab_word_huanbo);
        spellLayout = getView().findViewById(R.id.ll_home_tab_word_concrete_spell);
        firstLetterLayout = getView().findViewById(R.id.ll_home_tab_word_only_first_spell);
        listenLayout = getView().findViewById(R.id.ll_home_tab_word_listen);
    }

    private void initListeners() {
        // The RxPermissions instance is created here but not used by the shown code.
        RxPermissions rxPermissions = new RxPermissions(requireActivity());

        ClickUtils.setClickListenerAll(this, wordBookLayout, punchCalendarLayout, statisticsLayout, consolidateLayout, huanboLayout, spellLayout, firstLetterLayout, listenLayout);
        ClickUtils.applyTouchFeedbackAll(wordBookLayout, punchCalendarLayout, statisticsLayout, consolidateLayout, huanboLayout, spellLayout, firstLetterLayout, listenLayout);
    }

    private void initStats() {
        updateStatsText();
    }

    /**
     * Counts come from WordDao degree buckets. "生词" sums degrees 1 through DEGREES.length - 2, so
     * degree 0 is never counted. "熟词" is the last degree, and "太简单" is degree 6.
     */
    private void updateStatsText() {
        int newWordsCount = 0;
        for (int i = 1; i <= WordDao.DEGREES.length - 2; i++) {
            newWordsCount += studyData.getWordCount(i);
        }
        int reviewWordsCount = studyData.getWordCount(WordDao.DEGREES.length - 1);
        int easyWordsCount = studyData.getWordCount(6);
        statsText.setText("生词 " + newWordsCount + "  熟词 " + reviewWordsCount + "  太简单 " + easyWordsCount);
    }

    @Override
    public void onClick(View v) {

        if (v == punchCalendarLayout) {
            PunchOutCalendarActivity.start(activity, null);
        } else if (v == statisticsLayout) {
            StatisticsActivity.start(activity);
        } else if (v == wordBookLayout) {
            UserWordsBookActivity.launch(activity);
        } else if (v == consolidateLayout) {
            // Remaining reviews today equal the due count minus the reviewed count.
            int remainNum = UserPreferences.getTodayShouldReviewWordCount() - UserPreferences.getTodayReviewWordCount();
            // Because && binds tighter than ||, the condition is either unfamiliar words exist
            // outside review-only mode, or reviews remain inside it. For example, review-only mode
            // with 20 due and 20 done gives remain 0, so the exam opens directly.
            if ((studyData.countUnfamiliarWords(10) > 0 && !UserPreferences.isReviewOnly()
                    || remainNum > 0 && UserPreferences.isReviewOnly())) {
                // Even when the outer condition holds, the warning is shown only if
                // countMasteredOverdueLong() reports at least one word. Otherwise the exam opens
                // directly.
                if (studyData.countMasteredOverdueLong() > 0) {
                    showConsolidateWarning();
                } else {
                    ActivityLauncher.start(activity, ExamConsolidateActivity.class);
                }
            } else {
                ActivityLauncher.start(activity, ExamConsolidateActivity.class);
            }
        } else if (v == huanboLayout) {
            ActivityLauncher.start(activity, ExamHuanboActivity.class);
        } else if (v == spellLayout) {
            AnalyticsEvents.logSpell(activity, "点击首页 全拼训练");
            ActivityLauncher.start(activity, ExamSpellActivity.class);
        } else if (v == firstLetterLayout) {
            AnalyticsEvents.logFirstLetterSpell(activity, "点击首页首字母拼写");
            ActivityLauncher.start(activity, ExamSpellFirstOnlyActivity.class);
        } else if (v == listenLayout) {
            AnalyticsEvents.logListenMeaning(activity, "点击首页听音辨意");
            ActivityLauncher.start(activity, ListenCheckMeanActivity.class);
        }

    }

    /**
     * The dialog is shown before its buttons get listeners, which works because clicks can only
     * arrive after this method returns. "继续" opens the consolidate exam, and "取消" only dismisses.
     */
    private void showConsolidateWarning() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_consolidate_warning, null);
        TextView tvDialogConsolidateMessage = dialogView.findViewById(R.id.tvDialogConsolidateMessage);
        TextView tvDialogConsolidateContinue = dialogView.findViewById(R.id.tvDialogConsolidateContinue);
        TextView tvDialogConsolidateCancel = dialogView.findViewById(R.id.tvDialogConsolidateCancel);

        tvDialogConsolidateMessage.setText("优先学习生词噢\n\n今天的生词学习任务还没有完成\n你确定要巩固熟词吗？");
        tvDialogConsolidateContinue.setText("继续");
        tvDialogConsolidateCancel.setText("取消");

        CenteredDialog dialog = new CenteredDialog(activity, dialogView, R.style.student_system_dialog, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        tvDialogConsolidateContinue.setOnClickListener(v -> {
            ActivityLauncher.start(activity, ExamConsolidateActivity.class);
            dialog.dismiss();
        });

        tvDialogConsolidateCancel.setOnClickListener(v -> dialog.dismiss());
    }

}
