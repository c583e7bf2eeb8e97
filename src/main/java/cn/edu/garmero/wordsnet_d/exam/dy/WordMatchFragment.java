/*
 * Runs a matching exercise. Each meaning of each word in the question's example becomes one tile
 * and one blank, and the user fills the blanks in order through the chip callbacks. showMessage
 * puts chip text into the first empty blank, and onResult restores the matching dismissed tile.
 * Once no blank reports empty, the answer goes to ExamDYActivity.showAnswer with a
 * position-by-position correctness check. The "answer" link turns checking off, so that submission
 * is always reported wrong. setQuestion needs the views bound and answers created, which initViews
 * guarantees when it calls setQuestion.
 */
package cn.edu.garmero.wordsnet_d.exam.dy;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.review.ReviewSession;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.callback.StringCallback;
import cn.edu.garmero.wordsnet_d.callback.TextCallback;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.activity.ExamDYActivity;
import cn.edu.garmero.wordsnet_d.ui.view.FlowLayout;
import cn.edu.garmero.wordsnet_d.ui.view.chip.ClickableChipView;
import cn.edu.garmero.wordsnet_d.ui.view.chip.ReturnChipView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WordMatchFragment extends BaseFragment implements
        View.OnClickListener, TextCallback, StringCallback {
    private FlowLayout tileLayout;

    private ReviewSession question;
    private FlowLayout blankLayout;
    private WordDao wordManager;
    private TextView wordText;
    private LinearLayout hintLayout;
    private TextView answerText;
    private TextView hintText;

    /**
     * Expected meanings in blank order; its index i matches blank child i.
     */
    private List<String> answers;
    /**
     * Set true by setQuestion and false by the answer link; while false, isAnswerCorrect returns
     * false.
     */
    private boolean checkEnabled;


    /**
     * Static, so the in-place shuffle in setQuestion reorders it for every instance.
     */
    public static List<Integer> optionIds = new ArrayList<Integer>() {{
        add(R.drawable.word_match_option_bg1);
        add(R.drawable.word_match_option_bg2);
        add(R.drawable.word_match_option_bg3);
        add(R.drawable.word_match_option_bg4);
        add(R.drawable.word_match_option_bg5);
        add(R.drawable.word_match_option_bg6);
        add(R.drawable.word_match_option_bg7);
        add(R.drawable.word_match_option_bg8);
    }};

    public WordMatchFragment() {
    }

    @SuppressLint("ValidFragment")
    public WordMatchFragment(ReviewSession question) {
        this.question = question;
    }

    private void submitAnswer() {
        ((ExamDYActivity) requireActivity()).showAnswer(question, isAnswerCorrect());
    }


    /**
     * 判断是否全部填充
     *
     * @return 都非空时返回真
     */
    private boolean allBlanksEmpty() {
        // Returns false as soon as any blank reports isEmpty, and true when none does, including
        // when there are no blanks.
        boolean isAllEmpty = true;
        for (int i = 0; i < blankLayout.getChildCount(); i++) {
            ReturnChipView chip = (ReturnChipView) blankLayout.getChildAt(i);
            if (chip.isEmpty()) {
                isAllEmpty = false;
                break;
            }
        }

        return isAllEmpty;
    }


    /**
     * Bind all views.
     */
    private void bindViews() {
        blankLayout = (FlowLayout) getView().findViewById(R.id.et_word_match_blank_container);
        tileLayout = (FlowLayout) getView().findViewById(R.id.fl_word_match_tiles);
        wordText = (TextView) getView().findViewById(R.id.tv_word_match_word);
        hintLayout = (LinearLayout) getView().findViewById(R.id.ll_word_match_hint);
        hintText = (TextView) getView().findViewById(R.id.tv_word_math_hint);
        answerText = (TextView) getView().findViewById(R.id.tv_word_match_submit);
    }


    /**
     * 通过文字返回对应的选项View
     */
    private ClickableChipView findTileByText(String label) {
        // Matches only tiles that are dismissed and whose text equals the label exactly. A null
        // label would throw here when there is at least one tile.
        for (int i = 0; i < tileLayout.getChildCount(); i++) {
            ClickableChipView chip = (ClickableChipView) tileLayout.getChildAt(i);
            if (chip.isDismissed() && label.equals(chip.getTextString())) {
                return chip;
            }
        }

        return null;
    }

    /**
     * 获取第一个空的填空
     *
     * @return null if none
     */
    private ReturnChipView findFilledBlank() {
        // Returns the first blank whose isEmpty() is true, scanning left to right.
        for (int i = 0; i < blankLayout.getChildCount(); i++) {
            ReturnChipView chip = (ReturnChipView) blankLayout.getChildAt(i);
            if (chip.isEmpty()) {
                return chip;
            }
        }

        return null;
    }

    /**
     * 返回答案是否正确
     */
    private boolean isAnswerCorrect() {
        // Turning checking off makes any submission count as wrong, whatever the blanks hold.
        if (!checkEnabled) return false;
        boolean isCorrect = true;

        // Compares by position: expected [x, y] with blanks "y", "x" fails at i = 0. Blank count
        // equals answers.size() because setQuestion adds one blank per answer.
        for (int i = 0; i < answers.size(); i++) {
            String s = ((ReturnChipView) blankLayout.getChildAt(i)).getText().toString();
            String a = answers.get(i);
            if (!a.equals(s)) {
                isCorrect = false;
                break;
            }
        }

        return isCorrect;
    }

    private void initViews() {
        answerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        answerText.getPaint().setAntiAlias(true);

        hintLayout.setOnClickListener(this);
        answerText.setOnClickListener(this);

        // Created before setQuestion, because setQuestion calls answers.clear().
        answers = new ArrayList<>();
        hintText.setText("给点提示");
        if (question != null) {
            setQuestion(question);
        }
    }

    private void resetTiles() {
        for (int i = 0; i < tileLayout.getChildCount(); i++) {
            ClickableChipView chip = (ClickableChipView) tileLayout.getChildAt(i);
            chip.applyColor();
        }
    }

    @Override
    public void showMessage(String msg) {
        // An empty or null message fills nothing, but the completion check below still runs.
        ReturnChipView bc = findFilledBlank();
        if (bc != null && msg != null && msg.length() > 0) {
            bc.setStr(msg);
        }

        // Submits automatically once every blank is filled; with no blanks at all it submits on
        // the first message.
        if (allBlanksEmpty()) {
            submitAnswer();
        }
    }

    @Override
    public void onResult(String msg) {
        ClickableChipView chip = findTileByText(msg);
        // A null result means no dismissed tile carries that text, so nothing is restored.
        if (chip != null) {
            chip.restore();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        initViews();
    }

    @Override
    public void onClick(View v) {
        if (v == hintLayout) {
            // Reset tiles.
            resetTiles();
            hintLayout.setVisibility(View.INVISIBLE);
            answerText.setVisibility(View.VISIBLE);
        } else if (v == answerText) {
            // Submits immediately, before all blanks are filled, and is always reported wrong.
            checkEnabled = false;
            submitAnswer();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dy_word_match, container, false);
    }


    public void setQuestion(ReviewSession question) {
        this.question = question;
        // Clears the previous question's blanks, tiles and answers, so a reused fragment starts
        // fresh.
        blankLayout.removeAllViews();
        tileLayout.removeAllViews();
        answers.clear();
        checkEnabled = true;

        hintLayout.setVisibility(View.VISIBLE);
        answerText.setVisibility(View.INVISIBLE);

        wordText.setText(question.example().getWordText());

        Collections.shuffle(optionIds);


        wordManager = WordDao.getInstance();
        int wordIds[] = question.example().getWordIds();
        List<IndexedWord> tiles = new ArrayList<>();


        // A word id with no WordBean is skipped and adds no tile, answer or blank. i is still that
        // word's position in wordIds.
        for (int i = 0; i < wordIds.length; i++) {
            List<String> meanings = new ArrayList<>();
            WordBean word = wordManager.getWordByIndex(wordIds[i]);
            if (word == null) {
                continue;
            }


            String[] wordMeanings = word.getMeanings();
            // Example: ids [5, 9], word 5 with meanings [x, y] and word 9 with [z] give answers
            // [x, y, z] and blank flags false, true, true. The flag is true only for each word's
            // last meaning.
            for (int j = 0; j < wordMeanings.length; j++) {
                meanings.add(wordMeanings[j].trim());
                tiles.add(new IndexedWord(wordMeanings[j], i));
                answers.add(wordMeanings[j]);
                if (j == wordMeanings.length - 1) {
                    blankLayout.addView(new ReturnChipView(requireActivity(), this, true));
                } else {
                    blankLayout.addView(new ReturnChipView(requireActivity(), this, false));
                }
            }
        }

        // Sort tiles by text.
        Collections.sort(tiles, (lhs, rhs) -> lhs.getIndex().compareTo(rhs.getIndex()));
        // Each tile gets the meaning text from getIndex() and the word position from getWord().
        for (int i = 0; i < tiles.size(); i++) {
            tileLayout.addView(new ClickableChipView(
                    requireActivity(), tiles.get(i).getIndex(), tiles.get(i).getWord(), this));
        }
    }


    /**
     * Pairs one untrimmed meaning text with the position of its word in wordIds. getIndex()
     * returns the text and getWord() returns the position.
     */
    private class IndexedWord {
        private final String word;
        private final int index;

        public IndexedWord(String word, int index) {
            this.word = word;
            this.index = index;
        }

        public int getWord() {
            return index;
        }

        public String getIndex() {
            return word;
        }
    }
}
