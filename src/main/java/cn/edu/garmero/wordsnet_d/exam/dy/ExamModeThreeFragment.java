/*
 * Runs a word-building question: each resolvable word id of the session's word becomes one empty
 * answer slot, and those lemmas, mixed with lemmas of up to two further words from a WordSelector,
 * become sorted chips to pick from. showMessage fills the first empty slot and submits once no
 * slot is left empty; onResult restores a used chip by its text. The hint clears the slots and
 * moves distractor chips into a separate area. Giving up or filling every slot ends in
 * submitResult, which passes the session and a pass flag to ExamDYActivity. Views are bound in
 * onActivityCreated, and setQuestion needs them, the lists and the selector.
 */
package cn.edu.garmero.wordsnet_d.exam.dy;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.review.DyWordBean;
import cn.edu.garmero.wordsnet_d.bean.review.ReviewSession;
import cn.edu.garmero.wordsnet_d.bean.review.WordSelector;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.callback.StringCallback;
import cn.edu.garmero.wordsnet_d.callback.TextCallback;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.activity.ExamDYActivity;
import cn.edu.garmero.wordsnet_d.ui.view.FlowLayout;
import cn.edu.garmero.wordsnet_d.ui.view.chip.ClickableChipView;
import cn.edu.garmero.wordsnet_d.ui.view.chip.ReturnChipView;
import cn.edu.garmero.wordsnet_d.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExamModeThreeFragment extends BaseFragment implements View.OnClickListener, TextCallback, StringCallback {

    /**
     * Current question, set by the one-argument constructor or by setQuestion.
     */
    private ReviewSession session;
    /**
     * optionsLayout holds one slot per correct lemma, answerLayout the sorted chips to pick from,
     * and resultLayout the distractor copies added by the hint.
     */
    private FlowLayout optionsLayout, answerLayout, resultLayout;
    private ScrollView scrollView;
    private TextView hintText;
    private LinearLayout hintContainer;
    private TextView submitText, hintButton;
    /**
     * Only the one-argument constructor sets this, so a fragment made through the no-arg
     * constructor never deals a question.
     */
    private WordSelector wordChooser;
    /**
     * allWords keeps only distractor lemmas, answerWords the correct lemmas in slot order, and
     * optionWords both sorted, with index i matching chip i of answerLayout.
     */
    private List<String> allWords, answerWords, optionWords;
    /**
     * Set to true for each new question; the give-up button clears it, which makes checkAnswer
     * fail without comparing.
     */
    private boolean hintShown;
    private WordDao wordService;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        initViews();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_exam_mode_three, container, false);

        return view;
    }

    private void bindViews() {
        optionsLayout = (FlowLayout) getView().findViewById(R.id.fl_ex1);
        answerLayout = (FlowLayout) getView().findViewById(R.id.fl_ex_answer);
        resultLayout = (FlowLayout) getView().findViewById(R.id.fl_ex_answer_result);
        scrollView = (ScrollView) getView().findViewById(R.id.container_for_answer);
        hintText = (TextView) getView().findViewById(R.id.tv_ex_meaning_hint);
        hintContainer = (LinearLayout) getView().findViewById(R.id.container_for_hint);
        submitText = (TextView) getView().findViewById(R.id.tv_ex_hint);
        hintButton = (TextView) getView().findViewById(R.id.tv_ex_give_up);
    }

    private void initViews() {
        hintButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        hintButton.getPaint().setAntiAlias(true);
        hintContainer.setOnClickListener(this);

        hintButton.setOnClickListener(this);
        // The lists are created here, so setQuestion can only run after initViews.
        wordService = WordDao.getInstance();
        allWords = new ArrayList<>();
        answerWords = new ArrayList<>();
        optionWords = new ArrayList<>();
        submitText.setText("给点提示");
        // Deals the question given at construction; a fragment without a session or selector stays
        // empty.
        if (session != null && wordChooser != null) {
            setQuestion(session);
        }
    }

    /**
     * Compares slot i's text with answerWords[i] for every answer word, so content and order must
     * both match; for example, answers [take, off] filled as [off, take] fail at i = 0. With no
     * answer words it passes.
     */
    private boolean checkAnswer() {
        boolean result;

        // After giving up the flag is false, and that false is returned at once.
        if (hintShown) {
            result = true;
        } else {
            return hintShown;

        }
        for (int i = 0; i < answerWords.size(); i++) {
            String word = answerWords.get(i);
            ReturnChipView chip = ((ReturnChipView) optionsLayout.getChildAt(i));

            if (!word.equals(chip.getText())) {
                result = false;
                break;
            }
        }
        return result;
    }

    //提示：清空已填的空位，并把干扰词从候选区移到结果区
    private void showHint() {
        scrollView.setVisibility(View.VISIBLE);
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            ReturnChipView chip = (ReturnChipView) optionsLayout.getChildAt(i);
            if (chip.isEmpty()) {
                continue;
            }
            chip.returnToList();
        }
        // Works on a copy so each distractor lemma is consumed once, repeated lemmas included.
        List<String> theAllWords= new ArrayList<>(allWords);
        while (theAllWords.size() > 0) {
            String word = theAllWords.get(0);
            theAllWords.remove(0);
            int idx = optionWords.indexOf(word);//该单词在候选单词里第一次出现的位置
            if (idx == -1) continue;
            // Child idx matches optionWords idx because setQuestion added chips in that list's
            // order.
            ClickableChipView chip = (ClickableChipView) answerLayout.getChildAt(idx);
            // A repeated word needs a later copy: with optionWords [a, b, b, c] and b twice in
            // allWords, the first pass hides chip 1; the second finds chip 1 hidden, searches the
            // sublist from 2, gets 0 and moves to idx 1 + 0 + 1 = 2.
            while (chip.isHidden()) {
                int collision = optionWords.subList(idx + 1, optionWords.size()).indexOf(word);
                if (-1 == collision) break;
                idx += collision + 1;
                chip = (ClickableChipView) answerLayout.getChildAt(idx);
            }
            chip.hide();
            // The result area gets a new view with the same text, while the original chip is
            // hidden.
            resultLayout.addView(new ClickableChipView(requireActivity(), chip.getTextString()));
        }
    }


    /**
     * Only chips already dismissed and not hidden by the hint qualify; returns the first whose
     * text matches, or null.
     */
    private ClickableChipView findUnusedWordView(String text) {
        for (int i = 0; i < answerLayout.getChildCount(); i++) {
            ClickableChipView chip = (ClickableChipView) answerLayout.getChildAt(i);
            if (!chip.isDismissed() || chip.isHidden())
                continue;
            if (text.equals(chip.getTextString())) {
                return chip;
            }
        }
        return null;
    }

    /**
     * Returns the first empty slot in layout order, or null when all are filled.
     */
    private ReturnChipView findEmptySlot() {
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            ReturnChipView chip = (ReturnChipView) optionsLayout.getChildAt(i);
            if (chip.isEmpty())
                return chip;
        }
        return null;
    }

    /**
     * The host activity must be an ExamDYActivity, or the cast fails.
     */
    private void submitResult() {
        boolean result = checkAnswer();
        Logger.logDebug("模式4，点击'下一个'按钮,result="+result);
        ((ExamDYActivity) requireActivity()).showAnswer(session, result);
    }

    /**
     * True when no slot is empty, including when there are no slots at all; that is the condition
     * for submitting.
     */
    private boolean isNoneSelected() {
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            ReturnChipView chip = (ReturnChipView) optionsLayout.getChildAt(i);
            if (chip.isEmpty())
                return false;
        }
        return true;
    }



    @Override
    public void showMessage(String text) {
        ReturnChipView toFill = findEmptySlot();
        if (null != toFill && null != text && text.length() > 0) {
            toFill.setStr(text);
        }
        if (isNoneSelected()) {
            submitResult();
        }
    }

    @Override
    public void onResult(String text) {
        ClickableChipView clicked = findUnusedWordView(text);
        if (null != clicked) {
            clicked.restore();
        }
    }


    @Override
    public void onClick(View v) {
        // The hint container is swapped for the give-up button; INVISIBLE keeps the container's
        // space in the layout.
        if (v == hintContainer) {
            showHint();
            hintContainer.setVisibility(View.INVISIBLE);
            hintButton.setVisibility(View.VISIBLE);
        } else if (v == hintButton) {
            // Clearing the flag forces checkAnswer to report a failure.
            hintShown = false;
            submitResult();
        }
    }

    public ExamModeThreeFragment() {

    }

    /**
     * Clears all three layouts and lists before refilling, so one fragment can be reused for
     * successive questions.
     */
    public void setQuestion(ReviewSession question) {
        this.session = question;
        optionsLayout.removeAllViews();
        answerLayout.removeAllViews();
        resultLayout.removeAllViews();
        allWords.clear();
        answerWords.clear();
        optionWords.clear();
        hintShown = true;
        scrollView.setVisibility(View.GONE);
        hintButton.setVisibility(View.INVISIBLE);
        hintContainer.setVisibility(View.VISIBLE);
        hintText.setText(session.getDyWord().getMeaning());
        // getNextWords is asked only after the current word is marked seen.
        this.wordChooser.markSeen(session.getDyWord());
        List<DyWordBean> otherWords = this.wordChooser.getNextWords();
        // At most two further words supply distractors; each may add several lemmas, one per id
        // that resolves.
        if (otherWords.size() > 2) {
            otherWords = otherWords.subList(0, 2);
        }
        for (int i = 0; i < otherWords.size(); i++) {
            int[] ids = otherWords.get(i).getWordIds();
            for (int j = 0; j < ids.length; j++) {
                WordBean word = wordService.getWordByIndex(ids[j]);
                if (null != word) {
                    optionWords.add(word.getLemma());
                }
            }
        }
        // Copied before the answer lemmas are added, so allWords holds distractors only.
        allWords.addAll(optionWords);
        int[] ids = this.session.getDyWord().getWordIds();
        for (int i = 0; i < ids.length; i++) {
            WordBean word = wordService.getWordByIndex(ids[i]);
            if (null != word) {
                answerWords.add(word.getLemma());
                // A slot is added only when the id resolves, keeping the slot count equal to
                // answerWords' size, which checkAnswer relies on.
                optionsLayout.addView(new ReturnChipView(requireActivity(), this, true));
            }
        }
        optionWords.addAll(answerWords);
        // Sorting mixes the answer lemmas among the distractors; chip indices follow the sorted
        // order.
        Collections.sort(optionWords);
        for (int i = 0; i < optionWords.size(); i++) {
            answerLayout.addView(new ClickableChipView(requireActivity(), optionWords.get(i), i, this));
        }
    }

    @SuppressLint("ValidFragment")
    public ExamModeThreeFragment(ReviewSession question) {
        this.session = question;
        this.wordChooser = new WordSelector(this.session);
    }

}
