/*
 * Runs a drill over already-known words: ConsolidateManager hands out items one at a time, each
 * item is shown in a word-question fragment or a choice fragment, and those fragments report back
 * through the ExamCallback methods, above all onAnswer, which records the result and loads the
 * next item. The stage of each new item comes from the manager's done count. When it differs from
 * the stored stage, stageFlipper switches to a message page whose button resumes the same item.
 * Four progress bars split the done count across the four stage totals. A dialog may pick the exam
 * mode on first use, and a popup offers handwriting practice with audio playback.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.data.data_word.ExamQuestion;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.AnswerResult;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.ConsolidateManager;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.ConsolidateStage;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.ExamCallback;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.ExamItem;
import cn.edu.garmero.wordsnet_d.fragments.fragments_consolidate.ExamRunMode2ForConsolidateFragment;
import cn.edu.garmero.wordsnet_d.fragments.fragments_consolidate.ExamRunMode34ForConsolidateFragment;
import cn.edu.garmero.wordsnet_d.helper.AudioFileHelper;
import cn.edu.garmero.wordsnet_d.helper.SettingsHelper;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;
import cn.edu.garmero.wordsnet_d.view.CustomDialog;
import cn.edu.garmero.wordsnet_d.view.WriteView;
import cn.edu.garmero.wordsnet_d.wordmark;

/**
 * 巩固熟词Activity
 */
public class ExamConsolidateActivity extends WordBaseActivity implements ExamCallback{

    Context context;
    ConsolidateManager manager;
    /**
     * Stage of the item last shown; showItem compares it with the stage derived from the manager's
     * done count to detect a stage change.
     */
    public ConsolidateStage stage;
    /**
     * Item on screen; onAnswer and the write popup's listeners read it at the time of use, and it
     * is null once the manager runs out.
     */
    ExamItem currentItem;
    /** 复习模式 */
    public ReviewMode mode = ReviewMode.FAMILIAR;

    /** 考试模式 */
    private ExamMode examMode;

    /**
     * Starts this activity from any Context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ExamConsolidateActivity.class));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // setContentView must come before initViews because every findViewById there needs the
        // inflated layout, and initViews must come before initData because initData writes to
        // those views.
        super.onCreate(savedInstanceState);
        // Makes the volume keys control the music stream that word audio plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setTitleBarMode(1);
        setTitleText("巩固熟词");
        setContentView(2130903054);
        initViews();
        initData();
    }

    private void initViews(){
        stageOneProgress = (ProgressBar)findViewById(R.id.progress_today);
        stageTwoProgress = (ProgressBar)findViewById(R.id.progress_3_day);
        stageThreeProgress = (ProgressBar)findViewById(R.id.progress_7_day);
        stageFourProgress = (ProgressBar)findViewById(R.id.progress_more);
        stageOneText = (TextView)findViewById(R.id.num_today);
        stageTwoText = (TextView)findViewById(R.id.num_3_day);
        stageThreeText = (TextView)findViewById(R.id.num_7_day);
        stageFourText = (TextView)findViewById(R.id.num_more);
        contentFlipper = (ViewFlipper)findViewById(R.id.all_fragment);
        stageFlipper = (ViewFlipper)findViewById(R.id.consolidate_flipper);
        messageText = (TextView)findViewById(R.id.message_text);
        subMessageText = (TextView)findViewById(R.id.sub_message_text);
        actionButton = (Button)findViewById(R.id.btn_action);
        statusImage = (ImageView)findViewById(R.id.status_image);
        // The title bar's right button opens the dialog that explains the progress bars.
        setRightButton("", 2130837626, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showProgressHint();
            }
        });
    }

    private void initData(){
        context = this;
        // Uses the stored exam mode; an unset value (-1) falls through to the default in
        // selectMode, so a mode exists before the mode dialog is answered.
        selectMode(SettingsHelper.getExamMode(context));
        // Child 0 of stageFlipper is the exam content; the message pages are children 1 and 2.
        stageFlipper.setDisplayedChild(0);
        manager = new ConsolidateManager(context);
        // The dialog is shown only when no mode is stored and does not block, so the first item
        // below is loaded with the default mode and a choice made in the dialog applies from the
        // next item.
        showModeDialog();
        if(manager.hasWords) {
            // Sets the starting stage from the current done count so the first showItem call does
            // not report a stage as finished.
            stage = manager.getStage(manager.getDoneCount());
            loadNextItem();
        } else {
            showNoWordsTip();
        }
    }

    /**
     * Maps the stored setting to a mode: 0 gives multiple choice, 1 gives classical, and any other
     * value, such as -1, gives multiple choice; the result is both stored in examMode and
     * returned.
     */
    private ExamMode selectMode(int mode) {
        switch (mode) {
            case 0:
                examMode = ExamMode.multipleChooseMode;
                break;
            case 1:
                examMode = ExamMode.classicalMode;
                break;
            default:
                examMode = ExamMode.multipleChooseMode;
        }
        return examMode;
    }

