/*
 * The "加量学习" (extra study) screen, offering four actions: consolidate recently studied unfamiliar
 * words, continue due reviews, add new words, or test today's new words. One shared listener
 * dispatches by view identity. updateCounts runs on create (through refresh) and on each resume,
 * filling counts from UserInfoDao and ExamRecordManager and showing either the add-words row or
 * the continue-review row. Adding words either warns about leftover new words or opens a wheel
 * dialog to pick a count. In both cases the progress is reset, ExamRunActivity starts with
 * argument 0, and this screen finishes.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.db.ExamRecordManager;
import cn.edu.garmero.wordsnet_d.db.UserInfoDao;
import cn.edu.garmero.wordsnet_d.listener.WheelViewListener;
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.ui.activity.exam.ExamReviewActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.exam.TestActivity;
import cn.edu.garmero.wordsnet_d.ui.view.MyWheelView;
import cn.edu.garmero.wordsnet_d.util.ClickUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReviewActivity extends BaseActivity2 {
    private LinearLayout unfamiliarWordLayout;
    private LinearLayout addWordLayout;
    private LinearLayout reviewWordLayout;
    private LinearLayout testLayout;
    private TextView unfamiliarWordTv;
    private TextView reviewWordTv;

    //启动测试按钮
    private TextView testButtonTv;

    /**
     * Views are compared by identity with the fields assigned in initViews. refresh attaches this
     * listener to all five clickable views.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == unfamiliarWordLayout) {
                // With zero recent unfamiliar words a toast replaces the review screen.
                if (UserInfoDao.getInstance(ReviewActivity.this).getRecentUnfamiliarCount() == 0) {
                    Toast.makeText(ReviewActivity.this, "没有最近学过的单词需要复习", Toast.LENGTH_SHORT).show();
                } else {
                    ExamReviewActivity.start(ReviewActivity.this, 10);
                }
            } else if (v == addWordLayout) {
                //  若有遗留新词
                int leftNewWords = UserInfoDao.getInstance(ReviewActivity.this).getLeftNewWordsCount(10);
                // Leftover new words take priority: the user is offered those before choosing an
                // added count.
                if (leftNewWords > 0) {
                    showNewWordsWarning(leftNewWords);
                } else {
                    showNewWordsNumDialog();
                }
            } else if (v == reviewWordLayout) {
                // The continue-review path starts ExamRunActivity with 1, whereas both new-word
                // paths pass 0.
                ExamRunActivity.Companion.start(ReviewActivity.this, 1);
            } else if (v == reviewWordTv) {
                showRegularDialog();
            } else if (v == testLayout) {
                startActivity(new Intent(ReviewActivity.this, TestActivity.class));
                // Records an analytics event for the test click.
                MobclickAgent.onEvent(ZMApplication.appContext, "【加量学习】点击【开始测试】");

            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, ReviewActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While this screen is in front, the hardware volume keys adjust STREAM_MUSIC.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setTitleText("加量学习");
        setContentView(R.layout.activity_review);
        initViews();
        // refresh wires the listeners and touch feedback, then fills the counts.
        refresh();
    }

    private void initViews() {
        unfamiliarWordLayout = (LinearLayout) findViewById(R.id.review_unfmailar_word_layout);
        addWordLayout = (LinearLayout) findViewById(R.id.add_word_layout);
        reviewWordLayout = (LinearLayout) findViewById(R.id.review_word_layout);
        testLayout = (LinearLayout) findViewById(R.id.test_layout);
        unfamiliarWordTv = (TextView) findViewById(R.id.review_unfmailar_word_tv);
        reviewWordTv = (TextView) findViewById(R.id.review_word_tv);
        testButtonTv = (TextView) findViewById(R.id.test_button_tv);
    }

    public void refresh() {
        ClickUtils.setClickListenerAll(clickListener, unfamiliarWordLayout, addWordLayout, reviewWordLayout, testLayout, reviewWordTv);
        ClickUtils.applyTouchFeedbackAll(unfamiliarWordLayout, addWordLayout, reviewWordLayout, testLayout, reviewWordTv);
        updateCounts();
    }

    void updateCounts() {
        //读取最近学过的单词数量
        unfamiliarWordTv.setText("巩固最近学过的" + UserInfoDao.getInstance(this).getRecentUnfamiliarCount() + "个生词");
        // A review count of zero shows the add-words row; any other count shows the
        // continue-review row with the number.
        int count = UserInfoDao.getInstance(this).getReviewCount(10);
        if (count == 0) {
            addWordLayout.setVisibility(View.VISIBLE);
            reviewWordLayout.setVisibility(View.GONE);
        } else {
            addWordLayout.setVisibility(View.GONE);
            reviewWordLayout.setVisibility(View.VISIBLE);
            reviewWordTv.setText("继续复习" + count + "个单词");
        }
        //测试内容更新
        if (ExamRecordManager.getInstance().getTodayTestScore() != -1) {
            testButtonTv.setText("已完成今天的测试");
        } else {
            int newCount = UserInfoDao.getInstance(ReviewActivity.this).getTodayNewCount();
            if (newCount > 0) {
                testButtonTv.setText("测试今天新学的" + newCount + "个生词");
            } else {
                testButtonTv.setText("现在还没有可以测试的生词");
                // Disabling and dimming testLayout stops clicks when there are no new words to
                // test.
                testLayout.setEnabled(false);
                testLayout.setClickable(false);
                testLayout.setAlpha(0.6f);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        updateCounts();
    }

    //加量学习的单词数量
    int newWordsNum = 0;

    private void showNewWordsNumDialog() {
        View customView = LayoutInflater.from(this).inflate(R.layout.view_set_new_words_num, null);
        MyWheelView wheelView = customView.findViewById(R.id.setnewwordsnum_wheelview);
        final TextView numTv = customView.findViewById(R.id.setnewwordsnum_tv);
        // The candidate counts are ascending, so the loop below keeps the prefix up to the
        // unlearned count.
        final int[] numbers = new int[]{1, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 70, 80, 90, 100, 125, 150, 175, 200, 225, 250, 275, 300, 325, 350, 375, 400, 450, 500, 550, 600};
        List<String> list = new ArrayList<>();
        // With no unlearned words the dialog is not shown, only a toast.
        int until = UserInfoDao.getInstance(this).getUnlearnedCount();
        int init = 1;
        if (until == 0) {
            Toast.makeText(this, "已完成当前词汇书的学习", Toast.LENGTH_SHORT).show();
        } else {
            int dailyNew = UserPreferences.getTodayShouldNewWordCount();
            // init becomes the last index whose value does not exceed today's new-plus-review
            // quota. For example, with 120 unlearned words and a quota of 22, the list runs from 1
            // to 100, and init is 4, giving a count of 20.
            int leastNum = dailyNew + UserPreferences.getTodayShouldReviewWordCount();
            for (int i = 0; i < numbers.length && numbers[i] <= until; i++) {
                list.add(numbers[i] + "");
                if (numbers[i] <= leastNum) {
                    init = i;
                }
            }
            wheelView.setOffset(1);
            wheelView.setItems(list);
            wheelView.setSeletion(init); //默认的初始位置
            newWordsNum = numbers[init];
            numTv.setText("加量学习" + newWordsNum + "个单词");

            wheelView.setOnWheelViewListener(new WheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    // The wheel items are the same prefix of numbers in the same order, so the
                    // wheel index maps directly into the array.
                    newWordsNum = numbers[selectedIndex];
                    numTv.setText("加量学习" + newWordsNum + "个单词");
                }
            });
            new AlertDialog.Builder(this)
                    .setTitle("选择加量学习词量")
                    .setView(customView)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The same progress reset and mode-0 launch as the warning dialog's
                            // confirm. This path first distributes the chosen count through
                            // StudyPushManager.
                            UserPreferences.setProgress(-1.0f);
                            StudyPushManager.INSTANCE.distributeStudyCount(newWordsNum);
                            ExamRunActivity.Companion.start(ReviewActivity.this, 0);
                            // Finishing removes this screen, so going back from the study run
                            // skips it.
                            ReviewActivity.this.finish();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        }
    }

    private void showRegularDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_normal, null);
        TextView dialogTv = (TextView) view.findViewById(R.id.dialog_content);
        dialogTv.setText(getResources().getString(R.string.review_regular));
        final TextView okButton = (TextView) view.findViewById(R.id.got_it);
        okButton.setVisibility(View.VISIBLE);
        // The two-button row is hidden so the dialog shows only the single "got it" button.
        view.findViewById(R.id.two_btn_layout).setVisibility(View.GONE);
        final CenteredDialog dialog = new CenteredDialog(this, view, R.style.mydialog, false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Tapping outside or pressing the button both cancel the dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showNewWordsWarning(int leftNewWords) {
        View view = LayoutInflater.from(ReviewActivity.this).inflate(R.layout.dialog_normal,null);
        TextView tv = view.findViewById(R.id.dialog_content);
        TextView okButton = view.findViewById(R.id.dialog_btn_ok);
        TextView cancelButton = view.findViewById(R.id.dialog_btn_cancel);
        tv.setText("你有" + leftNewWords + "个新单词因繁忙模式未完成学习\n\n是否开始学习？");
        okButton.setText("确认");
        cancelButton.setText("取消");
        final CenteredDialog dialog = new CenteredDialog(ReviewActivity.this, view, R.style.mydialog,false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The listeners are attached after show; the dialog is dismissed on both buttons.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the progress and starts the new-word run without distributing a new
                // count, so the leftover words are studied.
                UserPreferences.setProgress(-1.0f);
                ExamRunActivity.Companion.start(ReviewActivity.this, 0);
                dialog.dismiss();
                ReviewActivity.this.finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
