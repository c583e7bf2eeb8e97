/*
 * Runs one multiple-choice question for exam modes 3 and 4. refreshView resets the card and picks
 * a random slot for the right answer, then fills options A to D once distractorProvider emits the
 * prompt and the distractor words, and renders the word lists. onClick handles picks: a wrong pick
 * sets answeredWrong and shows that word below, a right pick reveals the answer panel and the next
 * button, and the next button submits WRONG if any wrong pick came first, else RIGHT. The per-slot
 * arrays, optionWords and correctIndex all share the slot index 0 to 3. Mode 3 shows the hint at
 * once; mode 4 shows it only after the hint button is tapped.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.word;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.bean.word.question.WordQuestionLoader;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.logic.ExamController.ExamAnswer;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.NullableValue;
import cn.edu.garmero.wordsnet_d.util.PlayerManager;
import cn.edu.garmero.wordsnet_d.util.TextSizeAdjuster;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.WordViewBuilder;
import cn.edu.garmero.wordsnet_d.util.rx.SimpleObserver;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;
import com.umeng.analytics.MobclickAgent;
import cn.edu.garmero.wordsnet_d.ui.fragment.word.base.BaseExamRunFragment;
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 选择题：模式3直接显示提示，模式4需点击“给点提示”后显示
 */
public class ExamRunMode34Fragment extends BaseExamRunFragment implements View.OnClickListener {
    private TextView hintText, questionText, nextButton, hintButton;
    /**
     * optionTextColor holds a color resource id, not a color value; resetOptions resolves it
     * through getResources. feedbackPadding is 10dp converted to pixels in onActivityCreated.
     */
    private int optionTextColor, feedbackPadding;
    private int[] optionBackgrounds;
    private LinearLayout optionsContainer, questionContainer, optionWordsContainer;
    private View answerPanel;
    private ImageView optionsToggleIcon;   // 选项单词列表的展开/收起按钮
    private LayoutInflater inflater;
    private FrameLayout feedbackContainer;
    private Animation shakeAnimation;
    private Group answerGroup;
    private RelativeLayout optionsToggle;
    /**
     * These four arrays are indexed by slot 0 to 3 for A to D and are filled in onActivityCreated
     * from optionContainerIds in that same order.
     */
    private View[] optionViews = new View[4];          // 选项的view
    private TextView[] optionLabels = new TextView[4]; // 选项前的ABCD字母标识
    private TextView[] optionTexts = new TextView[4];  // 选项文字
    private ImageView[] optionIcons = new ImageView[4]; // 选项单词前的对/错图标
    /**
     * Word behind each slot: the slot at correctIndex holds curWord and the others hold
     * distractors. A wrong pick shows the word stored here.
     */
    private WordBean[] optionWords = new WordBean[4];
    private int[] optionContainerIds = {R.id.containerA, R.id.containerB, R.id.containerC, R.id.containerD}; // layout中选项的view的ID
    private VocPlayer vocPlayer;

