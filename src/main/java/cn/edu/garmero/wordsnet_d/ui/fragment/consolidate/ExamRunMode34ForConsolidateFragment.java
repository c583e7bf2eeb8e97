package cn.edu.garmero.wordsnet_d.ui.fragment.consolidate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.bean.word.question.WordQuestionLoader;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.logic.ExamController;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.PlayerManager;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.NullableValue;
import cn.edu.garmero.wordsnet_d.util.WordViewBuilder;
import cn.edu.garmero.wordsnet_d.util.TextSizeAdjuster;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;
import cn.edu.garmero.wordsnet_d.util.rx.SimpleObserver;
import cn.edu.garmero.wordsnet_d.ui.activity.exam.ExamConsolidateActivity;
import cn.edu.garmero.wordsnet_d.ui.fragment.word.base.BaseExamRunFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One click listener serves the submit, hint, menu and toggle views and all four option views,
 * telling them apart by identity in onClick.
 */
public class ExamRunMode34ForConsolidateFragment extends BaseExamRunFragment implements
        View.OnClickListener {
    private Animation enterAnimation;
    private Group optionGroup;
    private TextView tooEasyButton;
    private TextView unfamiliarButton;
    private LayoutInflater inflater;
    private WordQuestionLoader distractorProvider;
    private ExamConsolidateActivity examActivity;
    private int[] optionViewIds = new int[] {R.id.exam_run_option_container1, R.id
            .exam_run_option_container2, R.id.exam_run_option_container3, R.id
            .exam_run_option_container4};
    /**
     * Three drawable ids indexed by state: 0 is the normal selector (night or day), 1 is the green
     * correct style and 2 is the red wrong style.
     */
    private int[] optionBackgrounds;
    private int normalTextColor;
    /**
     * Holds the word behind each of the three meaning slots, so a wrong tap can show that word's
     * details and the word container can be filled in slot order.
     */
    private WordBean[] optionWords = new WordBean[3];
    private boolean needsRetry;
    int correctIndex;
    private RelativeLayout toggleArea;
    private ImageView toggleIcon;
    private TextView questionText;
    private TextView promptText;
    private LinearLayout questionContainer;
    private LinearLayout similarWordsContainer;
    private LinearLayout optionsContainer;
    private FrameLayout explanationContainer;
    private View continueView;
    private View[] optionViews = new View[4];
    private TextView[] optionLetters = new TextView[4];
    private TextView[] optionTexts = new TextView[4];
    private ImageView[] optionIcons = new ImageView[4];
    private TextView menuButton;
    private PopupWindow menuPopup;
    private TextView hintButton;
    private TextView submitButton;

    /**
     * Math.random() lies in [0, 1), so the cast truncates to 0, 1 or 2; for example 0.7 * 3 = 2.1
     * gives 2, and 3 is never returned.
     */
    private static int randomIndex() {
        return (int) (Math.random() * 3);
    }

    /**
     * Shows the current word, starts a background load of the word set's other words into the
     * collapsed similar-words area, then fills the option word container.
     */
    private void populateOptions() {
        questionContainer.removeAllViews();
        questionContainer.addView(WordViewBuilder.createWordView(this, inflater, curWord));
        similarWordsContainer.removeAllViews();
        similarWordsContainer.setVisibility(View.GONE);
        // Each entry is "id,..." separated by ';'; load the words other than the current one
        Observable.fromArray(TextUtils.split(curWordSet.getWordStr(), ";"))
            .subscribeOn(Schedulers.io())
            .map((Function<String, Integer>) s -> {
                // An entry such as "12,abc" yields 12; an entry without a comma yields -1, which
                // the filter below drops together with the current word's own id.
                int index = s.indexOf(',');
                if (index >= 0) {
                    return Integer.parseInt(s.substring(0, index));
                } else {
                    return -1;
                }
            })
            .filter((Predicate<Integer>) i -> i >= 0 && i != curWord.getWordId())
            .map((Function<Integer, NullableValue<WordBean>>) i -> {
                // Ids with no stored word become an empty wrapper rather than null, and onNext
                // skips them, so missing words leave no gap in the list.
                WordBean w = WordDao.getInstance().getWordByIndex(i);
                if (w == null) {
                    return NullableValue.empty();
                } else {
                    return new NullableValue<>(w);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleObserver<NullableValue<WordBean>>() {
                @Override
                public void onNext(NullableValue<WordBean> o) {
                    if (o.getValue() != null) {
                        similarWordsContainer.addView(WordViewBuilder.createWordView(
                                ExamRunMode34ForConsolidateFragment.this, inflater, o.getValue()));
                    }
                }
            });
        // Runs right after the asynchronous load is started, not after it finishes, so the option
        // words appear before the similar words do.
        WordViewBuilder.fillWordContainer(this, inflater, optionsContainer, optionWords, correctIndex);
    }

    /**
     * Resets both popup labels to their "set" wording; it runs at popup creation and after every
     * question load, so the labels do not carry over between questions.
     */
    private void bindModeButtons() {
        tooEasyButton.setText("设为太简单");
        unfamiliarButton.setText("设为生词");
        tooEasyButton.setOnClickListener(v -> {
            // Only FAMILIAR moves to TOO_EASY; from TOO_EASY or UN_FAMILIAR the tap returns to
            // FAMILIAR, so tapping "too easy" while the word is marked unfamiliar clears that mark
            // instead of switching to too easy.
            if (examActivity.scope == ExamConsolidateActivity.FamiliarityLevel.FAMILIAR) {
                examActivity.setScope(ExamConsolidateActivity.FamiliarityLevel.TOO_EASY);
                tooEasyButton.setText("取消太简单");
                unfamiliarButton.setText("设为生词");
            } else {
                examActivity.setScope(ExamConsolidateActivity.FamiliarityLevel.FAMILIAR);
                tooEasyButton.setText("设为太简单");
            }
            // The popup closes 700 ms after the tap, so the changed label stays on screen until
            // then.
            AndroidSchedulers.mainThread().scheduleDirect(dismissPopupTask, 700, TimeUnit.MILLISECONDS);
        });
        unfamiliarButton.setOnClickListener(v -> {
            if (examActivity.scope == ExamConsolidateActivity.FamiliarityLevel.FAMILIAR) {
                examActivity.setScope(ExamConsolidateActivity.FamiliarityLevel.UN_FAMILIAR);
                unfamiliarButton.setText("取消生词");
                tooEasyButton.setText("设为太简单");
            } else {
                examActivity.setScope(ExamConsolidateActivity.FamiliarityLevel.FAMILIAR);
                unfamiliarButton.setText("设为生词");
            }
            AndroidSchedulers.mainThread().scheduleDirect(dismissPopupTask, 700, TimeUnit.MILLISECONDS);
        });
    }

    /**
     * Called once a question is finished: it disables all four options so later taps are ignored
     * and restores the normal background, text colours and empty icons for the next question.
     */
    private void resetOptions() {
        for (int i = 0; i < optionTexts.length; i ++) {
            optionViews[i].setEnabled(false);
            optionViews[i].setBackgroundResource(optionBackgrounds[0]);
            optionTexts[i].setTextColor(getResources().getColor(normalTextColor));
            optionLetters[i].setTextColor(getResources().getColor(normalTextColor));
            optionTexts[i].setText("");
            optionIcons[i].setBackgroundDrawable(null);
        }
    }

    /**
     * Builds the popup from its own inflated layout with a transparent background and
     * outside-touch dismissal; it must run before bindModeButtons, which needs the two label views
     * found here.
     */
    private void initPopupMenu() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.message, null);
        menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setFocusable(true);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        menuPopup.setBackgroundDrawable(dw);
        menuPopup.update();
        contentView.setFocusableInTouchMode(true);
        menuPopup.setAnimationStyle(R.style.TopPopAnim_Profile);
        tooEasyButton = (TextView) contentView.findViewById(R.id.tv_too_easy);
        unfamiliarButton = (TextView) contentView.findViewById(R.id.tv_unfamiliar);
        bindModeButtons();
    }

    private void initListeners() {
        // The slide-up animation is loaded once and reused each time a wrong option's explanation
        // appears.
        enterAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up_in);
        enterAnimation.setDuration(400);
        submitButton.setOnClickListener(this);
        hintButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        toggleArea.setOnClickListener(this);
        initPopupMenu();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be ExamConsolidateActivity, because the familiarity scope is read
        // and set on it.
        examActivity = (ExamConsolidateActivity) activity;
        setExamController(new ExamController(examActivity));
        questionText = getView().findViewById(R.id.exam_run_question);
        promptText = getView().findViewById(R.id.exam_run_question_prompt);
        questionContainer = getView().findViewById(R.id.exam_run_question_container);
        optionsContainer = getView().findViewById(R.id.exam_run_options_container);
        explanationContainer = getView().findViewById(R.id.exam_run_explanation_container);
        toggleArea = getView().findViewById(R.id.exam_run_toggle_area);
        similarWordsContainer = getView().findViewById(R.id.exam_run_simiar_word_container);
        toggleIcon = getView().findViewById(R.id.test_word_toggle_icon);
        hintButton = getView().findViewById(R.id.exam_run_word_hint);
        submitButton= getView().findViewById(R.id.exam_run_word_check);
        continueView = getView().findViewById(R.id.exam_run_continue);
        menuButton = getView().findViewById(R.id.exam_run_menu);
        optionGroup = getView().findViewById(R.id.exam_run_option_group);
        // Each option root contains the same child ids, so the children are looked up inside that
        // root; the letters read "A." to "D.".
        for (int i = 0; i < 4; i++) {
            View rootView = getView().findViewById(optionViewIds[i]);
            optionViews[i] = rootView.findViewById(R.id.option_container);
            optionLetters[i] = rootView.findViewById(R.id.option_letter);
            optionTexts[i] = rootView.findViewById(R.id.option_text);
            optionIcons[i] = rootView.findViewById(R.id.option_icon);
            optionLetters[i].setText((char) ('A' + i) + ".");
            optionViews[i].setOnClickListener(this);
        }
        inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        distractorProvider = new WordQuestionLoader();
        // Only the normal style differs by theme; the green and red styles are shared.
        optionBackgrounds = new int[3];
        if (ThemeManager.isNightMode()) {
            optionBackgrounds[0] = R.drawable.option_drawable_selector_night;
            optionBackgrounds[1] = R.drawable.option_drawable_selector_green;
            optionBackgrounds[2] = R.drawable.option_drawable_selector_red;
            normalTextColor = R.color.text_gray;
        } else {
            optionBackgrounds[0] = R.drawable.option_drawable_selector;
            optionBackgrounds[1] = R.drawable.option_drawable_selector_green;
            optionBackgrounds[2] = R.drawable.option_drawable_selector_red;
            normalTextColor = R.color.single_choice_option_normal;
        }
        initListeners();
        // Without a word set there is nothing to show yet, so the first refresh waits for a later
        // call.
        if (curWordSet != null) {
            refreshView();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including menu and toggle, is ignored while no question is loaded.
        if (curQuestion == null) {
            Logger.log("con mode34 click curQuestion null");
            return;
        }
        // Submit is visible only after the question is finished, and it turns the retry flag into
        // the reported answer.
        if (v == submitButton) {
            if (needsRetry) {
                onAnswerSelected(ExamController.ExamAnswer.AGAIN);
            } else {
                onAnswerSelected(ExamController.ExamAnswer.RIGHT);
            }
        } else if (v == hintButton) {
            promptText.setVisibility(View.VISIBLE);
            hintButton.setVisibility(View.INVISIBLE);
        } else if (v == optionViews[0] || v == optionViews[1] || v == optionViews[2] ||
                v == optionViews[3]) {
            for (int i = 0; i < optionTexts.length; i++) {
                if (v == optionViews[i]) {
                    if (i == correctIndex) {
                        explanationContainer.setVisibility(View.GONE);
                        optionIcons[i].setBackgroundResource(R.drawable.correct_check);
                        optionViews[i].setBackgroundResource(optionBackgrounds[1]);
                        optionTexts[i].setTextColor(getResources().getColor(R.color
                                .correct_text_color));
                        optionLetters[i].setTextColor(getResources().getColor(R.color
                                .correct_text_color));
                    } else if (i == optionViews.length - 1) {
                        needsRetry = true;
                        explanationContainer.setVisibility(View.GONE);
                    } else {
                        optionIcons[i].setBackgroundResource(R.drawable.wrong_mark);
                        optionViews[i].setBackgroundResource(optionBackgrounds[2]);
                        optionTexts[i].setTextColor(Color.parseColor("#ff3737"));
                        optionLetters[i].setTextColor(Color.parseColor("#ff3737"));
                        explanationContainer.removeAllViews();
                        explanationContainer.addView(WordViewBuilder.createWordView(this, inflater, optionWords[i]));
                        // 10 dp is converted to pixels for the current density, so the explanation
                        // padding looks the same on every screen.
                        int padding = DensityUtil.dpToPx(activity, 10);
                        explanationContainer.setPadding(padding, 0, padding, padding);
                        explanationContainer.startAnimation(enterAnimation);
                        explanationContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
            // The question is finished once the right option or "I don't know" is chosen
            if (v == optionViews[correctIndex] || v == optionViews[3]) {
                if (UserPreferences.isAutoPronunciation()) {
                    PlayerManager.getInstance().playWord(curWord);
                }
                continueView.setVisibility(View.VISIBLE);
                optionGroup.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                hintButton.setVisibility(View.GONE);
                questionText.setText(WordViewBuilder.INSTANCE.formatCollocation(curWordSet));
                promptText.setVisibility(View.VISIBLE);
                // After finishing, the options are hidden and the collocation text replaces the
                // question, so submit is the only way forward.
                resetOptions();
            } else {
                // A wrong meaning tap leaves the other options enabled, so the user can tap again,
                // but the retry flag is already set.
                needsRetry = true;
            }
        } else if (v == menuButton) {
            // measure(0, 0) gets the popup size before it is shown; the offsets put its right edge
            // at the button's left edge and centre it vertically: with a 40 px button and 100x60
            // content the offsets are (-100, -50), spanning 10 px above to 10 px below the button.
            View contentView = menuPopup.getContentView();
            contentView.measure(0, 0);
            menuPopup.showAsDropDown(menuButton, -contentView.getMeasuredWidth(),
                    -menuButton.getHeight()/2 - contentView.getMeasuredHeight()/2);
        } else if (v == toggleArea) {
            // The similar-words area starts collapsed on every question, and the arrow icon
            // follows its visibility.
            if (similarWordsContainer.getVisibility() == View.GONE) {
                similarWordsContainer.setVisibility(View.VISIBLE);
                toggleIcon.setImageResource(R.drawable.ic_arrow_up);
            } else {
                similarWordsContainer.setVisibility(View.GONE);
                toggleIcon.setImageResource(R.drawable.ic_arrow_down);
            }
        }
    }

    /**
     * Posted on the main thread by both scope buttons; it dismisses the popup after the delay.
     */
    Runnable dismissPopupTask = new Runnable() {
        @Override
        public void run() {
            menuPopup.dismiss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consolidate_exam_mode4, container, false);
    }

    /**
     * Resets the question's view state before the asynchronous load, so earlier answers and
     * explanations are gone while the new options arrive.
     */
    @Override
    protected void refreshView() {
        promptText.setVisibility(View.INVISIBLE);
        hintButton.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
        continueView.setVisibility(View.INVISIBLE);
        optionGroup.setVisibility(View.VISIBLE);
        explanationContainer.setVisibility(View.GONE);
        similarWordsContainer.setVisibility(View.GONE);
        toggleIcon.setImageResource(R.drawable.ic_arrow_down);
        needsRetry = false;
        // Drawing the slot before the load means the onNext loop knows where to put the current
        // word.
        correctIndex = randomIndex();
        // Each question takes one answer again, as the other exam cards arm it for theirs.
        enableInput();
        promptText.setText(curWordSet.getCollocCn());
        // Bound to the fragment's lifecycle, so the callback that fills the options does not
        // outlive the fragment.
        distractorProvider.load(curWordSet, curWord)
                .compose(RxUtils.bindLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Pair<String, List<WordBean>>>() {
                    @Override
                    public void onNext(Pair<String, List<WordBean>> pair) {
                        questionText.setText(pair.first);
                        TextSizeAdjuster.adjust(activity, questionText);
                        int j = 0;
                        // j walks the distractor list only for non-correct slots, so the list
                        // needs at least two words; with correctIndex 1, slot 0 takes distractor
                        // 0, slot 1 the current word and slot 2 distractor 1.
                        for (int i = 0; i < 3; i++) {
                            String option;
                            if (i == correctIndex) {
                                // The correct slot shows curWord's meaning, as the others show theirs.
                                optionWords[i] = curWord;
                                option = curWord.getCnMeaning();
                            } else {
                                WordBean word = pair.second.get(j);
                                optionWords[i] = word;
                                option = word.getCnMeaning();
                                j++;
                            }
                            optionTexts[i].setText(option);
                            optionViews[i].setEnabled(true);
                        }
                        optionTexts[3].setText("我不知道");
                        optionViews[3].setEnabled(true);
                        // Runs after optionWords is complete, because it hands that array and
                        // correctIndex to the word container builder.
                        populateOptions();
                        bindModeButtons();
                    }
                });
    }
}
