/*
 * Builds a phrase from word chips: the title shows the target meaning, one empty slot is added per
 * word of the answer, and the choice chips mix the answer's words with those of at most two
 * distractors, sorted. Chip selections fill the first empty slot, and once no slot is empty the
 * answer is sent to ExamDYActivity. The hint control marks the distractor words among the chips,
 * lists them in resultFlow and reveals submit. Pressing submit clears checking, so that answer is
 * always reported as wrong.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.dyword;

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
import cn.edu.garmero.wordsnet_d.bean.exam.ExamItem;
import cn.edu.garmero.wordsnet_d.bean.exam.ExamWord;
import cn.edu.garmero.wordsnet_d.bean.exam.QuestionHelper;
import cn.edu.garmero.wordsnet_d.bean.word.Word;
import cn.edu.garmero.wordsnet_d.data.db.WordRepository;
import cn.edu.garmero.wordsnet_d.listener.WordEventListener;
import cn.edu.garmero.wordsnet_d.listener.WordSelectionListener;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.ui.activity.ExamDYActivity;
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.FlowLayout;
import cn.edu.garmero.wordsnet_d.ui.view.word.ChoiceView;
import cn.edu.garmero.wordsnet_d.ui.view.word.SlotView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExamDYMode4Fragment extends BaseFragment implements View.OnClickListener, WordSelectionListener, WordEventListener {
    private ExamItem currentItem;

    private TextView titleText, submitButton, hintLabel;
    private LinearLayout hintLayout;
    private FlowLayout choiceFlow, optionFlow, resultFlow;
    private ScrollView scrollView;

    /**
     * True while the answer still counts; set back to true on each setItem and to false only by
     * the submit button.
     */
    private boolean checking;
    /**
     * hintWords holds distractor spellings, correctWords the answer spellings in slot order, and
     * choiceWords every chip text in the same order as choiceFlow's children.
     */
    private List<String> hintWords, correctWords, choiceWords;

    private WordRepository wordService;

    private QuestionHelper questionHelper;


    public ExamDYMode4Fragment() {
    }

    @SuppressLint("ValidFragment")
    public ExamDYMode4Fragment(ExamItem item) {
        // The item is only stored here; views do not exist yet, so setItem runs later from
        // initViews.
        this.currentItem = item;
        this.questionHelper = new QuestionHelper(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.exam_dy_4, container, false);
    }

    /**
     * Views are looked up first, then initViews fills them for the stored item.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        initViews();
    }

    private void bindViews() {
        optionFlow = (FlowLayout) getView().findViewById(R.id.optionFlow);
        choiceFlow = (FlowLayout) getView().findViewById(R.id.choiceFlow);
        resultFlow = (FlowLayout) getView().findViewById(R.id.resultFlow);
        scrollView = (ScrollView) getView().findViewById(R.id.scrollView);
        titleText = (TextView) getView().findViewById(R.id.titleText);
        hintLayout = (LinearLayout) getView().findViewById(R.id.hintLayout);
        hintLabel = (TextView) getView().findViewById(R.id.hint);
        submitButton = (TextView) getView().findViewById(R.id.submit);
    }

    private void initViews() {
        submitButton.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG); // 代码中设置文本下划线
        submitButton.getPaint().setAntiAlias(true);
        hintLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The lists are created here and only cleared afterwards, so setItem depends on initViews
        // having run.
        wordService = WordRepository.getInstance();
        hintWords = new ArrayList<String>();
        correctWords = new ArrayList<String>();
        choiceWords = new ArrayList<String>();
        hintLabel.setText("给点提示");
        if (currentItem != null) {
            setItem(currentItem);
        }
    }

    /**
     * Rebuilds all three flows and lists for a new item and returns to the unhinted, checking
     * state with submit hidden.
     */
    public void setItem(ExamItem item) {
        this.currentItem = item;
        if (questionHelper == null) {
            questionHelper = new QuestionHelper(item);
        }
        optionFlow.removeAllViews();
        choiceFlow.removeAllViews();
        resultFlow.removeAllViews();

        hintWords.clear();
        correctWords.clear();
        choiceWords.clear();

        checking = true;
        scrollView.setVisibility(View.GONE);
        submitButton.setVisibility(View.INVISIBLE);
        hintLayout.setVisibility(View.VISIBLE);

        titleText.setText(item.getExamWord().getMeaning());

        // 1 计算选项词汇
        questionHelper.prepareDistractors(this.currentItem.getExamWord());
        List<ExamWord> ExamWords = questionHelper.getDistractors();
        // Example: three distractors are trimmed to the first two. If each has two word ids, four
        // spellings become chips. Ids with no stored word are skipped.
        if (ExamWords.size() > 2) {
            ExamWords = ExamWords.subList(0, 2);
        }
        for (int i = 0; i < ExamWords.size(); ++i) {
            ExamWord examWord = ExamWords.get(i);
            int[] wordIds = examWord.getWordIds();
            for (int j = 0; j < wordIds.length; ++j) {
                Word word = wordService.getWordById(wordIds[j]);
                if (word != null) {
                    choiceWords.add(word.getSpelling());
                }
            }
        }

        // 2 提示词汇
        hintWords.addAll(choiceWords);

        // 3 正确答案
        int[] wordIds = item.getExamWord().getWordIds();
        // A slot is added only for ids that resolve to a word, so the slot count always equals
        // correctWords.size() and isAnswerCorrect can pair them by index.
        for (int i = 0; i < wordIds.length; ++i) {
            Word word = wordService.getWordById(wordIds[i]);
            if (word != null) {
                correctWords.add(word.getSpelling());
                optionFlow.addView(new SlotView(activity, this, true));
            }
        }
        // Example: four distractor spellings plus three answer spellings give seven chips. Sorting
        // puts equal spellings next to each other, and chip i is built from choiceWords.get(i),
        // which showHint relies on.
        choiceWords.addAll(correctWords);

        // 4 排序
        Collections.sort(choiceWords);

        // 5 显示在界面上
        for (int i = 0; i < choiceWords.size(); ++i) {
            choiceFlow.addView(new ChoiceView(activity, choiceWords
                    .get(i), i, this));
        }
    }

    @Override
    public void onWordSelected(String selection) {
        // Despite its name, this returns the first empty slot; if every slot is filled the
        // selection is dropped.
        SlotView emptySlot = findFilledSlot();
        if (emptySlot != null) {
            if (selection != null && selection.length() > 0) {
                emptySlot.setStr(selection);
            }
        }
        // Fires as soon as the last slot fills, so no extra tap is needed to submit.
        if (slotsEmpty()) {
            submitAnswer();
        }
    }

    @Override
    public void onWordRemoved(String wordStr) {
        ChoiceView choiceView = findChoiceView(wordStr);
        if (choiceView != null) {
            choiceView.restore();
        }
    }

    /**
     * Returns true when no slot is empty, which also holds when there are no slots at all.
     */
    private boolean slotsEmpty() {
        for (int i = 0; i < optionFlow.getChildCount(); ++i) {
            SlotView slotView = (SlotView) optionFlow.getChildAt(i);
            if (slotView.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private SlotView findFilledSlot() {
        for (int i = 0; i < optionFlow.getChildCount(); ++i) {
            SlotView slotView = (SlotView) optionFlow.getChildAt(i);
            if (slotView.isEmpty()) {
                return slotView;
            }
        }
        return null;
    }

    private ChoiceView findChoiceView(String target) {
        for (int i = 0; i < choiceFlow.getChildCount(); ++i) {
            ChoiceView choiceView = (ChoiceView) choiceFlow.getChildAt(i);
            if (choiceView.isUsed()) {
                if (!choiceView.isHinted()) {
                    String str = choiceView.getTextString();
                    if (target.equals(str)) {
                        return choiceView;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Taking a hint swaps the hint control for the submit button, so submit can only be
        // reached after a hint.
        if (v == hintLayout) {
            showHint();
            hintLayout.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        } else if (v == submitButton) {
            checking = false;
            submitAnswer();
        }
    }

    /**
     * Clears every filled slot, then marks one chip per distractor spelling as hinted and copies
     * its text into resultFlow.
     */
    private void showHint() {
        scrollView.setVisibility(View.VISIBLE);
        for (int i = 0; i < optionFlow.getChildCount(); ++i) {
            SlotView slotView = (SlotView) optionFlow.getChildAt(i);
            if (!slotView.isEmpty()) {
                slotView.clear();
            }
        }
        ArrayList<String> hintList = new ArrayList<String>(hintWords);
        while (hintList.size() > 0) {
            String str = hintList.get(0);
            hintList.remove(0);
            int position = choiceWords.indexOf(str);
            if (-1 != position) {
                ChoiceView tempView = (ChoiceView) choiceFlow
                        .getChildAt(position);
                // Duplicates sit side by side after sorting. Example: chips [a, b, b, c] with
                // hints [b, b] mark position 1 first; the second b finds 1 already hinted and
                // moves to 1 + 1 + 0 = 2. If no further copy exists, the loop stops on the already
                // hinted chip.
                while (tempView.isHinted()) {
                    int i = choiceWords.subList(position + 1,
                            choiceWords.size()).indexOf(str);
                    if (-1 == i) {
                        break;
                    } else {
                        position += 1 + i;
                        tempView = (ChoiceView) choiceFlow
                                .getChildAt(position);
                    }
                }
                tempView.markHinted();
                resultFlow.addView(new ChoiceView(activity, tempView
                        .getTextString()));
            }
        }
    }

    private void submitAnswer() {
        boolean result = isAnswerCorrect();
        Logger.log("模式4，点击'下一个'按钮,result=" + result);
        ((ExamDYActivity) activity).submitAnswer(currentItem, result);
    }

    private boolean isAnswerCorrect() {
        // An answer sent via submit is false whatever the slots hold.
        if (!checking) {
            return checking;
        }
        // Compares slot i with correctWords i in order, so the right words in a different order
        // still count as wrong.
        for (int i = 0; i < correctWords.size(); ++i) {
            String correctAnswer = correctWords.get(i);
            SlotView slotView = (SlotView) optionFlow.getChildAt(i);
            String userAnswer = slotView.getText();
            if (!correctAnswer.equals(userAnswer)) {
                return false;
            }
        }
        return true;
    }
}
