/*
 * Lets the user choose how to arrange study for one book. It reads the book index, class name,
 * type and start mode from the launch intent, then looks up the book name and word count in
 * StudyDatabase and shows them as the plan title. Clicks on the two option layouts go to separate
 * listener classes. A chosen StudyPlan comes back through onStudyPlanChosen, which either opens
 * the plan-setting screen or returns the plan to the caller.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan;
import cn.edu.garmero.wordsnet_d.db.StudyDatabase;
import cn.edu.garmero.wordsnet_d.ui.activity.base.TitleBarActivity;
import cn.edu.garmero.wordsnet_d.util.DebugLog;

/**
 * 选择学习方式
 */
public class SelectStudyModeActivity extends TitleBarActivity {
    /** 单本书的索引 */
    int bookIndex;

    /** 所属书集名称 */
    private String bookClass;

    /** 书本类型 */
    int bookType;

    private StudyDatabase studyDb;

    private int startMode;

    // 学习计划标题
    private TextView planTitle;

    /** 第一个学习方式 */
    private LinearLayout firstModeLayout;

    /** 第二个学习方式 */
    private LinearLayout secondModeLayout;

    public static SelectStudyModeActivity activeInstance;

    int wordCount;

    public static void start(Context context, int bookIndex, String bookClass, int bookType){
        Intent intent = new Intent(context, SelectStudyModeActivity.class);
        intent.putExtra("bookIndex", bookIndex);
        intent.putExtra("bookClass", bookClass);
        intent.putExtra("bookType", bookType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_study_mode);
        // Published before the views are built; close() clears it.
        activeInstance = this;

        bindViews();
        initData();
    }

    private void bindViews() {
        planTitle = (TextView) findViewById(R.id.study_plan_text);
        firstModeLayout = (LinearLayout) findViewById(R.id.select_study_plan_layout);
        secondModeLayout = (LinearLayout) findViewById(R.id.select_study_mode_layout);
    }

    private void initData(){
        studyDb = StudyDatabase.getInstance(this);

        // Defaults are book index -1, type 1 and start mode 0. start() never sets startMode, so a
        // screen launched through it takes the plan-setting path.
        bookIndex = getIntent().getIntExtra("bookIndex", -1);
        bookClass = getIntent().getStringExtra("bookClass");
        bookType = getIntent().getIntExtra("bookType", 1);
        startMode = getIntent().getIntExtra("startMode", 0);

        wordCount = studyDb.getWordCount(bookIndex);

        setTitleText("安排学习计划");
        StringBuilder sb = new StringBuilder();
        // For example, class CET4, book Core and 3000 words give "CET4 - Core(3000词)". A null or
        // empty class drops the prefix and the dash.
        if (bookClass != null && bookClass.length() > 0){
            sb.append(bookClass).append(" - ");
        }
        sb.append(studyDb.getBookName(bookIndex)).append("(").append(wordCount).append("词)");
        planTitle.setText(sb.toString());

        firstModeLayout.setOnClickListener(new StudyPlanClickListener(this));
        secondModeLayout.setOnClickListener(new StudyModeClickListener(this));
    }

    public void onStudyPlanChosen(StudyPlan plan){
        // Start mode 0 hands the plan and the current title text to SettingPlanActivity and keeps
        // this screen open. Any other mode returns the plan under result code 100 and finishes.
        if (startMode == 0){
            SettingPlanActivity.start(this, 0, planTitle.getText().toString(), plan);
        }
        else{
            Intent intent = new Intent();
            intent.putExtra("studyPlan", plan);
            DebugLog.info("studyPlan:" + plan.toString());
            setResult(100, intent);
            finish();
        }
    }

    /**
     * Finishes the screen and then clears the static reference.
     */
    public void close(){
        finish();
        activeInstance = null;
    }

}
