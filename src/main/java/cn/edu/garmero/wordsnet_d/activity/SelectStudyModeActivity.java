/*
 * Shows the chosen book's name and word count and offers two study modes, each leading to a
 * StudyPlan. onCreate reads bookIndex, bookClass, bookType and startMode from the intent and
 * builds the title. selectPlan then either opens SettingPlanActivity (startMode 0) or returns the
 * plan with result code 100 and finishes. SelectBookActivity forwards that result to its own
 * caller.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SettingPlanActivity;
import cn.edu.garmero.wordsnet_d.util.Logger;

public class SelectStudyModeActivity extends WordBaseActivity {
    public static SelectStudyModeActivity instance = null;
    private TextView titleView;
    private LinearLayout firstModeLayout;
    private LinearLayout secondModeLayout;
    private WordDao wordDb;

    int bookIndex, wordCount, bookType;
    private int startMode;
    private String bookClass;

    /**
     * No startMode extra is set, so it defaults to 0 and selectPlan opens SettingPlanActivity
     * instead of returning a result.
     */
    public static void start(Context context,int bookIndex,String bookName,int bookType){
        Intent intent = new Intent(context, SelectStudyModeActivity.class);
        intent.putExtra("bookIndex", bookIndex);
        intent.putExtra("bookClass", bookName);
        intent.putExtra("bookType", bookType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_study_mode);
        instance = this;
        initViews();
        initData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.book_info_tv);
        firstModeLayout = (LinearLayout) findViewById(R.id.first_mode_layout);
        secondModeLayout = (LinearLayout) findViewById(R.id.second_mode_layout);
    }

    private void initData() {
        wordDb = WordDao.getInstance();
        // -1 when the extra is missing. It is still passed to getWordCountByBookIndex and getBookName.
        bookIndex = getIntent().getIntExtra("bookIndex", -1);
        bookClass = getIntent().getStringExtra("bookClass");
        bookType = getIntent().getIntExtra("bookType", 1);
        startMode = getIntent().getIntExtra("startMode",0);
        wordCount = wordDb.getWordCountByBookIndex(bookIndex);

        setTitleBarStyle(1);
        setTitleText("安排学习计划");
        StringBuilder nameBuilder = new StringBuilder();
        // A non-empty class gives "高中 - name(n词)"; a null or empty class leaves just "name(n词)".
        if (bookClass!= null && bookClass.length() > 0) {
            nameBuilder.append(bookClass).append(" - ");
        }
        nameBuilder.append(wordDb.getBookName(bookIndex))
                    .append("(").append(wordCount).append("词)");
        titleView.setText(nameBuilder.toString());

        firstModeLayout.setOnClickListener(new FirstModeClickListener(this));
        secondModeLayout.setOnClickListener(new SecondModeClickListener(this));
    }

    /**
     * Mode 0 hands the plan on to SettingPlanActivity and stays open. Any other mode returns the
     * plan under result code 100, which SelectBookActivity checks with request code 10, and then
     * finishes.
     */
    public void selectPlan(StudyPlan studyPlan){
        if(startMode == 0){
            Intent intent = new Intent(this, SettingPlanActivity.class);
            intent.putExtra("startMode", 0);
            intent.putExtra("studyPlan", studyPlan);
            startActivity(intent);
        }else{
            Intent data = new Intent();
            data.putExtra("studyPlan",studyPlan);
            Logger.log("studyPlan:"+studyPlan.toString());
            setResult(100,data);
            finish();
        }
    }

    /**
     * Clears the static reference set in onCreate.
     */
    public void goBack() {
        finish();
        instance = null;
    }

}
