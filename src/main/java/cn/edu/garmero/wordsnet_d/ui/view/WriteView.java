/*
 * Quizzes the user on a WordBean in one of two modes, picked by refreshMode from the word's
 * meaning count. A word with at most one meaning is spelled letter by letter in EditText boxes,
 * which are checked against the lemma once the last box is filled. Any other word is answered by
 * clicking option buttons that fill the meaning blanks in order. Both paths share the blank
 * container, hint text and result icon, and call saveProgress on success. onFinishInflate must
 * bind the child views before setWord is called, and setWord must come before advance or
 * getSpelling.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.util.PlayerManager;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WriteView extends LinearLayout {
    private TextView headerText;
    private TextView hintText;
    private WordBean word;
    /**
     * Holds one box per lemma letter and is rebuilt by buildLetterBoxes; only the box at
     * currentBox is made focusable.
     */
    EditText[] letterBoxes;
    private FlowLayout blankContainer;
    private FlowLayout optionContainer;
    /**
     * Holds the option last marked red by a wrong pick; the next click restores its normal style.
     */
    TextView selectedButton;
    public ImageView resultIcon;
    /**
     * Index of the letter box that takes the next key; it moves forward on input and back on
     * delete.
     */
    int currentBox = 0;
    /**
     * Number of meaning blanks filled so far, which is also the index into answerParts that the
     * next correct pick must match.
     */
    private int filledCount;
    private String[] answerParts;
    private final Context context;
    private int boxBackground;
    private int letterColor;
    private final int padding;
    private TextView extraView;


    public WriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        padding = DensityUtil.dip2px(10);
    }

    /**
     * Restores the theme letter color on every box, used after a retry clears the red and green
     * marks.
     */
    private void applyLetterColor() {
        for (int i = 0; i < letterBoxes.length; i++) {
            letterBoxes[i].setTextColor(getResources().getColor(letterColor));
        }
    }

    private void checkAnswer() {
        String spelling = word.getLemma();
        boolean allCorrect = true;

        // Compares box i with lemma character i, ignoring case, so "Cat" typed as "cAt" counts as
        // correct; an empty box is skipped and does not count as wrong, and every box is made
        // non-focusable.
        for (int i = 0; i < letterBoxes.length; i++) {
            letterBoxes[i].setFocusable(false);
            String inputChar = letterBoxes[i].getText().toString();

            if (inputChar.length() > 0) {
                char userLetter = inputChar.charAt(0);
                char targetLetter = spelling.charAt(i);

                if (Character.toLowerCase(targetLetter) != Character.toLowerCase(userLetter)) {
                    allCorrect = false;
                    letterBoxes[i].setTextColor(getResources().getColor(R.color.button_false));
                    resultIcon.setImageResource(R.drawable.icon_full_false_bg);
                    resultIcon.setClickable(false);
                    resultIcon.setVisibility(VISIBLE);
                } else {
                    letterBoxes[i].setTextColor(getResources().getColor(R.color.color_button_clickable));
                }
            }
        }

        // Only a fully matching spelling shows the true icon and plays the word.
        if (allCorrect) {
            resultIcon.setImageResource(R.drawable.icon_full_true_bg);
            resultIcon.setVisibility(VISIBLE);
            saveProgress();
        }

        // The phonetic is shown whether or not the spelling matched.
        hintText.setVisibility(VISIBLE);
        hintText.setText(word.getPhonetic());
    }

    private void showCompletion() {

        // Does nothing until every answer part has been placed.
        if (filledCount >= answerParts.length) {
            hintText.setVisibility(VISIBLE);
            optionContainer.setVisibility(INVISIBLE);
            hintText.setText(word.getPhonetic());
            resultIcon.setImageResource(R.drawable.icon_full_true_bg);
            resultIcon.setClickable(true);
            resultIcon.setVisibility(VISIBLE);

            for (int i = 0; i < blankContainer.getChildCount(); i++) {
                // Even-indexed blanks get the title color and odd-indexed ones the border color,
                // so with three answers the first and third look alike.
                int colorId = (i % 2 == 0) ? R.color.color_study_textview_title : R.color.option_border;
                TextView textView = (TextView) blankContainer.getChildAt(i);
                textView.setTextColor(getResources().getColor(colorId));
                textView.setBackgroundColor(Color.TRANSPARENT);
            }
            saveProgress();
        }
    }

    private void buildOptionButtons() {
        // An empty lemma leaves the previous quiz views in place.
        if (TextUtils.isEmpty(word.getLemma())) {
            return;
        }

        blankContainer.removeAllViews();
        optionContainer.removeAllViews();

        hintText.setVisibility(INVISIBLE);
        resultIcon.setVisibility(GONE);
        // Resets pick progress, so the first correct click fills blank 0.
        filledCount = 0;
        selectedButton = null;

        answerParts = word.getMeanings();
        List<String> shortMeanings = word.getShortMeanings();
        
        // Prepare options
        String[] otherOptions = new String[shortMeanings.size()];
        for (int i = 0; i < shortMeanings.size(); i++) {
            otherOptions[i] = shortMeanings.get(i);
        }

        // Answers and distractors are merged and sorted alphabetically, so a button's position
        // gives no hint: answers [a, b] and distractors [c] give buttons a, b, c.
        String[] allOptions = new String[answerParts.length + otherOptions.length];
        System.arraycopy(answerParts, 0, allOptions, 0, answerParts.length);
        System.arraycopy(otherOptions, 0, allOptions, answerParts.length, otherOptions.length);
        Arrays.sort(allOptions);
        final TextView[] buttons = new TextView[allOptions.length];

        for (int i = 0; i < allOptions.length; i++) {
            // The first answerParts.length iterations also add one empty blank each, so the number
            // of blanks equals the number of answers whatever text lands at those indices.
            if (i < answerParts.length) {
                TextView blankView = new TextView(context);
                blankView.setBackgroundResource(R.drawable.index_border);
                blankView.setMinWidth(DensityUtil.dip2px(30));
                blankView.setTextSize(27);
                blankView.setGravity(Gravity.CENTER_HORIZONTAL);
                blankView.setTextColor(getResources().getColor(R.color.color_button_clickable));
                blankContainer.addView(blankView);
            }

            buttons[i] = new TextView(context);
            buttons[i].setText(allOptions[i]);

            setBtnOrigin(buttons[i]);

            buttons[i].setOnClickListener(view -> {
                // Restores the previous red button before this click is judged.
                resetSelectedButton();
                TextView clickedButton = (TextView) view;

                // Picks must follow answerParts order: in the a, b example, clicking b first turns
                // it red because answerParts[0] is a.
                if (isCorrectChoice(clickedButton)) {
                    // A correct button is made invisible rather than removed, so the remaining
                    // buttons keep their positions.
                    view.setVisibility(INVISIBLE);
                    TextView targetBlank = (TextView) blankContainer.getChildAt(filledCount);
                    targetBlank.setText(clickedButton.getText());
                    targetBlank.setMinWidth(0);
                    filledCount++;
                    showCompletion();
                } else {
                    setBtnRed(clickedButton);
                }
            });

            optionContainer.addView(buttons[i]);
        }
    }

    private void refreshMode() {
        // A word with more than one meaning uses the option quiz; one or zero meanings use letter
        // boxes.
        if (!isShortWord()) {
            optionContainer.setVisibility(VISIBLE);
            buildOptionButtons();
        } else {
            optionContainer.setVisibility(INVISIBLE);
            buildLetterBoxes();
        }
    }

    private void buildLetterBoxes() {
        blankContainer.removeAllViews();
        String spelling = word.getLemma();
        currentBox = 0;
        // Creates one box per lemma character; checkAnswer relies on this one-to-one index match.
        letterBoxes = new EditText[spelling.length()];

        for (int i = 0; i < letterBoxes.length; i++) {
            letterBoxes[i] = new EditText(context);

            letterBoxes[i].setBackgroundResource(boxBackground);
            letterBoxes[i].setMinWidth(DensityUtil.dip2px(15));
            letterBoxes[i].setTextSize(27);
            // Boxes start non-focusable; the listeners pass focus along, so input always lands at
            // currentBox.
            letterBoxes[i].setCursorVisible(false);
            letterBoxes[i].setClickable(false);
            letterBoxes[i].setFocusable(false);
            letterBoxes[i].setFocusableInTouchMode(false);
            letterBoxes[i].setGravity(Gravity.CENTER_HORIZONTAL);

            letterBoxes[i].setTextColor(getResources().getColor(letterColor));
            letterBoxes[i].setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            // 删除键抬起时回退到上一个字母框
            letterBoxes[i].setOnKeyListener((view, keyCode, event) -> {
                // Acts on key release only.
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // On the last box, the first delete after a check (tag not "1") clears
                        // that box in place, hides the result icon and resets colors; tag "1" then
                        // makes the next delete step back, until onTextChanged sets the tag to 0
                        // again.
                        if (currentBox == letterBoxes.length - 1 && !"1".equals(letterBoxes[currentBox].getTag())) {
                            letterBoxes[currentBox].setFocusable(true);
                            letterBoxes[currentBox].setFocusableInTouchMode(true);
                            letterBoxes[currentBox].setText("");
                            letterBoxes[currentBox].setTag("1");
                            letterBoxes[currentBox].requestFocus();
                            resultIcon.setVisibility(GONE);
                            applyLetterColor();
                        } else if (currentBox > 0) {
                            letterBoxes[currentBox].setFocusable(false);
                            letterBoxes[currentBox].setFocusableInTouchMode(false);
                            currentBox--;
                            letterBoxes[currentBox].setFocusable(true);
                            letterBoxes[currentBox].setFocusableInTouchMode(true);
                            letterBoxes[currentBox].requestFocus();
                            letterBoxes[currentBox].setText("");
                        }
                    }
                }
                // Returning false lets the EditText still process the key itself.
                return false;
            });

            letterBoxes[i].addTextChangedListener(new TextWatcher() {
                // Keeps the box text from just before each change, to be restored if more than one
                // character arrives.
                String beforeText = "";

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    beforeText = "" + s;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A box holds one character; longer input is replaced by the text captured
                    // before the change.
                    if (s.length() > 1) {
                        letterBoxes[currentBox].setText(beforeText);
                    } else if (s.length() > 0) {
                        // A character in any box but the last moves focus to the next box.
                        if (currentBox < letterBoxes.length - 1) {
                            letterBoxes[currentBox].setFocusable(false);
                            letterBoxes[currentBox].setFocusableInTouchMode(false);
                            ++currentBox;
                            letterBoxes[currentBox].setFocusable(true);
                            letterBoxes[currentBox].setFocusableInTouchMode(true);
                            letterBoxes[currentBox].requestFocus();
                        } else {
                            // Filling the last box runs the check, tags the box for the delete
                            // handling above and keeps focus there.
                            checkAnswer();
                            letterBoxes[currentBox].setTag(0);
                            letterBoxes[currentBox].setFocusable(true);
                            letterBoxes[currentBox].setFocusableInTouchMode(true);
                            letterBoxes[currentBox].requestFocus();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            blankContainer.addView(letterBoxes[i]);
        }
        // An empty lemma builds no box, so there is none to focus or type into.
        if (letterBoxes.length == 0) {
            return;
        }

        // Focus starts on box 0, since currentBox was reset to 0.
        letterBoxes[currentBox].setFocusable(true);
        letterBoxes[currentBox].setFocusableInTouchMode(true);
        letterBoxes[currentBox].requestFocus();
        hintText.setVisibility(INVISIBLE);
        resultIcon.setVisibility(GONE);

        // Shows the soft keyboard for the first box 200 ms later, from a Timer thread rather than
        // right away.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(letterBoxes[0], 0);
            }
        }, 200);
    }

    private boolean isCorrectChoice(TextView button) {
        String buttonText = button.getText().toString();
        // Compares only with the answer part at filledCount, so any option whose text equals that
        // part counts as correct at that step.
        return buttonText.equals(answerParts[filledCount]);
    }

    private void resetSelectedButton() {
        if (selectedButton != null) {
            setBtnOrigin(selectedButton);
        }
    }

    private void setBtnOrigin(TextView button) {
        button.setBackgroundResource(R.drawable.button_level_two);
        button.setTextColor(Color.BLACK);
        button.setTextSize(20f);
        button.setPadding(padding, padding, padding, padding);
    }

    private void setBtnRed(TextView button) {
        button.setBackgroundResource(R.drawable.button_low_red);
        button.setTextColor(Color.WHITE);
        button.setPadding(padding, padding, padding, padding);
        selectedButton = button;
    }

    public String getSpelling() {
        return word.getLemma();
    }

    public void setWord(WordBean word) {
        this.word = word;

        // Theme resources are picked on each setWord, so a theme change applies from the next word
        // on.
        if (ThemeManager.isNightMode()) {
            boxBackground = R.drawable.index_border_dark;
            letterColor = R.color.color_input_line_dark;
        } else {
            boxBackground = R.drawable.index_border;
            letterColor = R.color.color_input_line;
        }

        // Requires onFinishInflate to have bound headerText and both containers.
        headerText.setText(this.word.getSenses());

        refreshMode();
    }

    public boolean isShortWord() {
        // The meaning count decides the mode: one or fewer means spelling by letter boxes.
        return word.getMeaningCount() <= 1;
    }

    public void saveProgress() {
        // Asks PlayerManager to play the word; it runs on each correct completion and on advance.
        PlayerManager.getInstance().playWord(word);
    }

    public void advance() {
        // Plays the word, rebuilds the quiz for the same word and hides extraView.
        saveProgress();
        refreshMode();
        extraView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binds the child views that every other method uses; setWord has to come after inflation
        // finishes.
        headerText = findViewById(R.id.tv_meaning);
        hintText = findViewById(R.id.tv_hint);
        blankContainer = findViewById(R.id.et_list);
        optionContainer = findViewById(R.id.btn_list);
        resultIcon = findViewById(R.id.img_result);
        extraView = findViewById(R.id.tv_extra);
    }
}
