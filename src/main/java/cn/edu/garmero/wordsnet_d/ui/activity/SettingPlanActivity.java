/*
 * Shows and edits the user's word-book and phrase-book study plans side by side. loadPlans reads
 * the stored StudyPlan for each type, lets a plan passed in the intent under "studyPlan" replace
 * the one of its type, and fills both sections. Each section's checkbox toggles whether its plan
 * is learning. updateTotals sums the daily counts of the active sections into review, time and
 * count figures, and enables confirm only when at least one section is active. Choosing or
 * changing a book opens SelectBookActivity with request code 10; a result code of 100 that carries
 * a StudyPlan replaces the plan of its type. savePlans writes both plans, passes through the
 * Handler's loading dialog and then starts PlanSyncTask; the Handler finishes the page on the
 * result codes it lists.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan;
import cn.edu.garmero.wordsnet_d.db.AppSettings;
import cn.edu.garmero.wordsnet_d.db.UserInfoDao;
import cn.edu.garmero.wordsnet_d.manager.NewWordsConfig;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.ui.dialog.CustomDialog;
import cn.edu.garmero.wordsnet_d.ui.dialog.LoadingDialog;
import cn.edu.garmero.wordsnet_d.ui.dialog.PlanSyncTask;
import cn.edu.garmero.wordsnet_d.ui.dialog.StudyPlanDialog;
import cn.edu.garmero.wordsnet_d.ui.view.FakeCheckBox;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;

import java.util.Calendar;

public class SettingPlanActivity extends BaseActivity2 implements OnClickListener {

    private TextView confirmButton;//确认

    /**
     * Scratch value written by showPlanDetail. refreshWordSection and refreshPhraseSection copy it
     * into wordDailyCount or phraseDailyCount right after that call, so the order of those two
     * steps matters.
     */
    private int dailyCount;// 每日学习量
    /**
     * Mirrors the word checkbox. updateTotals, updateConfirmButton and savePlans read it.
     */
    private boolean wordLearning;// 单词是否有学习计划
    private boolean phraseLearning;// 短语是否有学习计划

    //复习数量及学习时间的显示控件
    private TextView allReviewText;
    private TextView allTimeText;
    private TextView everyDayCountText;

    //单词和短语切换窗口
    private LinearLayout wordBookLayout1;
    private LinearLayout phraseBookLayout1;
    private LinearLayout wordBookLayout2;
    private LinearLayout phraseBookLayout2;

    private TextView wordBookName;
    private TextView wordBookChange;
    private TextView phraseBookName;
    private TextView phraseBookChange;

    private FakeCheckBox wordCheckBox;
    private FakeCheckBox phraseCheckBox;

    private TextView wordBookDetail;
    private TextView wordBookUnit;
    private TextView wordBookFinish;
    private TextView phraseBookDetail;
    private TextView phraseBookUnit;
    private TextView phraseBookFinish;

    private UserInfoDao bookDao;

    /**
     * Learned counts from the dao. They are subtracted from the book total to get the remaining
     * items, and they are passed to StudyPlanDialog.
     */
    private int wordLearned = 0;
    private int phraseLearned = 0;
    private int wordDailyCount = 0;
    private int phraseDailyCount = 0;

    /**
     * Stays null when no plan of that type exists; each section then shows its "not set" state
     * with an add button.
     */
    private StudyPlan wordPlan = null;// 新的单词学习计划
    private StudyPlan phrasePlan = null;// 新的短语学习计划

    private TextView wordDivider;
    private TextView phraseDivider;

    /**
     * Starts the page with no extras, so loadPlans finds no intent plan and shows only the stored
     * ones.
     */
    public static void start(Context context){
        Intent i = new Intent(context, SettingPlanActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_plan);
        setTitleText("修改学习计划");
        setRightButton(R.drawable.punch_info, tipClickListener);
        // initViews must come first, because loadPlans in initData writes to the views it looks
        // up.
        initViews();
        initData();
    }

    private void initViews() {
        allReviewText = (TextView) findViewById(R.id.allReview_tv);
        allTimeText = (TextView) findViewById(R.id.allTime_tv);
        everyDayCountText = (TextView) findViewById(R.id.everyDayCount_tv);
        wordBookLayout1 = (LinearLayout) findViewById(R.id.word_book_layout1);
        wordBookLayout2 = (LinearLayout) findViewById(R.id.word_book_layout2);
        phraseBookLayout1 = (LinearLayout) findViewById(R.id.phrase_book_layout1);
        phraseBookLayout2 = (LinearLayout) findViewById(R.id.phrase_book_layout2);
        wordBookName = (TextView) findViewById(R.id.word_book_name);
        wordBookChange = (TextView) findViewById(R.id.word_book_change);
        phraseBookName = (TextView) findViewById(R.id.phrase_book_name);
        phraseBookChange = (TextView) findViewById(R.id.phrase_book_change);
        wordBookDetail = (TextView) findViewById(R.id.word_book_detail);
        wordBookUnit = (TextView) findViewById(R.id.word_book_tv0);
        wordBookFinish = (TextView) findViewById(R.id.word_book_tv1);
        phraseBookDetail = (TextView) findViewById(R.id.phrase_book_detail);
        phraseBookUnit = (TextView) findViewById(R.id.phrase_book_tv0);
        phraseBookFinish = (TextView) findViewById(R.id.phrase_book_tv1);
        confirmButton = (TextView) findViewById(R.id.sure_btn);
        wordCheckBox = (FakeCheckBox) findViewById(R.id.word_cb);
        phraseCheckBox = (FakeCheckBox) findViewById(R.id.phrase_cb);

        wordDivider = (TextView) findViewById(R.id.word_divider);
        phraseDivider = (TextView) findViewById(R.id.phrase_divider);
    }

    private void initData() {
        bookDao = UserInfoDao.getInstance(this);

        loadPlans();
    }

    /**
     * A bookType of 1 fills the word section and any other value fills the phrase section.
     * wordCount is the number of items still to learn, which the finish-date prediction uses.
     */
    private void showPlanDetail(StudyPlan plan, int wordCount,int bookType) {
        dailyCount = plan.getEveryDayNumber();
        if (bookType == 1){
            wordBookDetail.setText(plan.getEveryDayNumber()+"");
            wordBookUnit.setText("个/日");
            wordBookFinish.setText("预计 "+predictFinishDate(wordCount, plan.getEveryDayNumber())+" 完成");
        }else{
            phraseBookDetail.setText(plan.getEveryDayNumber()+"");
            phraseBookUnit.setText("个/日");
            phraseBookFinish.setText("预计 "+predictFinishDate(wordCount, plan.getEveryDayNumber())+" 完成");
        }
    }


    /**
     * Calendar.MONTH is zero-based, hence the +1. No zero padding is added, so month 3 prints as
     * "3", not "03".
     */
    private String predictFinishDate(int countTotal, int everyday) {
        Calendar calendar = DateUtil.getFinishDate(countTotal, everyday);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String resultString = year+"-"+month+"-"+day;

        return resultString;
    }

    private void syncPlans() {
        new PlanSyncTask(this).start(handler);
    }

    private void loadPlans() {
        wordPlan = StudyPlan.getWordStudyPlan();// 读取当前单词学习计划
        phrasePlan = StudyPlan.getPhraseStudyPlan();// 读取当前短语学习计划
        // An intent plan of type 1 replaces the word plan; any other type replaces the phrase
        // plan.
        StudyPlan newPlan = (StudyPlan) getIntent().getSerializableExtra("studyPlan");
        if (newPlan != null) {
            if (newPlan.getBookType() == 1) {
                wordPlan = newPlan;
            } else {
                phrasePlan = newPlan;
            }
        }
        // Both sections must refresh before updateTotals, because they set wordLearning,
        // phraseLearning and the daily counts it reads.
        refreshWordSection();
        refreshPhraseSection();

        updateTotals();

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                savePlans();
            }
        });
        // Back leaves without saving; any checkbox or book changes are dropped.
        setBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only active sections count. For example, an active word plan of 20 and an active phrase plan
     * of 10 give a count of 30, reviews of 90 and a time of 75.0. The time is a double, so it
     * always prints with a decimal part.
     */
    private void updateTotals() {
        int wcount = 0;
        if (wordLearning) {
            wcount += wordDailyCount;
        }
        if (phraseLearning) {
            wcount += phraseDailyCount;
        }
        allReviewText.setText("" + wcount * 3);
        allTimeText.setText("" + (wcount * 2.5));
        everyDayCountText.setText("" + wcount);
        updateConfirmButton();
    }

    private void refreshWordSection() {
        if (wordPlan != null) {
            if (wordPlan.isLearning()) {
                wordBookLayout2.setVisibility(View.VISIBLE);
                wordCheckBox.setChecked(true);
                wordDivider.setVisibility(View.VISIBLE);
            } else {
                wordBookLayout2.setVisibility(View.GONE);
                wordCheckBox.setChecked(false);
                wordDivider.setVisibility(View.GONE);
            }
            // Book name, learned count and total are looked up by the plan's book index, giving a
            // label such as "name(40/200)" with the smaller suffix.
            wordLearned = bookDao.getLearnedCount(wordPlan.getBookIndex());
            String string = bookDao.getBookName(wordPlan.getBookIndex());
            int wordCount = bookDao.getWordCount(wordPlan.getBookIndex());
            setSpannedText(wordBookName, string, "(" + wordLearned + "/" + wordCount + ")");
            showPlanDetail(wordPlan, wordCount - wordLearned, 1);
            // Copies the dailyCount that showPlanDetail has just set. When wordPlan is null,
            // wordDailyCount keeps its old value, but wordLearning is false, so updateTotals
            // leaves it out.
            wordDailyCount = dailyCount;
            wordBookChange.setText("更换");
        } else {
            wordBookLayout2.setVisibility(View.GONE);
            wordBookName.setText("单词未设置");
            wordCheckBox.setChecked(false);
            wordBookChange.setText("添加");
            wordDivider.setVisibility(View.GONE);
        }
        // Calling setOnClickListener on each refresh replaces the previous listener rather than
        // adding a second one.
        wordBookChange.setOnClickListener(this);
        wordBookLayout1.setOnClickListener(this);
        wordBookLayout2.setOnClickListener(this);
        // The learning flag is read back from the checkbox, so a null plan always leaves the
        // section inactive. refreshWordVisibility then overrides the visibility set above.
        wordLearning = wordCheckBox.isChecked();
        refreshWordVisibility();
        wordCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordPlan != null) {
                    // The new state is the opposite of the current checkbox. It is written to the
                    // plan, the checkbox and the layout. Without a plan, clicking opens the book
                    // picker instead.
                    wordLearning = !wordCheckBox.isChecked();
                    wordPlan.setLearning(wordLearning);
                    wordCheckBox.setChecked(wordLearning);
                    refreshWordVisibility();
                    updateTotals();
                } else {
                    selectWordBook();
                }
                updateConfirmButton();
            }
        });
    }

    /**
     * In night mode both states use the same name color; in day mode the inactive state uses a
     * different color.
     */
    private void refreshWordVisibility() {
        if (wordLearning) {
            wordBookLayout2.setVisibility(View.VISIBLE);
            wordDivider.setVisibility(View.VISIBLE);
            if (ThemeUtil.isNightMode()) {
                wordBookName.setTextColor(getResources().getColor(R.color.word_color_night));
            } else {
                wordBookName.setTextColor(getResources().getColor(R.color.main_text_color2));
            }
        } else {
            wordBookLayout2.setVisibility(View.GONE);
            wordDivider.setVisibility(View.GONE);
            if (ThemeUtil.isNightMode()) {
                wordBookName.setTextColor(getResources().getColor(R.color.word_color_night));
            } else {
                wordBookName.setTextColor(getResources().getColor(R.color.test_select_title));
            }
        }
    }

    private void refreshPhraseSection() {
        if (phrasePlan != null) {
            if (phrasePlan.isLearning()) {
                phraseBookLayout2.setVisibility(View.VISIBLE);
                phraseCheckBox.setChecked(true);
                phraseDivider.setVisibility(View.VISIBLE);
            } else {
                phraseBookLayout2.setVisibility(View.GONE);
                phraseCheckBox.setChecked(false);
                phraseDivider.setVisibility(View.GONE);
            }
            phraseLearned = bookDao.getLearnedCount(phrasePlan.getBookIndex());
            String string = bookDao.getBookName(phrasePlan.getBookIndex());
            int wordCount = bookDao.getWordCount(phrasePlan.getBookIndex());
            setSpannedText(phraseBookName, string, "(" + phraseLearned + "/" + wordCount + ")");

            showPlanDetail(phrasePlan, wordCount - phraseLearned,2);
            phraseDailyCount = dailyCount;
            phraseBookChange.setText("更换");
        } else {
            phraseBookLayout2.setVisibility(View.GONE);
            phraseBookName.setText("词组未设置");
            phraseCheckBox.setChecked(false);
            phraseBookChange.setText("添加");
            phraseDivider.setVisibility(View.GONE);
        }
        phraseBookChange.setOnClickListener(this);
        phraseBookLayout1.setOnClickListener(this);
        phraseBookLayout2.setOnClickListener(this);
        phraseLearning = phraseCheckBox.isChecked();
        refreshPhraseVisibility();
        phraseCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phrasePlan != null) {
                    phraseLearning = !phraseCheckBox.isChecked();
                    phrasePlan.setLearning(phraseLearning);
                    phraseCheckBox.setChecked(phraseLearning);
                    refreshPhraseVisibility();
                    updateTotals();
                } else {
                    selectPhraseBook();
                }
                updateConfirmButton();
            }
        });
    }

    /**
     * Same rules as refreshWordVisibility, applied to the phrase section's views and
     * phraseLearning.
     */
    private void refreshPhraseVisibility() {
        if (phraseLearning) {
            phraseBookLayout2.setVisibility(View.VISIBLE);
            phraseDivider.setVisibility(View.VISIBLE);
            if (ThemeUtil.isNightMode()) {
                phraseBookName.setTextColor(getResources().getColor(R.color.word_color_night));
            } else {
                phraseBookName.setTextColor(getResources().getColor(R.color.main_text_color2));
            }
        } else {
            phraseBookLayout2.setVisibility(View.GONE);
            phraseDivider.setVisibility(View.GONE);
            if (ThemeUtil.isNightMode()) {
                phraseBookName.setTextColor(getResources().getColor(R.color.word_color_night));
            } else {
                phraseBookName.setTextColor(getResources().getColor(R.color.test_select_title));
            }
        }

    }

    /**
     * Confirm stays disabled while neither section is active, so savePlans cannot be started with
     * nothing selected.
     */
    private void updateConfirmButton() {
        if (!wordLearning && !phraseLearning) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            savePlans();
        } else if (v == wordBookChange || v == wordBookLayout1) {
            selectWordBook();
        } else if (v == wordBookLayout2) {
            showWordPlanDialog();
        } else if (v == phraseBookChange || v == phraseBookLayout1) {
            selectPhraseBook();
        } else if (v == phraseBookLayout2) {
            showPhrasePlanDialog();
        }
    }

    /**
     * 显示单词学习计划对话框
     */
    private void showWordPlanDialog() {
        // The name passed in is the full displayed text, including the "(learned/total)" suffix
        // added by setSpannedText.
        new StudyPlanDialog(this, wordPlan, wordLearned, wordBookName
                .getText().toString());
    }

    private void showPhrasePlanDialog() {
        new StudyPlanDialog(this, phrasePlan, phraseLearned,
                phraseBookName.getText().toString());
    }

    /**
     * startMode 1 with bookType 2 asks the picker for a phrase book. Request code 10 is matched in
     * onActivityResult.
     */
    private void selectPhraseBook() {
        Intent i = new Intent(this, SelectBookActivity.class);
        i.putExtra("startMode", 1);
        i.putExtra("bookType", 2);
        startActivityForResult(i, 10);
    }

    private void selectWordBook() {
        Intent i = new Intent(this, SelectBookActivity.class);
        i.putExtra("startMode", 1);
        i.putExtra("bookType", 1);
        startActivityForResult(i, 10);
    }

    /**
     * Both messages are queued on the main looper, so they are handled in order after this method
     * returns. Message 0 creates and shows the loading dialog before message 1 dismisses it and
     * starts the sync.
     */
    protected void savePlans() {
        handler.sendMessage(handler.obtainMessage(0));
        // Each plan's stored learning flag is taken from the checkbox state just before it is
        // saved. A plan whose section was unchecked is still saved, with learning false.
        if (wordPlan != null) {
            wordPlan.setLearning(wordLearning);
            wordPlan.savePlan();
        }
        if (phrasePlan != null) {
            phrasePlan.setLearning(phraseLearning);
            phrasePlan.savePlan();
        }
        AppSettings.setStudyProgress((float) -1);
        NewWordsConfig.getInstance().update(this);
        handler.sendMessage(handler.obtainMessage(1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 10 with result code 100 is handled. Any other result, for example backing
        // out of the picker, leaves both plans as they were.
        if (requestCode == 10) {
            if (resultCode == 100) {
                StudyPlan newPlan = (StudyPlan) data
                        .getSerializableExtra("studyPlan");
                if (newPlan != null) {
                    if (newPlan.getBookType() == 1) {
                        wordPlan = newPlan;
                        refreshWordSection();
                    } else {
                        phrasePlan = newPlan;
                        refreshPhraseSection();
                    }
                    // updateTotals also refreshes the confirm button, so picking a book for an
                    // empty section can enable it.
                    updateTotals();
                }
            }
        }
    }

    /**
     * Builds a one-button tip dialog: the two-button row is hidden, and the "got it" button or a
     * touch outside closes it.
     */
    protected void showTipDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_normal, null);
        TextView tv = (TextView) view.findViewById(R.id.dialog_content);
        ((LinearLayout)view.findViewById(R.id.two_btn_layout)).setVisibility(View.GONE);
        String string = "将单词和词组分别设置学习计划，然后组合在一起学习，效果更佳";
        tv.setText(string);

        TextView gotItButton = (TextView) view.findViewById(R.id.got_it);
        gotItButton.setVisibility(View.VISIBLE);
        final CustomDialog dialog = new CustomDialog(this, view, R.style.mydialog, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        gotItButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Public hook that redraws only the section of the given type, where 1 means words and any
     * other value means phrases, then recomputes the totals.
     */
    public void onPlanChanged(int bookType) {
        if (bookType == 1) {
            refreshWordSection();
        } else {
            refreshPhraseSection();
        }
        updateTotals();
    }

    private Handler handler = new Handler() {

        // Held between message 0, which creates it, and message 1, which dismisses it.
        private LoadingDialog loadingDialog = null;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 同步结束：主界面不存在时重新打开，然后关闭本页
                case -121:
                case -111:
                case -110:
                case 110:
                case 114:
                case 121:
                    // If no MainActivity instance is reported, MainActivity is started in a new,
                    // cleared task before this page finishes.
                    if (MainActivity.getInstance() == null) {
                        Intent i = new Intent(SettingPlanActivity.this, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                    finish();
                    break;
                case 0:
                    loadingDialog = new LoadingDialog(SettingPlanActivity.this);
                    loadingDialog.show();
                    break;
                case 1:
                    loadingDialog.dismiss();
                    syncPlans();
                    break;
            }
        }
    };

    View.OnClickListener tipClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showTipDialog();
        }
    };

    /**
     *
     * 修改SpannableString中显示数量的文字
     * 主要效果即用分数（额数字）的字体变得更小
     *
     */
    private void setSpannedText(TextView textView, String bookName, String bookQuantity){
        // The span covers the last bookQuantity.length() characters. For "Book" plus "(3/100)",
        // the final 7 characters are drawn at 70% size. EXCLUSIVE_INCLUSIVE means text inserted at
        // the end would also take the smaller size.
        SpannableString spanText = new SpannableString(bookName+bookQuantity);
        //修改分数（额数字）字体的大小
        spanText.setSpan(new RelativeSizeSpan(0.7f),spanText.length()-bookQuantity.length(),spanText.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spanText);
    }

}
