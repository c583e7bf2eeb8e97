/*
 * Runs a first-letter spelling quiz: the user sees the word's meaning and types on the in-app
 * keyboard, and the first typed letter alone decides the answer. checkInput compares that letter
 * with the first letters of the answer and its alternate, fills in the whole word, records right
 * or wrong with the ExamSession, and shows the result screen half a second later. The hint button
 * gives up on the word and shows the result at once. loadNextWord drives each round and uses
 * hintSpan as the empty-field placeholder, so initSession must run before it in onCreate.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.exam;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.Collocation;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.logic.ExamSession;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.ui.view.FlowLayout;
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.LetterViewBuilder;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;

import com.dalvelix.pyrus.lib.ime.view.ZMKeyboardView;
import com.umeng.analytics.MobclickAgent;

public class ExamSpellFirstOnlyActivity extends BaseActivity implements View.OnClickListener {
    private EditText input;
    private ZMKeyboardView keyboard;
    private LinearLayout resultLayout;
    private LinearLayout bottomButtons;
    private TextView nextButton;
    private TextView progressText;
    private TextView secondaryProgressText;
    private FlowLayout letterFlow;
    private RelativeLayout inputContainer;
    private TextView hintButton;

    private TextView nextGroupButton;
    private TextView restButton;
    private TextView closeButton;

    private LinearLayout wordLayout;
    private TextView wordText;
    private TextView phoneticView;
    private TextView sentenceView;
    private LinearLayout playLayout;
    private VocPlayer player;

    private TextView meaningView;

    private LinearLayout buttonLayout;

    // 进度条
    private ProgressBar progressBar;

    private ExamSession session;
    // 当前单词
    private WordBean curWord;
    // 当前单词信息
    private Collocation wordInfo;
    // 正确答案
    private String answer;
    // 备选答案，用于比对。
    private String alternateAnswer;
    private TextWatcher textWatcher;

    private int correctColor = Color.parseColor("#43c494");
    private int wrongColor = Color.parseColor("#e85757");
    /**
     * Background color of the placeholder spaces in hintSpan.
     */
    private int grayColor = Color.parseColor("#dddddd");

    /**
     * Placeholder put into the field when a word loads and whenever the field becomes empty; it is
     * built in initSession.
     */
    private Spannable hintSpan;
    // 0 还没拼写
    // -1错误
    // 1正确
    private int resultState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_spell_first_only);
        bindViews();
        setupViews();
        initSession();
        loadNextWord();
    }

    // 添加输入监视器，对输入框中的字符串进行每次改变过后的response操作。
    private void addInputWatcher(EditText input) {
        // 确定输入点在输入框中
        input.requestFocus();
        // 绑定键盘到输入框
        keyboard.bindEditText(input);
        keyboard.onTargetClicked(input);
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkInput();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // This is the same EditText as the parameter, since loadNextWord passes this.input.
        this.input.addTextChangedListener(textWatcher);
    }

    private void checkInput() {
        // Normalizing first means a leading digit or space is dropped and a capital letter is
        // lowercased before the first-letter check.
        String content = normalize(input.getText().toString());
        if (content.length() > 0) {
            boolean isCorrect = true;
            // Only the first character is checked. On a match the field is filled with the full
            // answer, so for answer "apple", typing "a" shows "apple" in green. This relies on
            // answer and alternateAnswer being non-empty.
            if (content.charAt(0) == answer.charAt(0)) {
                content = answer;
            } else if (content.charAt(0) == alternateAnswer.charAt(0)) {
                content = alternateAnswer;
            } else {
                // With no match, the typed text stays and is shown in red.
                isCorrect = false;
            }
            SpannableString text = new SpannableString(content);
            text.setSpan(new ForegroundColorSpan(
                            (isCorrect ? correctColor : wrongColor)), 0, content.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hideKeyboard();
            // A fresh word has resultState 0, so this sets it; if a failure was already recorded
            // it stays, and isAnswered is false even for a correct letter.
            recordResult(isCorrect);
            // A correct first letter is counted and saved as right; a wrong one is only counted
            // as wrong.
            if(isAnswered()){
                session.markRight(curWord.getWordId());
                session.saveRight(curWord.getWordId());
            } else {
                session.markWrong(curWord.getWordId());
            }
            // The Handler posts to this thread's looper, so the colored word stays visible for 500
            // ms before the result screen replaces the input views.
            new Handler().postDelayed(() -> ExamSpellFirstOnlyActivity.this.showResult(), 500L);

            // Detaching the watcher stops setText from calling checkInput again.
            input.removeTextChangedListener(textWatcher);
            input.setText(text);
            input.setSelection(input.getText().length());
            input.addTextChangedListener(textWatcher);
        } else {
            // An empty field, including one emptied by deletion, gets the gray placeholder back
            // with the cursor at the start.
            input.removeTextChangedListener(textWatcher);
            input.setText(hintSpan);
            input.setSelection(0);
            input.addTextChangedListener(textWatcher);
        }
    }

    private void hideKeyboard() {
        // Only the keyboard is hidden here; updateResultViews leaves the keyboard alone, so both
        // paths to showResult call this first.
        keyboard.setVisibility(View.GONE);
    }

    // 初始化资源。
    private void bindViews() {
        keyboard = (ZMKeyboardView) findViewById(R.id.keyboard);
        wordText = (TextView) findViewById(R.id.word_view);
        wordLayout = (LinearLayout) findViewById(R.id.word_layout);
        phoneticView = (TextView) findViewById(R.id.word_phonetic);
        player = (VocPlayer) findViewById(R.id.player);
        meaningView = (TextView) findViewById(R.id.meaning);
        letterFlow = (FlowLayout) findViewById(R.id.letter_flow);
        inputContainer = (RelativeLayout) findViewById(R.id.hint_layout);
        hintButton = (TextView) findViewById(R.id.hint_button);
        sentenceView = (TextView) findViewById(R.id.sentence);
        playLayout = (LinearLayout) findViewById(R.id.play);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        bottomButtons = (LinearLayout) findViewById(R.id.bottom_buttons);
        nextButton = (TextView) findViewById(R.id.next_button);
        progressText = (TextView) findViewById(R.id.progress_text);
        secondaryProgressText = (TextView) findViewById(R.id.secondary_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        restButton = (TextView) findViewById(R.id.rest);
        nextGroupButton = (TextView) findViewById(R.id.next_group);

        buttonLayout = (LinearLayout) findViewById(R.id.finish_buttons);
        closeButton = (TextView) findViewById(R.id.close);
    }

    private boolean isAnswered() {
        return resultState == 1;
    }

    private void showResult() {
        updateResultViews();
        bindWord();
        player.playWord(this, curWord, true, true, playLayout, null);
    }

    private void bindWord() {
        wordText.setText(curWord.getLemma());
        phoneticView.setText(curWord.getPhonetic());
        SpannableString meaningSpan = new SpannableString(wordInfo.getCollocEng());
        meaningSpan.setSpan(new RelativeSizeSpan(1.0f), 0, meaningSpan.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString entersSpan = new SpannableString("  \n  ");
        entersSpan.setSpan(new RelativeSizeSpan(0.8f), 0, entersSpan.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sentenceSpan = new SpannableString(wordInfo.getCollocCn());
        sentenceSpan.setSpan((new ForegroundColorSpan(Color.parseColor("#666666"))), 0,
                sentenceSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sentenceSpan.setSpan(
                new RelativeSizeSpan(0.7f), 0, sentenceSpan.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sentenceView.setText(
                TextUtils.concat(meaningSpan, entersSpan, sentenceSpan));
        // The meaning view switches from the collocation text set by showMeaning to the word's
        // senses.
        meaningView.setText(curWord.getSenses());
    }

    private void updateResultViews() {
        letterFlow.setVisibility(View.GONE);
        inputContainer.setVisibility(View.GONE);
        sentenceView.setVisibility(View.VISIBLE);
        wordText.setVisibility(View.VISIBLE);
        wordLayout.setVisibility(View.VISIBLE);
        // When the group is finished, the bottom buttons replace the result layout.
        if (session.isGroupFinished()) {
            resultLayout.setVisibility(View.GONE);
            bottomButtons.setVisibility(View.VISIBLE);
        } else {
            resultLayout.setVisibility(View.VISIBLE);
            bottomButtons.setVisibility(View.GONE);
        }
        // Right and wrong counts are passed as progress and secondary; updateProgress turns them
        // into the count still left.
        updateProgress(session.getTotal(), session.getRightCount(), session.getWrongCount());
    }

    private void showFinishButton() {
        buttonLayout.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
    }

    private void showMeaning() {
        meaningView.setText(wordInfo.getCollocCn());
    }

    private void setupInput() {
        letterFlow.removeAllViews();
        alternateAnswer = new LetterViewBuilder().build(this, letterFlow, input, wordInfo,
                curWord.getWordId());
        alternateAnswer = normalize(alternateAnswer);
        // No key listener is set, because checkInput decides the answer on the first letter and
        // Enter plays no part.
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private void setupViews() {
        ThemeManager.INSTANCE.dimViews(hintButton, nextButton, restButton, nextGroupButton);
        keyboard.attachActivity(this);
    }

    private void loadNextWord() {
        // Each word gets a new EditText at least 10 dp wide, centered and showing the placeholder;
        // its setText runs before the watcher is added, so it does not trigger checkInput.
        input = (EditText) LayoutInflater.from(this).inflate(R.layout.view_spell_edittext, null);
        input.setMinWidth(DensityUtil.dp2px(10.0f));
        input.setText(hintSpan);
        input.setGravity(Gravity.CENTER);
        resultState = 0;
        playLayout.setOnClickListener(null);
        player.setOnClickListener(null);
        curWord = session.nextWord();
        // When the session has no word left, only the finish buttons are shown.
        if(null == curWord) {
            showFinishButton();
        } else {
            wordInfo = WordDao.getInstance().getCollocation(curWord.getWordId(), 0);
            if(wordInfo == null) {
                // A word without a collocation is marked right and skipped, and the recursion
                // repeats for each consecutive such word.
                session.markRight(curWord.getWordId());
                loadNextWord();
            } else {
                answer = normalize(curWord.getLemma());
                // answer must be set and setupInput must fill alternateAnswer before
                // addInputWatcher, since checkInput reads both.
                showInputState();
                showMeaning();
                setupInput();
                addInputWatcher(input);
            }
        }
    }

    private void showInputState() {
        keyboard.setVisibility(View.VISIBLE);
        letterFlow.setVisibility(View.VISIBLE);
        inputContainer.setVisibility(View.VISIBLE);

        sentenceView.setVisibility(View.GONE);
        wordText.setVisibility(View.GONE);
        wordLayout.setVisibility(View.GONE);
        bottomButtons.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }

    private void initSession() {
        session = new ExamSession(this, 30, 0);
        hintSpan = new SpannableString("                     ");
        // The gray background starts at index 3, so the first three spaces of the placeholder stay
        // uncolored.
        hintSpan.setSpan(new BackgroundColorSpan(grayColor), 3, hintSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    protected String normalize(String s) {
        // Same rule as the spell activity: letters are kept, lowercased, and stripped of
        // punctuation and whitespace, so "A-b c" becomes "abc"; null is returned unchanged.
        if (s != null)
            return s.replaceAll("[^(A-Za-z)]", "").trim().toLowerCase().replaceAll("\\p{P}+|\\s", "");
        else
            return s;
    }

    @Override
    public void onClick(View v) {
        if(v == hintButton){
            // Giving up records a failure and marks the word wrong; the word's stats are updated
            // and saved only when they exist.
            recordResult(false);
            session.markWrong(curWord.getWordId());
            if(curWord.getStats() != null){
                curWord.getStats().recordUnknow(); WordDao.getInstance().updateWordLog(curWord.getStats());
            }
            hideKeyboard();
            // Unlike a typed letter, the hint shows the result at once, without the 500 ms delay.
            showResult();
        }else if (v == nextButton) {
            loadNextWord();
            MobclickAgent.onEvent(this, "点击 下一个");
        } else if (v == restButton) {
            MobclickAgent.onEvent(this, "点击 休息一下");
            finish();
        } else if (v == nextGroupButton) {
            MobclickAgent.onEvent(this, "点击 再来一组");
            session.nextGroup();
            loadNextWord();
        } else if (v == closeButton) {
            finish();
        }
    }

    // 记录回答结果
    private void recordResult(boolean result){
        // Only the first outcome per word counts; loadNextWord resets resultState to 0.
        if(resultState == 0){
            resultState = result? 1 : -1;
        }
    }

    // 更新进度条
    private void updateProgress(int total, int progress, int secondary) {
        // With total 10, 6 right and 1 wrong, the bar shows 3 of 10 with secondary progress 9, and
        // the labels read "3/10" and "1".
        progress = total - progress - secondary;
        progressBar.setMax(total);
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(total - secondary);
        progressText.setText(progress + "/" + total);
        secondaryProgressText.setText(secondary + "");
    }
}