    private WordQuestionLoader distractorProvider;  // 干扰项生成器
    /**
     * Slot 0 to 3 that holds the right answer, drawn again for every question in refreshView.
     */
    int correctIndex;
    /**
     * Set by any wrong pick and cleared only in refreshView, so a question still counts as wrong
     * when the right option is chosen after a wrong one.
     */
    boolean answeredWrong;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_word_exam_run_mo3, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 获取控件
        questionText = getView().findViewById(R.id.question_text);
        hintText = getView().findViewById(R.id.hint_text);
        questionContainer = getView().findViewById(R.id.question_container);
        optionsContainer = getView().findViewById(R.id.options_container);
        feedbackContainer = getView().findViewById(R.id.feedback_container);
        optionsToggle = getView().findViewById(R.id.options_toggle);
        optionWordsContainer = getView().findViewById(R.id.options_word_container);
        optionsToggleIcon = getView().findViewById(R.id.options_toggle_button);
        hintButton = getView().findViewById(R.id.hint_button);
        nextButton = getView().findViewById(R.id.next_button);
        answerGroup = getView().findViewById(R.id.answer_group);
        answerPanel = getView().findViewById(R.id.answer_panel);
        ((TextView)getView().findViewById(R.id.answer_header)).setText("正确答案");
        ((TextView)getView().findViewById(R.id.distracter_header)).setText("选项中的其他单词");
        vocPlayer = getView().findViewById(R.id.voc_player);
        // Every option container has the same child ids, so the lookups are scoped to v. Label i
        // becomes "A." to "D." by adding i to 'A'.
        for (int i = 0; i < 4; i++) {
            View v = getView().findViewById(optionContainerIds[i]);
            optionViews[i] = v.findViewById(R.id.option_view);
            optionLabels[i] = v.findViewById(R.id.option_label);

            optionTexts[i] = v.findViewById(R.id.option_text);
            optionIcons[i] = v.findViewById(R.id.option_icon);
            optionLabels[i].setText((char)('A' + i) + ".");
            optionViews[i].setOnClickListener(this);
        }
        inflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        distractorProvider = new WordQuestionLoader();
        optionBackgrounds = new int[3];    // 默认正常，选对，选错
        // Only the normal background and the text color depend on night mode; the correct and
        // wrong backgrounds are the same drawables in both themes.
        if (ThemeManager.isNightMode()) {
            optionBackgrounds[0] = R.drawable.blank_option_grey;
            optionBackgrounds[1] = R.drawable.blank_option_correct_grey;
            optionBackgrounds[2] = R.drawable.blank_option_wrong_grey;
            optionTextColor = R.color.white;
        } else {
            optionBackgrounds[0] = R.drawable.blank_option_white;
            optionBackgrounds[1] = R.drawable.blank_option_correct_grey;
            optionBackgrounds[2] = R.drawable.blank_option_wrong_grey;
            optionTextColor = R.color.black;
        }
        shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.option_bingo);
        shakeAnimation.setDuration(400);
        nextButton.setOnClickListener(this);
        hintButton.setOnClickListener(this);
        optionsToggle.setOnClickListener(this);
        optionsToggleIcon.setImageResource(R.drawable.btn_expand);
        feedbackPadding = DensityUtil.dpToPx(activity, 10);
        // When a word set is already present, the card is drawn now, after every view above has
        // been found, since refreshView uses them all.
        if (curWordSet != null) {
            refreshView();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a question is loaded are logged and ignored.
        if (curQuestion == null) {
            Logger.log("mode34 click curQuestion null");
            return;
        }
        if (v == nextButton) {  // 点击下一个
            // 不管是否答错，都提交结果
            if (answeredWrong) {
                onSubmit(ExamAnswer.WRONG);
            } else {
                onSubmit(ExamAnswer.RIGHT);
            }
            // Clears the collocation shown in the answer view, so the prompt stays blank until the
            // next question's onNext sets it.
            questionText.setText("");
            MobclickAgent.onEvent(activity, "选择题 点击“下一个”");
        } else if (v == hintButton) {    // 点击了给点提示
            hintText.setVisibility(View.VISIBLE);
            hintButton.setVisibility(View.INVISIBLE);
            MobclickAgent.onEvent(activity, "选择题 点击“给点提示”");
        } else if (v == optionViews[0] || v == optionViews[1] || v == optionViews[2]
                || v == optionViews[3]) {
            // 点击了选项
            for (int i=0;i<optionTexts.length;i++) {
                if (v == optionViews[i]) {  // 找到点击的视图，并判断正确与否设置视图
                    if (i == correctIndex) {
                        MobclickAgent.onEvent(activity, "选择题 选对");
                        feedbackContainer.setVisibility(View.GONE);
                        optionIcons[i].setBackgroundResource(R.drawable.icon_correct);
                        optionViews[i].setBackgroundResource(optionBackgrounds[1]);
                        optionTexts[i].setTextColor(getResources().getColor(R.color.green));
                        optionLabels[i].setTextColor(getResources().getColor(R.color.green));
                    } else {
                        // 标红点击的项，并显示所选单词
                        MobclickAgent.onEvent(activity, "选择题 选错");
                        // A wrong pick is styled red, and its word view replaces any earlier
                        // feedback in feedbackContainer before being shaken into view. The option
                        // itself stays enabled.
                        optionIcons[i].setBackgroundResource(R.drawable.icon_wrong);
                        optionViews[i].setBackgroundResource(optionBackgrounds[2]);
                        optionTexts[i].setTextColor(Color.parseColor("#ff3737"));
                        optionLabels[i].setTextColor(Color.parseColor("#ff3737"));

                        feedbackContainer.removeAllViews();
                        feedbackContainer.addView(WordViewBuilder
                                .createWordView(this, LayoutInflater.from(activity), optionWords[i]));
                        feedbackContainer.setPadding(feedbackPadding, 0, feedbackPadding, feedbackPadding);
                        feedbackContainer.startAnimation(shakeAnimation);
                        feedbackContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
            // 选对时展示答案界面，选错时记下答错
            if (v == optionViews[correctIndex]) {
                // curWord is played only when the automatic pronunciation preference is on.
                if (UserPreferences.isAutoPronunciation()) {
                    PlayerManager.getInstance().playWord(curWord);
                }
                // 显示答案界面
                answerGroup.setVisibility(View.GONE);
                answerPanel.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                hintButton.setVisibility(View.GONE);
                questionText.setText(curWordSet.getCollocEng());
                TextSizeAdjuster.adjust(activity, questionText);
                hintText.setVisibility(View.VISIBLE);
                vocPlayer.setVisibility(View.VISIBLE);
                resetOptions(); // 点击了对的，因为要显示答案，所以重置选项
                nextButton.setEnabled(true);
            } else {
                answeredWrong = true;
            }
        } else if (v == optionsToggle) {
            // 点了选项单词的折叠按钮
            MobclickAgent.onEvent(activity, "选择题 点击“选项单词”");
            if (optionWordsContainer.getVisibility() == View.GONE) {
                optionWordsContainer.setVisibility(View.VISIBLE);
                optionsToggleIcon.setImageResource(R.drawable.btn_collapse);
            } else {
                optionWordsContainer.setVisibility(View.GONE);
                optionsToggleIcon.setImageResource(R.drawable.btn_expand);
            }
        }
    }

    /**
     * Returns all four options to the normal background and text color, empties their text,
     * removes their icons and disables them. refreshView's onNext enables them again when new
     * options arrive, so no further picks reach onClick in between.
     */
    private void resetOptions() {
        for (int i=0;i<optionTexts.length;i++) {
            optionViews[i].setEnabled(false);
            optionViews[i].setBackgroundResource(optionBackgrounds[0]);
            optionTexts[i].setTextColor(getResources().getColor(optionTextColor));
            optionLabels[i].setTextColor(getResources().getColor(optionTextColor));
            optionTexts[i].setText("");
            optionIcons[i].setBackgroundDrawable(null);
        }
    }

    /**
     * Math.random is in [0, 1), so the result is 0 to 3. For example, 0.73 * 4 = 2.92 truncates to
     * 2, which is slot C.
     */
    private int randomAnswerIndex() {
        return (int) (Math.random() * 4);
    }

    /**
     * 显示当前单词、选项单词列表及各选项对应的单词
     */
    private void renderOptions() {
        // Both containers are cleared first because each call adds new views, so views from the
        // previous question would otherwise pile up.
        questionContainer.removeAllViews();
        questionContainer.addView(WordViewBuilder.createWordView(this, inflater, curWord));
        optionWordsContainer.removeAllViews();
        optionWordsContainer.setVisibility(View.GONE);
        // getWordStr is split on ';'. The text of each entry before its first comma is parsed as a
        // word id, and an entry with no comma maps to -1, which the filter drops. For example,
        // "12,x;7" yields 12 and drops the second entry.
        Observable.fromArray(TextUtils.split(curWordSet.getWordStr(), ";"))
                .subscribeOn(Schedulers.io())
                .map((Function<String, Integer>) item -> {
                    int comma = item.indexOf(',');
                    return comma >= 0 ? Integer.parseInt(item.substring(0, comma)) : -1;    // 转为ID
                })
                .filter((Predicate<Integer>) id -> id >= 0 && id != curWord.getWordId()) // 滤掉无效与当前单词
                .map((Function<Integer, NullableValue<WordBean>>) id -> {
                    WordBean w = WordDao.getInstance().getWordByIndex(id);
                    // A word that is not found becomes an empty Optional, because an RxJava 2
                    // stream cannot emit null. onNext skips it.
                    return w == null ? NullableValue.empty() : new NullableValue<>(w);
                })  // 转为Word
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<NullableValue<WordBean>>() {
                    @Override
                    public void onNext(NullableValue<WordBean> word) {
                        if (word.getValue() != null) {
                            optionWordsContainer.addView(WordViewBuilder.createWordView(
                                    ExamRunMode34Fragment.this, inflater, word.getValue()));
                        }
                    }
                });
        // Hands the slot words and correctIndex to WordViewBuilder to fill optionsContainer. This
        // runs at once and does not wait for the asynchronous word list above.
        WordViewBuilder.fillWordContainer(this, inflater, optionsContainer, optionWords, correctIndex);
    }

    @Override
    protected void refreshView() {
        // Only modes 3 and 4 set the hint views; any other value leaves them as they were.
        int mode = curQuestion.getQuestionMode().getTestMode().getValue();
        if (mode == 3) {
            hintButton.setVisibility(View.INVISIBLE);
            hintText.setVisibility(View.VISIBLE);
        } else if (mode == 4) {
            hintButton.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.INVISIBLE);
        }
        // Puts the card back in its unanswered state: next button hidden, answer group shown,
        // answer panel and feedback hidden, and the wrong flag cleared.
        nextButton.setVisibility(View.GONE);
        answerGroup.setVisibility(View.VISIBLE);
        answerPanel.setVisibility(View.INVISIBLE);
        feedbackContainer.setVisibility(View.GONE);
        optionWordsContainer.setVisibility(View.GONE);
        answeredWrong = false;
        // Each question takes one answer again, as the other exam cards arm it for theirs.
        enableInput();
        vocPlayer.setVisibility(View.GONE);
        // The player is given the collocation here, but it stays hidden until a right pick shows
        // it.
        vocPlayer.playSentence(this, curWordSet.getCollocEng(), false, hintText);
        hintText.setText(curWordSet.getCollocCn());
        // This is chosen before the options load, so onNext puts curWord at this slot.
        correctIndex = randomAnswerIndex();
        // bindLifecycle ties this load to the fragment. Results are handled on the main thread
        // because they change views.
        distractorProvider.load(curWordSet, curWord)
                .compose(RxUtils.bindLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Pair<String, List<WordBean>>>() {
            @Override
            public void onNext(Pair<String, List<WordBean>> item) {
                questionText.setText(item.first);
                TextSizeAdjuster.adjust(activity, questionText);
                int i, j;
                // i walks slots 0 to 3 while j walks the distractor list and skips correctIndex.
                // With correctIndex 1, slots 0, 2 and 3 take distractors 0, 1 and 2, so the list
                // needs at least three words.
                for (i=0, j=0;i<4;i++) {
                    String text;
                    if (i == correctIndex) {
                        optionWords[i] = curWord;
                        // The text for the right slot comes from distractorProvider.getWordText(),
                        // not from the lemma that the distractor slots use.
                        text = distractorProvider.getWordText();
                    } else {
                        WordBean word = item.second.get(j++);
                        optionWords[i] = word;
                        text = word.getLemma();
                    }
                    optionTexts[i].setText(text);
                    optionViews[i].setEnabled(true);
                }
                // Called only after optionWords is filled, because renderOptions passes those
                // words on.
                renderOptions();
            }
        });
    }
}