    private void loadNextItem(){
        // A null item means nothing is left, which showItem turns into the all-finished page.
        currentItem = manager.nextItem();
        showItem(currentItem);
    }

    private void showItem(ExamItem item){
        if(null != item){
            // The stage is recomputed per item; if it moved on, the congratulation page covers the
            // content while the fragment below is still prepared.
            ConsolidateStage newStage = manager.getStage(manager.getDoneCount());
            if(newStage!=stage){
                showStageFinished(newStage);
            }
            ExamQuestion question = item.getQuestion();
            // The word fragment needs a question and a non-classical mode; otherwise the choice
            // fragment is used, and it only needs the item's word.
            if(null != question && examMode != ExamMode.classicalMode)
                showWordFragment(question);
            else
                showChoiceFragment();
        } else {
            showAllFinished();
        }
    }

    private void showWordFragment(ExamQuestion question){
        // The fragment is created and added once; later items reuse it through setQuestion, so it
        // is never added twice to its container.
        if (wordFragment == null) {
            wordFragment = new ExamRunMode34ForConsolidateFragment(question, this);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment34, wordFragment);
            ft.commit();
        } else {
            Log.i("word",question.getWord());
            wordFragment.setQuestion(question);
        }
        // Child 0 of contentFlipper holds the word-question fragment.
        contentFlipper.setDisplayedChild(0);
    }

    private void showChoiceFragment(){
        if (choiceFragment == null) {
            // As with the word fragment, this one is built once and then fed each new word through
            // setWord.
            choiceFragment = new ExamRunMode2ForConsolidateFragment(currentItem.getWord(), this);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment2, choiceFragment);
            ft.commit();
        } else {
            choiceFragment.setWord(currentItem.getWord());
        }
        // Child 1 of contentFlipper holds the choice fragment.
        contentFlipper.setDisplayedChild(1);
    }

    private void showStageFinished(ConsolidateStage newStage){
        // The message names the stage just left (the old stage), not the new one. For stage values
        // other than these three no page is shown and stage keeps its old value.
        switch(stage){
            case TODAY:
                messageText.setText("恭喜你，完成了第一阶段的巩固任务");
                showNextStage(newStage);
                break;
            case IN_3_DAYS:
                messageText.setText("恭喜你，完成了第二阶段的巩固任务");
                showNextStage(newStage);
                break;
            case IN_7_DAYS:
                messageText.setText("恭喜你，完成了第三阶段的巩固任务");
                showNextStage(newStage);
                break;
        }
    }

    private void showNextStage(final ConsolidateStage nextStage){
        // Storing the new stage first means the button's call to showItem finds no change and
        // shows the item instead of this page again.
        stage = nextStage;
        stageFlipper.setDisplayedChild(1);
        subMessageText.setVisibility(View.INVISIBLE);
        statusImage.setImageResource(2130837645);
        // The button flips back to the exam content and shows the same current item again, since
        // no answer was given in between.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stageFlipper.setDisplayedChild(0);
                showItem(currentItem);
            }
        });
    }

    private ProgressBar stageOneProgress;
    private ProgressBar stageTwoProgress;
    private ProgressBar stageThreeProgress;
    private ProgressBar stageFourProgress;
    private TextView stageOneText;
    private TextView stageTwoText;
    private TextView stageThreeText;
    private TextView stageFourText;

    /**根据stage设置进度条的不同显示*/
    private void updateProgress(int oneTatal, int twoTotal, int threeTotal, int fourTotal, int alreadyDone){
        // Cascades through cumulative totals: the first stage whose running sum is above
        // alreadyDone and whose own total is nonzero gets a partial bar, earlier stages are shown
        // full and later ones empty. Example: totals 10, 5, 0, 8 with 12 done gives stage two
        // (12-10)/5 = 40% and "2/5". With 17 done, stage three is skipped because its total is
        // zero, and stage four gets (17-15)/8 = 25%.
        if(alreadyDone<oneTatal && oneTatal!=0){
            stageOneProgress.setProgress((int)(alreadyDone * 1.0 / oneTatal * 100));
            stageTwoProgress.setProgress(0);
            stageThreeProgress.setProgress(0);
            stageFourProgress.setProgress(0);
            stageOneText.setText(alreadyDone+"/"+oneTatal);
            stageTwoText.setText("0/"+twoTotal);
            stageThreeText.setText("0/"+threeTotal);
            stageFourText.setText("0/"+fourTotal);
        } else if(alreadyDone<(oneTatal+twoTotal) && twoTotal!=0) {
            stageOneProgress.setProgress(100);
            stageTwoProgress.setProgress((int)((alreadyDone-oneTatal) * 1.0 / twoTotal * 100));
            stageThreeProgress.setProgress(0);
            stageFourProgress.setProgress(0);
            stageOneText.setText(oneTatal+"/"+oneTatal);
            stageTwoText.setText((alreadyDone-oneTatal)+"/"+twoTotal);
            stageThreeText.setText("0/"+threeTotal);
            stageFourText.setText("0/"+fourTotal);
        } else if(alreadyDone<(oneTatal+twoTotal+threeTotal) && threeTotal!=0) {
            stageOneProgress.setProgress(100);
            stageTwoProgress.setProgress(100);
            stageThreeProgress.setProgress((int)((alreadyDone-oneTatal-twoTotal) * 1.0 / threeTotal * 100));
            stageFourProgress.setProgress(0);
            stageOneText.setText(oneTatal+"/"+oneTatal);
            stageTwoText.setText(twoTotal+"/"+twoTotal);
            stageThreeText.setText((alreadyDone-oneTatal-twoTotal)+"/"+threeTotal);
            stageFourText.setText("0/"+fourTotal);
        } else if(fourTotal != 0 || (oneTatal+twoTotal+threeTotal) != 0){
            stageOneProgress.setProgress(100);
            stageTwoProgress.setProgress(100);
            stageThreeProgress.setProgress(100);
            // With no stage-four words the bar is shown full instead of dividing by zero.
            stageFourProgress.setProgress(fourTotal == 0 ? 100 : (int)((alreadyDone-oneTatal-twoTotal-threeTotal) * 1.0 / fourTotal * 100));
            stageOneText.setText(oneTatal+"/"+oneTatal);
            stageTwoText.setText(twoTotal+"/"+twoTotal);
            stageThreeText.setText(threeTotal+"/"+threeTotal);
            stageFourText.setText((alreadyDone-oneTatal-twoTotal-threeTotal)+"/"+fourTotal);
        } else {
            // Every total is zero, so all bars are empty and each label shows a plain "0".
            stageOneProgress.setProgress(0);
            stageTwoProgress.setProgress(0);
            stageThreeProgress.setProgress(0);
            stageFourProgress.setProgress(0);
            stageOneText.setText("0");
            stageTwoText.setText("0");
            stageThreeText.setText("0");
            stageFourText.setText("0");
        }
    }

    /**
     * Does nothing until initData has created the manager; it feeds the four stage totals and the
     * done count into updateProgress.
     */
    public void refreshProgress(){
        if (manager != null) {
            updateProgress(manager.getTodayCount(), manager.getIn3DaysCount(), manager.getIn7DaysCount(), manager.getOtherCount(), manager.getDoneCount());
        }
    }

    /**
     * 显示进度条说明对话框
     */
    final void showProgressHint() {
        // Reuses a generic dialog layout: the row of left and right buttons is hidden, and only
        // the single OK button is shown, which dismisses the dialog.
        View container = LayoutInflater.from(this).inflate(2130903171, null);
        TextView contentTextView = (TextView) container.findViewById(R.id.dialog_dp_message);
        LinearLayout leftRight = (LinearLayout) container.findViewById(R.id.ll_left_right);
        leftRight.setVisibility(View.GONE);
        contentTextView.setText("页面底部的进度条表示了熟词复习的紧迫程度：\n  第一段：今天必须要巩固的熟词；\n  第二段：3天内须要巩固的熟词；\n  第三段：7天内须要巩固的熟词；\n  第四段：其余可巩固的熟词。\n\n您可以根据自己的需要来确定每天巩固的熟词量。“熟词”经过一定天数和次数的巩固后会自动转化为“太简单”。");
        Button rightButton = (Button) container.findViewById(R.id.dialog_dp_ok3);
        rightButton.setVisibility(View.VISIBLE);
        final CustomDialog dialog = new CustomDialog(this, container,
                2131492902, false);
        // Touching outside also closes the dialog, so the OK button is not the only way out.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void showAllDone() {
        TypedValue value = new TypedValue();
        // Page 2 of stageFlipper is the all-done page; the rest of the display is left to
        // showDoneState.
        getTheme().resolveAttribute(2130772060, value, true);
        stageFlipper.setDisplayedChild(2);
        showDoneState();
    }


    private ViewFlipper contentFlipper;
    private ExamRunMode34ForConsolidateFragment wordFragment;
    private ExamRunMode2ForConsolidateFragment choiceFragment;

    ViewFlipper stageFlipper;

    private TextView messageText;
    private TextView subMessageText;
    private ImageView statusImage;
    private Button actionButton;


    @Override
    public void showWritePopup() {
        if (writePopup == null) {
            View writeview = View.inflate(this, 2130903232, null);
            ImageView last = (ImageView) writeview.findViewById(R.id.zi_left);
            ImageView next = (ImageView) writeview.findViewById(R.id.zi_right);
            ImageView nextword = (ImageView) writeview.findViewById(R.id.iknow);
            writeIcon = (ImageView) writeview.findViewById(R.id.write_ic_iv);
            writeView = (WriteView) writeview.findViewById(R.id.write_view);
            writeView.closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    writePopup.dismiss();
                }
            });
            // The last button steps the writing view with switchCharacter(true), and the nextword
            // button below steps it with switchCharacter(false).
            last.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    writeView.switchCharacter(true);
                }
            });
            nextword.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    writeView.switchCharacter(false);
                }
            });
            // The next button and the write icon both play the word's audio, and only when an
            // audio file exists for it.
            next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (currentItem != null){
                        if (AudioFileHelper.hasAudio(context, currentItem.getWord())) {
                            wordmark.playAudio(AudioFileHelper.getAudioPath(context,
                                    currentItem.getWord()));
                        }
                    }
                }
            });
            writeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentItem != null){
                        if (AudioFileHelper.hasAudio(context, currentItem.getWord())) {
                            wordmark.playAudio(AudioFileHelper.getAudioPath(context,
                                    currentItem.getWord()));
                        }
                    }
                }
            });

            writePopup = new PopupWindow(writeview, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focus is set together with a background drawable so the popup takes key and touch
            // input and can be dismissed by touching outside it.
            writePopup.setFocusable(true);
            writePopup.setBackgroundDrawable(getResources().getDrawable(2130838102));
            // Clearing the strokes on dismiss keeps old writing from showing when the popup next
            // opens.
            writePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    writeView.reset();
                }
            });
        }
        // The icon is picked from two things: whether the theme is dark and whether the current
        // word has audio.
        if(null != writeIcon){
            if (ThemeUtil.isDarkTheme()) {
                if (AudioFileHelper.hasAudio(context, currentItem.getWord()))
                    writeIcon.setImageResource(2130838155);
                else
                    writeIcon.setImageResource(2130838154);
            } else {
                if (AudioFileHelper.hasAudio(context, currentItem.getWord()))
                    writeIcon.setImageResource(2130838156);
                else
                    writeIcon.setImageResource(2130838153);
            }
        }
        // The view is rebound to the current word and cleared on every opening, because the popup
        // is reused across items.
        writeView.setWord(currentItem.getWord());
        writeView.reset();
        // The writing view decides whether the popup is anchored at the top or in the centre.
        if (writeView.shouldShowAtTop())
            writePopup.showAtLocation(stageFlipper, Gravity.TOP, 0, 0);
        else
            writePopup.showAtLocation(stageFlipper, Gravity.CENTER, 0, 0);
    }

    ImageView writeIcon = null;
    WriteView writeView = null;
    PopupWindow writePopup;

    @Override
    public void onAnswer(AnswerResult result){
        // Answers that arrive when no item is current are ignored.
        if(currentItem != null){
            switch (result){
                case RIGHT:
                    manager.markRight(currentItem);
                    break;
                case WRONG:
                    manager.markWrong(currentItem);
                    break;
                case AGAIN:
                    manager.markAgain(currentItem);
                    break;
            }
            // A review mode set through setMode adds a second mark on top of the answer result;
            // FAMILIAR adds nothing.
            if (mode != ReviewMode.FAMILIAR) {
                switch (mode) {
                    case UN_FAMILIAR:
                        manager.markUnfamiliar(currentItem);
                        break;
                    case TOO_EASY:
                        manager.markTooEasy(currentItem);
                        break;
                }
            }
            // The mode override lasts for one answer only and is reset here, before the next item
            // loads.
            mode = ReviewMode.FAMILIAR;
            currentItem = null;
            loadNextItem();
        }
    }

    /**
     * The handler is not kept, so the fragments get nothing through it.
     */
    @Override
    public void onBindHandler(Handler handler){

    }

    private void showAllFinished(){
        // Shown when the manager has no next item; the button ends the activity.
        messageText.setText("恭喜你，完成了所有的熟词任务，\n明日再战吧！");

        statusImage.setImageResource(2130837645);
        subMessageText.setVisibility(View.INVISIBLE);
        stageFlipper.setDisplayedChild(1);
        actionButton.setText("完成");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Takes effect only on the next onAnswer call, which then resets mode to FAMILIAR.
     */
    public void setMode(ReviewMode mode) {
        this.mode = mode;
    }

    public void showNoWordsTip() {
        // Unlike the other message pages, this one shows the sub-message, and its button closes
        // the activity.
        messageText.setText("您好，您现在没有熟词需要复习哦~ ");
        subMessageText.setVisibility(View.VISIBLE);
        subMessageText.setText("     我们会根据您的学习进度智能安排需要复习的熟词。\n\n     有需要复习的熟词时，按钮的字体会变成黑色。 ");
        statusImage.setImageResource(2130837646);
        stageFlipper.setDisplayedChild(1);
        actionButton.setText("好的，我知道了");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void showModeDialog() {
        // The dialog appears only while no exam mode is stored. The first option is preselected,
        // and touching outside does not dismiss it, so OK must be pressed.
        if(-1 == SettingsHelper.getExamMode(context)){
            View container = LayoutInflater.from(this).inflate(2130903168,
                    null);
            final RadioButton examMode1 = (RadioButton)container.findViewById(R.id.exam_mode1);
            examMode1.setChecked(true);
            final RadioButton examMode2 = (RadioButton)container.findViewById(R.id.exam_mode2);
            final CheckBox checkBox = (CheckBox) container.findViewById(R.id.btn_setting_mode_default);
            checkBox.setChecked(false);
            Button okBtn = (Button) container.findViewById(R.id.btn_setting_mode_ok);
            final CustomDialog dialog = new CustomDialog(this, container, 2131492902, false);
            dialog.setCanceledOnTouchOutside(false);
            // ok button
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates examMode for the items that follow; the item already on screen keeps
                    // the fragment it was shown with.
                    if (examMode1.isChecked())
                        selectMode(0);
                    else if (examMode2.isChecked())
                        selectMode(1);
                    // The choice is saved only when the checkbox is ticked; otherwise the stored
                    // value stays -1 and the dialog returns on the next launch.
                    if (checkBox.isChecked()) {
                        SettingsHelper.setExamMode(context, examMode1.isChecked() ? 0 : 1);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
