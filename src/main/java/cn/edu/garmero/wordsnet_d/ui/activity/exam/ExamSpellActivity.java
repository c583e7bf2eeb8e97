/*
 * Runs a spelling quiz: each word's meaning is shown, the user types the word on an in-app
 * keyboard, and the input is recolored after every change to show how far it matches. loadNextWord
 * pulls the next word from the ExamSession, builds a fresh EditText, and wires up the letter
 * hints, key listener and text watcher. Pressing Enter compares the normalized input with the
 * answer and its alternate, reports the outcome to the session, and switches to the result screen.
 * The hint button shows first the phonetic and then the answer, which counts the word as failed.
 * hintState, resultState and spelled are per-word state reset in loadNextWord.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.exam;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.Word;
import cn.edu.garmero.wordsnet_d.bean.word.WordInfo;
import cn.edu.garmero.wordsnet_d.f.e.StudyDataManager;
import cn.edu.garmero.wordsnet_d.j.ExamSession;
import cn.edu.garmero.wordsnet_d.j.p.ReviewStore;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.h.BaseActivity;
import cn.edu.garmero.wordsnet_d.ui.view.FlowLayout;
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer;
import cn.edu.garmero.wordsnet_d.util.AnalyticsUtil;
import cn.edu.garmero.wordsnet_d.util.LetterViewBuilder;
import cn.edu.garmero.wordsnet_d.util.StudyRecorder;
import cn.edu.garmero.wordsnet_d.util.ThemeIconUtil;
import cn.edu.garmero.wordsnet_d.util.ToastUtil;

import com.dalvelix.pyrus.lib.ime.view.ZMKeyboardView;

public class ExamSpellActivity extends BaseActivity
        implements View.OnClickListener, View.OnKeyListener {
    private EditText input;
    private ZMKeyboardView keyboard;
    private LinearLayout resultLayout;
    private LinearLayout bottomButtons;
    private TextView nextButton;
    private TextView progressText;
    private TextView secondaryProgressText;
    private FlowLayout letterFlow;
    private LinearLayout hintLayout;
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

    private LinearLayout resultButtons;

    private ProgressBar progressBar;

    private ExamSession session;

    private Word curWord;
    private WordInfo wordInfo;
    // 正确答案
    private String answer;
    // 备选答案，用于比对。
    private String alternateAnswer;
    private TextWatcher textWatcher;

    /**
     * 0 means no hint is shown, 1 means the phonetic is shown, and 2 means the answer has been
     * revealed; only onClick advances it and checkInput resets it to 0.
     */
    private int hintState = 0;

    private int correctColor = Color.parseColor("#43c494");
    private int wrongColor = Color.parseColor("#e85757");
    // 0 还没拼写
    // -1错误
    // 1正确
    private int resultState = 0;

    private TextView hintLabel;
    private TextView hintValue;

    /**
     * Becomes true on any text change, including one that empties the field, and is reset in
     * loadNextWord; Enter is refused while it is false.
     */
    boolean spelled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must run before setupViews and loadNextWord, since both use the view fields it
        // fills.
        setContentView(R.layout.activity_exam_spell);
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
        keyboard.a(input);
        // The cast selects the View overload of a, so both keyboard methods receive the same
        // EditText.
        keyboard.a((View) input);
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
        // The watcher goes on the field, which is the same EditText passed in, because
        // loadNextWord calls this with this.input.
        this.input.addTextChangedListener(textWatcher);
    }

    private void checkInput() {
        spelled = true;
        String content = input.getText().toString();
        if (content.length() <= 0)
            return;
        SpannableString text = null;
        // When the whole input is not a prefix of either answer, the loop trims one character at a
        // time until a prefix matches. The empty string always matches, so text is always set. For
        // answer "apple" and input "apxle", the first match is "ap" at i = 3, so str2 is "apx":
        // "ap" turns green, "x" red, and the rest of the typed text is dropped.
        if (!matchesAnswer(content)) {
            for (int i = 0; i <= content.length(); i++) {
                String str = content.substring(0, content.length() - i);
                if (matchesAnswer(str)) {
                    String str2 = content.substring(0, content.length() - i + 1);
                    text = new SpannableString(str2);
                    text.setSpan(new ForegroundColorSpan(correctColor),
                            0, str2.length() - 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(wrongColor),
                            str2.length() - 1, str2.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        } else {
            text = new SpannableString(content);
            text.setSpan(new ForegroundColorSpan(correctColor),
                    0, content.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The watcher is detached while the recolored text is written back, otherwise setText
        // would call checkInput again; the cursor is then moved to the end.
        input.removeTextChangedListener(textWatcher);
        input.setText(text);
        input.setSelection(input.getText().length());
        input.addTextChangedListener(textWatcher);

        // Any edit after a hint clears the hint area and restores the button text, but resultState
        // keeps a failure already recorded by revealing the answer.
        if (hintState != 0) {
            hintState = 0;
            hintLabel.setText("");
            hintValue.setText("");
            hintButton.setText("给点提示");
        }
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
        hintLayout = (LinearLayout) findViewById(R.id.hint_layout);
        hintLabel = (TextView) findViewById(R.id.hint_label);
        hintValue = (TextView) findViewById(R.id.hint_value);
        hintButton = (TextView) findViewById(R.id.hint_button);
        sentenceView = (TextView) findViewById(R.id.sentence);
        playLayout = (LinearLayout) findViewById(R.id.play);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        bottomButtons = (LinearLayout) findViewById(R.id.bottom_buttons);
        nextButton = (TextView) findViewById(R.id.next_button);
        progressText = (TextView) findViewById(R.id.progress_text);
        secondaryProgressText = (TextView) findViewById(R.id.secondary_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        restButton = (TextView) bottomButtons.findViewById(R.id.rest);
        nextGroupButton = (TextView) bottomButtons.findViewById(R.id.next_group);

        resultButtons = (LinearLayout) findViewById(R.id.result_buttons);
        closeButton = (TextView) resultButtons.findViewById(R.id.close);
    }

    private boolean isCorrectState() {
        return resultState == 1;
    }

    // 显示答案结果
    private void showResult() {
        updateResultViews();
        bindWord();
        player.a(this, curWord, true, true, playLayout, null);
    }

    private void bindWord() {
        wordText.setText(curWord.f());
        phoneticView.setText(curWord.i());
        //解释
        SpannableString meaningSpan = new SpannableString(wordInfo.b());
        meaningSpan.setSpan(new RelativeSizeSpan(1.0f), 0, meaningSpan.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 换行
        SpannableString entersSpan = new SpannableString("  \n  ");
        entersSpan.setSpan(new RelativeSizeSpan(0.8f), 0, entersSpan.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 例句
        SpannableString sentenceSpan = new SpannableString(wordInfo.a());
        sentenceSpan.setSpan((new ForegroundColorSpan(Color.parseColor("#666666"))), 0,
                sentenceSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sentenceSpan.setSpan(
                new RelativeSizeSpan(0.7f), 0, sentenceSpan.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sentenceView.setText(
                TextUtils.concat(meaningSpan, entersSpan, sentenceSpan));
    }

    private void updateResultViews() {
        keyboard.setVisibility(View.GONE);
        letterFlow.setVisibility(View.GONE);
        hintLayout.setVisibility(View.GONE);
        sentenceView.setVisibility(View.VISIBLE);
        wordText.setVisibility(View.VISIBLE);
        wordLayout.setVisibility(View.VISIBLE);
        // When session.e() is true, the bottom buttons, which hold rest and next group, replace
        // the result layout.
        if (session.e()) {
            resultLayout.setVisibility(View.GONE);
            bottomButtons.setVisibility(View.VISIBLE);
        } else {
            resultLayout.setVisibility(View.VISIBLE);
            bottomButtons.setVisibility(View.GONE);
        }
        // session.a, c() and d() are passed as total, progress and secondary; updateProgress turns
        // them into the bar values.
        updateProgress(session.a, session.c(), session.d());
    }

    private void showInputState() {
        keyboard.setVisibility(View.VISIBLE);
        letterFlow.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.VISIBLE);
        sentenceView.setVisibility(View.GONE);
        wordText.setVisibility(View.GONE);
        wordLayout.setVisibility(View.GONE);
        bottomButtons.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }

    private void initSession() {
        session = new ExamSession(this, 0);
    }

    private void showMeaning() {
        meaningView.setText(curWord.l());
    }

    // 去掉非字母字符并转为小写，用于比对答案。
    protected String normalize(String s) {
        if (s != null)
            return s.replaceAll("[^(A-Za-z)]", "").trim().toLowerCase().replaceAll("\\p{P}+|\\s", "");
        else
            return s;
    }

    /**
     * 设置字母格式等。
     */
    private void setupInput() {
        letterFlow.removeAllViews();
        // LetterViewBuilder gets the flow layout, the new EditText and the word info, and its
        // returned string, normalized below, becomes the second accepted spelling.
        alternateAnswer = new LetterViewBuilder().a(this, letterFlow, input, wordInfo,
                curWord.e());
        alternateAnswer = normalize(alternateAnswer);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The key listener is set per word because loadNextWord inflates a new EditText each time.
        input.setOnKeyListener(this);
    }

    private void setupViews() {
        ThemeIconUtil.a(this, hintButton, nextButton, restButton, nextGroupButton);
        keyboard.a(this);
    }

    private void loadNextWord() {
        // Inflated without a parent; the fresh EditText is handed to LetterViewBuilder in
        // setupInput along with the cleared letterFlow, so each word starts with an empty field.
        input = (EditText) LayoutInflater.from(this).inflate(R.layout.view_spell_edittext, null);
        hintState = 0;
        spelled = false;
        resultState = 0;
        hintLabel.setText("");
        hintValue.setText("");
        hintButton.setText("给点提示");
        playLayout.setOnClickListener(null);
        player.setOnClickListener(null);
        // 获得下个单词
        curWord = session.b();
        // 检查是否还有单词
        if(null == curWord) {
            // When the session returns no word, only the finish buttons are shown; the views of
            // the last word stay as they were.
            showFinishButton();
        } else {
            wordInfo = StudyDataManager.d0().h(curWord.e(), 0);
            // A word without info gets the same session.c call as a correctly spelled word and is
            // skipped by recursion, once for each consecutive such word.
            if(wordInfo == null) {
                session.c(curWord.e());
                loadNextWord();
            } else {
                // 标准化答案
                answer = normalize(curWord.f());
                // Order matters: answer must be set and setupInput must fill alternateAnswer
                // before the watcher is added, since checkInput reads both.
                showInputState();
                showMeaning();
                setupInput();
                addInputWatcher(input);
            }
        }
    }

    private void showFinishButton() {
        resultButtons.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == hintButton){
            if(hintState == 0){
                hintState = 1;
                hintButton.setText("查看答案");
                hintLabel.setText("单词音标:");
                hintValue.setText(curWord.i());
                AnalyticsUtil.B(this, "点击 给点提示");
            } else if(hintState == 1){
                hintState = 2;
                // Revealing the answer records a failure unless a result already exists; the
                // phonetic still in hintValue is appended after the answer, separated by two
                // spaces.
                recordResult(false);
                hintLabel.setText("正确答案:");
                SpannableString span = new SpannableString("  " + hintValue.getText().toString());
                hintValue.setText(TextUtils.concat(curWord.a(this), span));
                AnalyticsUtil.B(this, "点击 查看答案");
            }
            //一旦调用提示功能，无论显示提示还是显示答案，都记录该单词
            if(ReviewStore.h().c(curWord)){
                // Reached on every hint tap, also after the answer is already shown, but only when
                // ReviewStore's c check on the word returns true.
                StudyRecorder.d().c(curWord);
            }
        } else if (v == nextButton) {
            loadNextWord();
            AnalyticsUtil.B(this, "点击 下一个");
        } else if (v == restButton) {
            AnalyticsUtil.B(this, "点击 休息一下");
            finish();
        } else if (v == nextGroupButton) {
            AnalyticsUtil.B(this, "点击 再来一组");
            session.f();
            loadNextWord();
        } else if (v == closeButton) {
            finish();
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if(keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
            // Returning false leaves the Enter event unconsumed when nothing has been typed yet.
            if(!spelled){
                ToastUtil.b("单词未拼写完成，请检查");
                return false;
            }
            // 正确答案拼写完成后按下回车
            String userInput = normalize(input.getText().toString());
            // Either the answer or the alternate is accepted. recordResult(true) only takes effect
            // if no failure was recorded, so a word whose answer was revealed goes to session.d
            // and any other to session.c. session.a is called only after the result screen has
            // read the session.
            if ((answer != null && answer.equals(userInput)) || (alternateAnswer != null && alternateAnswer.equals(userInput))) {
                recordResult(true);
                if (isCorrectState()) {
                    session.c(curWord.e());
                } else {
                    session.d(curWord.e());
                }
                showResult();
                session.a(curWord.e());
            } else {
                // A wrong or incomplete spelling only shows a message; the event is still consumed
                // and nothing is recorded.
                ToastUtil.b("单词未拼写完成，请检查");
            }
            return true;
        } else {
            return false;
        }
    }

    private void recordResult(boolean result) {
        if(resultState == 0){
            // Only the first outcome per word counts; later calls are ignored until loadNextWord
            // resets resultState to 0.
            resultState = result? 1 : -1;
        }
    }

    private boolean matchesAnswer(String str) {
        // Both answers must already be set. An empty str always counts as a match, which
        // guarantees that checkInput's trimming loop ends with text set.
        return answer.startsWith(normalize(str)) ||
                alternateAnswer.startsWith(normalize(str)) || str.length() <= 0;
    }

    private void updateProgress(int total, int progress, int secondary) {
        // The progress argument is replaced by what remains. With total 20, progress 5 and
        // secondary 3, the bar shows 12 of 20 with secondary progress 17, and the labels read
        // "12/20" and "3".
        progress = total - progress - secondary;
        progressBar.setMax(total);
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(total - secondary);
        progressText.setText(progress + "/" + total);
        secondaryProgressText.setText(secondary + "");
    }
}
