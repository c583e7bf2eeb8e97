/*
 * Runs one multiple-choice question with three option rows during consolidation review.
 * renderQuestion resets the screen and loads the correct word from the database. It puts the
 * correct answer text in a random row and a generated wrong word in each other row, fills the word
 * and definition views, and builds a fresh popup for the more button. A click on a row colours it
 * green or red: a correct pick posts NextQuestionTask at once, while a wrong pick shows that
 * word's details and marks the question answered. The next button then reports AGAIN to
 * ExamConsolidateActivity if a wrong pick happened, otherwise RIGHT.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_consolidate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamConsolidateActivity;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.AnswerResult;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.option.OptionGenerator;
import cn.edu.garmero.wordsnet_d.data.data_word.ExamQuestion;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.fragments.DefinitionView;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;

public class ExamRunMode34ForConsolidateFragment extends Fragment implements View.OnClickListener {

    ExamQuestion question;
    ExamConsolidateActivity consolidateActivity;

    private LinearLayout wordContainer;
    private LinearLayout optionsContainer;
    private LinearLayout detailContainer;
    private LinearLayout detailPanel;
    private TextView moreButton;

    private Animation slideAnimation;
    private WordDatabase wordDao;
    private LayoutInflater inflater;
    private OptionGenerator optionGenerator;
    Handler uiHandler = new Handler();
    /**
     * Set only by a wrong pick and cleared by renderQuestion; it decides between AGAIN and RIGHT
     * when next is clicked.
     */
    private boolean answered;

    PopupWindow popupWindow;

    /**
     * Row index from 0 to 2 holding the right answer. optionRows, optionHints, optionTexts,
     * optionIcons and optionWords are parallel arrays indexed the same way.
     */
    int correctIndex;
     OneWord correctWord;
     Activity hostActivity;
     TextView questionView;
     TextView meaningView;
      Button showButton;
      Button nextButton;
      ViewFlipper flipper;
    /**
     * Row backgrounds by state, filled per theme in onCreateView: index 0 is the normal selector,
     * 1 the right-answer background and 2 the wrong-answer one.
     */
    private int[] imageResIds;
    private int textColorRes;
    private int highlightColorRes;
    private LinearLayout[] optionRows = new LinearLayout[3];
    private TextView[] optionHints = new TextView[3];
    TextView[] optionTexts = new TextView[3];
    private ImageView[] optionIcons = new ImageView[3];
    private OneWord[] optionWords = new OneWord[3];



    Handler delayedHandler = new AnswerDelayHandler(this);
    Runnable pendingRunnable = new RefreshTask(this);

    /**
     * question and consolidateActivity are only set here; the no-argument constructor leaves both
     * null, and onClick reports to consolidateActivity.
     */
    public ExamRunMode34ForConsolidateFragment(ExamQuestion question, ExamConsolidateActivity activity) {
        this.question = question;
        consolidateActivity = activity;
    }

    public ExamRunMode34ForConsolidateFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.module_exam_run_mode34, null);

        questionView = (TextView) view.findViewById(R.id.exam_run_mode34_question);
        meaningView = (TextView) view.findViewById(R.id.exam_run_mode34_question_meaning);
        wordContainer = (LinearLayout) view.findViewById(R.id.exam_run_mode34_word_container);
        optionsContainer = (LinearLayout) view.findViewById(R.id.exam_run_mode34_options_container);
        detailContainer = (LinearLayout) view.findViewById(R.id.exam_run_mode34_detail_container);
        detailPanel = (LinearLayout) view.findViewById(R.id.exam_run_mode34_detail_panel);
        showButton = (Button) view.findViewById(R.id.exam_run_mode34_show);
        nextButton = (Button) view.findViewById(R.id.exam_run_mode34_next);
        flipper = (ViewFlipper) view.findViewById(R.id.exam_run_flipper);

        optionRows[0] = (LinearLayout) view.findViewById(R.id.exam_run_mode34_row_1);
        optionRows[1] = (LinearLayout) view.findViewById(R.id.exam_run_mode34_row_2);
        optionRows[2] = (LinearLayout) view.findViewById(R.id.exam_run_mode34_row_3);

        optionHints[0] = (TextView) view.findViewById(R.id.exam_run_mode34_hint_1);
        optionHints[1] = (TextView) view.findViewById(R.id.exam_run_mode34_hint_2);
        optionHints[2] = (TextView) view.findViewById(R.id.exam_run_mode34_hint_3);

        optionTexts[0] = (TextView) view.findViewById(R.id.exam_run_mode34_text_1);
        optionTexts[1] = (TextView) view.findViewById(R.id.exam_run_mode34_text_2);
        optionTexts[2] = (TextView) view.findViewById(R.id.exam_run_mode34_text_3);

        optionIcons[0] = (ImageView) view.findViewById(R.id.exam_run_mode34_icon_1);
        optionIcons[1] = (ImageView) view.findViewById(R.id.exam_run_mode34_icon_2);
        optionIcons[2] = (ImageView) view.findViewById(R.id.exam_run_mode34_icon_3);

        moreButton = (TextView) view.findViewById(R.id.exam_run_mode34_more);
        // These helpers take hostActivity, which onAttach has already set because attach comes
        // before view creation in the fragment lifecycle.
        wordDao = WordDatabase.getInstance(hostActivity);
        this.inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        optionGenerator = new OptionGenerator(hostActivity);

        imageResIds = new int[3];
        // Night theme changes only the normal selector and the two text colours; the right and
        // wrong backgrounds are the same in both themes.
        if (ThemeUtil.isNightTheme()) {
            imageResIds[0] = R.drawable.bg_selector_mode34_n;
            imageResIds[1] = R.drawable.bg_exam_option_right;
            imageResIds[2] = R.drawable.bg_exam_option_wrong;
            textColorRes = R.color.color_option_n;
            highlightColorRes = R.color.color_answer_highlight_n;
        } else {
            imageResIds[0] = R.drawable.bg_selector_mode34;
            imageResIds[1] = R.drawable.bg_exam_option_right;
            imageResIds[2] = R.drawable.bg_exam_option_wrong;
            textColorRes = R.color.color_option;
            highlightColorRes = R.color.color_answer_highlight;
        }


        // A question passed to the constructor is rendered now that the views exist; setQuestion
        // renders later and needs onCreateView to have run.
        if (question != null) {
            renderQuestion();
        }
        return view;
    }

    public void setQuestion(ExamQuestion question) {
        this.question = question;
        renderQuestion();
    }

    private void renderQuestion() {
        // Reloaded for every question and played when a wrong pick opens the detail panel;
        // setDuration makes it run 400 ms.
        slideAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.push_bottom_in_exam);
        slideAnimation.setDuration(400);

        // get the correct word object
        correctWord = wordDao.getWord(question.getWordId());

        // Resets what the previous question left behind: hidden meaning, visible show button,
        // hidden next button and the first flipper child.
        meaningView.setVisibility(View.INVISIBLE);
        showButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        flipper.setDisplayedChild(0);

        // make sure detail panel is invisible at the beginning
        detailPanel.setVisibility(View.GONE);

        nextButton.setOnClickListener(this);
        showButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // enable the option rows and buttons
        for (int i = 0; i < optionTexts.length; i++) {
            // Each row gets back the normal background and text colour, undoing the green or red
            // of an earlier answer.
            optionRows[i].setBackgroundResource(imageResIds[0]);
            optionRows[i].setOnClickListener(this);

            optionTexts[i].setTextColor(getResources().getColor(textColorRes));
            optionHints[i].setTextColor(getResources().getColor(textColorRes));
        }

        // make sure answered is false
        answered = false;

        // get question text
        String questionText = optionGenerator.getQuestionText(question);
        questionView.setText(questionText);
        meaningView.setText(question.getMeaning());

        // random correct answer index
        correctIndex = randomIndex(3);

        // determine options
        for (int i = 0; i < 3; i++) {
            // The correct row shows the generator's answer text for the question, while every
            // other row shows the lemma of a wrong word from the generator. All three words are
            // kept in optionWords for the definitions and the detail panel.
            String text;
            if (i == correctIndex) {
                // correct option
                optionWords[i] = correctWord;
                text = optionGenerator.getAnswerText(question);
            } else {
                // wrong option
                optionWords[i] = optionGenerator.getWrongWord(question);
                text = optionWords[i].getLemma();
            }
            optionTexts[i].setText(text);
            optionTexts[i].setEnabled(true);

            // make sure all icons are gone
            optionIcons[i].setBackgroundDrawable(null);
        }

        // renderOptions relies on correctWord, optionWords and correctIndex filled above.
        renderOptions();
        setupPopup();
    }

    //添加弹窗消息
    private void setupPopup() {
        // A new popup is built for every question; its two actions get listeners holding this
        // fragment and both action views.
        LayoutInflater layoutInflater = (LayoutInflater) hostActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View pView = layoutInflater.inflate(R.layout.dialog_word_action, null);
        popupWindow = new PopupWindow(pView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Fully transparent, so only the inflated layout is visible.
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.update();
        pView.setFocusableInTouchMode(true);
        popupWindow.setAnimationStyle(R.style.Widget_PopupMenu_Mode34);

        TextView firstOption = (TextView) pView.findViewById(R.id.dialog_word_action_mark_forget);
        TextView secondOption = (TextView) pView.findViewById(R.id.dialog_word_action_mark_remember);

        firstOption.setOnClickListener(new PopupFirstOptionListener(this, firstOption, secondOption));
        secondOption.setOnClickListener(new PopupSecondOptionListener(this, secondOption, firstOption));
    }


    private static int randomIndex(int optionNum) {
        // Math.random returns a value in [0, 1), so the result lies between 0 and optionNum - 1;
        // with 3 options a draw of 0.7 gives (int) 2.1 = 2.
        return (int) (Math.random() * optionNum);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    private void renderOptions() {
        // Cleared first so that rendering a new question does not stack a second word view;
        // fillOptionDefinitions receives all three words and the correct index.
        wordContainer.removeAllViews();
        View view = DefinitionView.createWordView(inflater, correctWord, hostActivity);
        wordContainer.addView(view);
        DefinitionView.fillOptionDefinitions(inflater, hostActivity, optionsContainer, optionWords, correctIndex);
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            if (answered) {
                // A wrong pick earlier in this question reports AGAIN even if the right row was
                // chosen afterwards; with no wrong pick it reports RIGHT.
                consolidateActivity.onAnswer(AnswerResult.AGAIN);
            } else {
                consolidateActivity.onAnswer(AnswerResult.RIGHT);
            }
        } else if (v == showButton) {
            meaningView.setVisibility(View.VISIBLE);
            showButton.setVisibility(View.INVISIBLE);
        } else if (v == optionRows[0] || v == optionRows[1] || v == optionRows[2]) {
            // A option chosen

            // check if correct
            for (int i = 0; i < optionTexts.length; i++) {
                // Only the clicked row changes and the loop stops at it; other rows keep their
                // look, so several wrong picks each stay marked red.
                if (v == optionRows[i]) {
                    if (i == correctIndex) {
                        // Right answer
                        detailPanel.setVisibility(View.GONE);
                        optionIcons[i].setBackgroundResource(R.drawable.icon_exam_option_right);
                        optionRows[i].setBackgroundResource(imageResIds[1]);
                        optionTexts[i].setTextColor(getResources()
                                .getColor(R.color.color_answer_green));
                        optionHints[i].setTextColor(getResources().getColor(R.color.color_answer_green));
                    } else {
                        // Wrong answer
                        optionIcons[i].setBackgroundResource(R.drawable.icon_exam_option_wrong);
                        optionRows[i].setBackgroundResource(imageResIds[2]);
                        optionTexts[i].setTextColor(Color.parseColor("#ff3737"));
                        optionHints[i].setTextColor(Color.parseColor("#ff3737"));
                        // show details
                        detailContainer.removeAllViews();
                        // The detail panel shows the wrongly picked word, with 10 dp padding on
                        // the left, right and bottom and none on top, and slides in with the
                        // loaded animation.
                        View view = DefinitionView.createWordView(inflater, optionWords[i], hostActivity);
                        detailContainer.addView(view);
                        int padding = ScreenUtil.dpToPx(hostActivity, 10);
                        detailContainer.setPadding(padding, 0, padding, padding);
                        detailPanel.startAnimation(slideAnimation);
                        detailPanel.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
            // A correct pick queues NextQuestionTask on the main thread with no delay, so it runs
            // after this click returns; a wrong pick only sets answered.
            if (v == optionRows[correctIndex]) {
                uiHandler.postDelayed(new NextQuestionTask(this), 0);
            } else {
                answered = true;
            }
        } else if (v == moreButton) {
            View contentView = popupWindow.getContentView();
            // measure(0, 0) passes unspecified specs, so the content reports its natural size
            // before the popup is shown.
            contentView.measure(0, 0);
            // Places the popup just left of the button and centred on it vertically. For example,
            // a 40 px tall button and 100 x 60 px content give x = -100 and y = -20 - 30 = -50.
            popupWindow.showAsDropDown(moreButton, -contentView.getMeasuredWidth(),
                    -moreButton.getHeight() / 2 - contentView.getMeasuredHeight() / 2);
        }
    }
}
