/*
 * Grades a single tap among four flippable cards: the first tap flips that card, colors the
 * correct and chosen cards and records pass or fail in resultState, and later taps only flip
 * cards. Submit stays disabled until that tap, and its click is ignored until the shared Handler
 * sets readyToSubmit after the latest tap; it then reports the result through the activity's
 * onAnswered. Card faces are built once in onActivityCreated, and setupQuestion repaints and
 * refills them for each question.
 */
package cn.edu.garmero.wordsnet_d.exam.dy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.review.DyWordBean;
import cn.edu.garmero.wordsnet_d.bean.review.ReviewSession;
import cn.edu.garmero.wordsnet_d.bean.review.WordSelector;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.activity.ExamDYActivity;
import cn.edu.garmero.wordsnet_d.ui.view.FlippableView;
import cn.edu.garmero.wordsnet_d.util.ClickedWordPopup;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;

import java.util.Random;

/**
 * Four-choice card question. The session's word sits on a random card among three distractors;
 * each card shows a word on its front and its meaning on its back. Relies on the two-argument
 * constructor, which supplies the inflater, selector, session and activity used when the view is
 * built; one the system recreates through the no-arg constructor takes the inflater from
 * onCreateView and deals no question.
 */
public class ExamModeTwoFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Every array is indexed by card position 0 to 3, the same order as labels A to D.
     */
    private final FlippableView[] cards = new FlippableView[4];
    private final TextView[] frontLabels = new TextView[4];
    private final TextView[] frontMeanings = new TextView[4];
    private final ImageView[] frontIcons = new ImageView[4];
    private final TextView[] backLabels = new TextView[4];
    private final TextView[] backMeanings = new TextView[4];
    private final ImageView[] backIcons = new ImageView[4];
    /**
     * Word shown on each card; options[answerIndex] is the session's word and the rest come from
     * pickDistractor.
     */
    private final DyWordBean[] options = new DyWordBean[4];
    /**
     * Position of the correct card, drawn fresh by each setupQuestion.
     */
    int answerIndex;
    //0:未提交，1:正确，2:错误
    private int resultState = 0;
    /**
     * Holds the resolved selectableItemBackground, used to reset every card front between
     * questions.
     */
    private TypedValue typedValue;
    /**
     * Cleared by every card tap and set by the handler on a what-0 message; a submit click while
     * it is false is dropped.
     */
    private boolean readyToSubmit;
    private TextView questionText;
    private TextView hintText;
    private TextView hintButton;
    private TextView submitButton;
    private Context context;
    private LayoutInflater inflater;
    private ReviewSession session;
    private ExamDYActivity activity;
    private WordSelector selector;
    /**
     * The session's word, refreshed by setQuestion before setupQuestion reads it.
     */
    private DyWordBean currentWord;

    /**
     * Handed to every card in inflateCards; only message code 0 has an effect.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0)
                readyToSubmit = true;
        }

        ;
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The attribute is resolved before setupQuestion, which uses its resource id for each card
        // front.
        super.onActivityCreated(savedInstanceState);
        typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        bindViews();
        // Both stay null for a fragment recreated through the no-arg constructor, so nothing is
        // dealt.
        if (session != null && selector != null) {
            setupQuestion();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the constructor's inflater if one was set, so inflateCards uses it rather than the
        // system's.
        if (this.inflater == null) {
            this.inflater = inflater;
        }
        return inflater.inflate(R.layout.fragment_exam_mode_two, null);
    }

    /**
     * Finds the fixed views, then, after inflateCards has given every card its two faces, looks up
     * the label, text and icon views in each face; both faces use one layout, so the same ids
     * serve front and back.
     */
    private void bindViews() {
        questionText = (TextView) getView().findViewById(R.id.et_meaning);
        hintText = (TextView) getView().findViewById(R.id.et_meaning_hint);
        hintButton = (TextView) getView().findViewById(R.id.btn_hint);
        submitButton = (TextView) getView().findViewById(R.id.btn_submit);

        cards[0] = (FlippableView) getView().findViewById(R.id.card_a);
        cards[1] = (FlippableView) getView().findViewById(R.id.card_b);
        cards[2] = (FlippableView) getView().findViewById(R.id.card_c);
        cards[3] = (FlippableView) getView().findViewById(R.id.card_d);

        inflateCards();

        frontLabels[0] = (TextView) cards[0].frontLayout.findViewById(R.id.sentence_option_index);
        frontMeanings[0] = (TextView) cards[0].frontLayout.findViewById(R.id.sentence_option_text);
        frontIcons[0] = (ImageView) cards[0].frontLayout.findViewById(R.id.sentence_option_icon);
        backLabels[0] = (TextView) cards[0].backLayout.findViewById(R.id.sentence_option_index);
        backMeanings[0] = (TextView) cards[0].backLayout.findViewById(R.id.sentence_option_text);
        backIcons[0] = (ImageView) cards[0].backLayout.findViewById(R.id.sentence_option_icon);


        frontLabels[1] = (TextView) cards[1].frontLayout.findViewById(R.id.sentence_option_index);
        frontMeanings[1] = (TextView) cards[1].frontLayout.findViewById(R.id.sentence_option_text);
        frontIcons[1] = (ImageView) cards[1].frontLayout.findViewById(R.id.sentence_option_icon);
        backLabels[1] = (TextView) cards[1].backLayout.findViewById(R.id.sentence_option_index);
        backMeanings[1] = (TextView) cards[1].backLayout.findViewById(R.id.sentence_option_text);
        backIcons[1] = (ImageView) cards[1].backLayout.findViewById(R.id.sentence_option_icon);


        frontLabels[2] = (TextView) cards[2].frontLayout.findViewById(R.id.sentence_option_index);
        frontMeanings[2] = (TextView) cards[2].frontLayout.findViewById(R.id.sentence_option_text);
        frontIcons[2] = (ImageView) cards[2].frontLayout.findViewById(R.id.sentence_option_icon);
        backLabels[2] = (TextView) cards[2].backLayout.findViewById(R.id.sentence_option_index);
        backMeanings[2] = (TextView) cards[2].backLayout.findViewById(R.id.sentence_option_text);
        backIcons[2] = (ImageView) cards[2].backLayout.findViewById(R.id.sentence_option_icon);


        frontLabels[3] = (TextView) cards[3].frontLayout.findViewById(R.id.sentence_option_index);
        frontMeanings[3] = (TextView) cards[3].frontLayout.findViewById(R.id.sentence_option_text);
        frontIcons[3] = (ImageView) cards[3].frontLayout.findViewById(R.id.sentence_option_icon);
        backLabels[3] = (TextView) cards[3].backLayout.findViewById(R.id.sentence_option_index);
        backMeanings[3] = (TextView) cards[3].backLayout.findViewById(R.id.sentence_option_text);
        backIcons[3] = (ImageView) cards[3].backLayout.findViewById(R.id.sentence_option_icon);

    }

    /**
     * Inflates a separate option_sentence view for each face of each card, eight in all, with the
     * held inflater, which must therefore be set.
     */
    private void inflateCards() {
        View front1 = inflater.inflate(R.layout.option_sentence, null);
        cards[0].setFront(front1);
        View back1 = inflater.inflate(R.layout.option_sentence, null);
        cards[0].setBack(back1);

        View front2 = inflater.inflate(R.layout.option_sentence, null);
        cards[1].setFront(front2);
        View back2 = inflater.inflate(R.layout.option_sentence, null);
        cards[1].setBack(back2);

        View front3 = inflater.inflate(R.layout.option_sentence, null);
        cards[2].setFront(front3);
        View back3 = inflater.inflate(R.layout.option_sentence, null);
        cards[2].setBack(back3);

        View front4 = inflater.inflate(R.layout.option_sentence, null);
        cards[3].setFront(front4);
        View back4 = inflater.inflate(R.layout.option_sentence, null);
        cards[3].setBack(back4);
        // All four cards share the fragment's handler.
        for (int i = 0; i < 4; i++) {
            cards[i].setFlag(true);
            cards[i].setActivityHandler(handler);
        }
    }


    /**
     * Needs currentWord, selector and activity set and views bound. All four cards are repainted
     * before dealing, so colors and icons from a previous answer do not carry over.
     */
    private void setupQuestion() {


        for (int i = 0; i < 4; i++) {
            cards[i].frontLayout.setBackgroundResource(typedValue.resourceId);
            // Every card starts the question showing face 0.
            cards[i].setCurrentLayout(0);
            // Front text color follows the theme's night mode.
            if (ThemeManager.isNightMode()) {
                String grey = "#a6afbc";
                frontLabels[i].setTextColor(Color.parseColor(grey));
                frontMeanings[i].setTextColor(Color.parseColor(grey));
            } else {
                frontLabels[i].setTextColor(Color.parseColor("#000000"));
                frontMeanings[i].setTextColor(Color.parseColor("#000000"));
            }
        }
        // Reset so a submit cannot act on the previous answer and the next tap grades again.
        readyToSubmit = false;
        resultState = 0;
        cards[0].setOnClickListener(this);
        cards[1].setOnClickListener(this);
        cards[2].setOnClickListener(this);
        cards[3].setOnClickListener(this);
        // The example text comes from the selector for this session, and the word popup is
        // attached to it.
        questionText.setText(selector.getExampleText(session));
        ClickedWordPopup.INSTANCE.showWordPopup(activity,
                questionText); //对此单词进行监听

        // The meaning is set now but stays hidden until the hint button is clicked.
        hintText.setText(currentWord.getMeaning());
        hintText.setVisibility(View.GONE);

        hintButton.setOnClickListener(this);
        hintButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        Random rand = new Random();
        //pick a correct answer, then 3 distractors
        answerIndex = rand.nextInt(4);
        // The current word is marked seen before any distractor is picked.
        selector.markSeen(currentWord);
        for (int i = 0; i < 4; i++) {
            DyWordBean word = null;
            if (i == answerIndex) {
                word = currentWord;
            } else {
                word = selector.pickDistractor();
            }
            options[i] = word;
            // 65 + i yields the letter label: i = 0 gives A and i = 3 gives D.
            char chr = (char) (65 + i);
            frontLabels[i].setText(chr + "");
            // The front shows the word and the back its meaning, so flipping a card reveals what
            // it means.
            frontMeanings[i].setText(options[i].getWord());
            // Icons are cleared because showAnswer sets them on graded cards.
            frontIcons[i].setImageDrawable(null);
            backLabels[i].setText(chr + "");
            backMeanings[i].setText(options[i].getMeaning());
            backIcons[i].setImageDrawable(null);
        }
    }


    /**
     * Flips the tapped card and marks the correct card's front as right, then sets resultState to
     * 1 or 2 and styles the backs. For example, answerIndex 2 and a tap on card 0 mark front 0
     * wrong, back 2 right, back 0 wrong and backs 1 and 3 neutral.
     */
    private void showAnswer(int idx) {
        cards[idx].flip();
        cards[answerIndex].frontLayout.setBackgroundResource(R.drawable.background_sentence_right);
        frontIcons[answerIndex].setImageResource(R.drawable.option_right);
        frontLabels[answerIndex].setTextColor(Color.parseColor("#ffffff"));
        frontMeanings[answerIndex].setTextColor(Color.parseColor("#ffffff"));
        if (idx == answerIndex) {
            resultState = 1;
            for (int i = 0; i < 4; i++) {
                if (i == answerIndex) {
                    cards[i].backLayout.setBackgroundResource(R.drawable.background_sentence_right);
                    backIcons[i].setImageResource(R.drawable.option_right);
                    backLabels[i].setTextColor(Color.parseColor("#ffffff"));
                    backMeanings[i].setTextColor(Color.parseColor("#ffffff"));
                } else {
                    cards[i].backLayout.setBackgroundResource(R.drawable.background_sentence_back);
                    backLabels[i].setTextColor(Color.parseColor("#00b081"));
                    backMeanings[i].setTextColor(Color.parseColor("#00b081"));
                }
            }
        } else {
            // A wrong tap also marks the chosen card's front with the wrong background, icon and
            // text color.
            cards[idx].frontLayout.setBackgroundResource(R.drawable.background_sentence_wrong);
            frontIcons[idx].setImageResource(R.drawable.option_wrong);
            frontLabels[idx].setTextColor(Color.parseColor("#ff3737"));
            frontMeanings[idx].setTextColor(Color.parseColor("#ff3737"));
            resultState = 2;
            for (int i = 0; i < 4; i++) {
                if (i == answerIndex) {
                    cards[i].backLayout.setBackgroundResource(R.drawable.background_sentence_right);
                    backIcons[i].setImageResource(R.drawable.option_right);
                    backLabels[i].setTextColor(Color.parseColor("#ffffff"));
                    backMeanings[i].setTextColor(Color.parseColor("#ffffff"));
                } else if (i == idx) {
                    cards[i].backLayout.setBackgroundResource(R.drawable.background_sentence_wrong);
                    backIcons[i].setImageResource(R.drawable.option_wrong);
                    backLabels[i].setTextColor(Color.parseColor("#ff3737"));
                    backMeanings[i].setTextColor(Color.parseColor("#ff3737"));
                } else {
                    cards[i].backLayout.setBackgroundResource(R.drawable.background_sentence_back);
                    backLabels[i].setTextColor(Color.parseColor("#00b081"));
                    backMeanings[i].setTextColor(Color.parseColor("#00b081"));
                }
            }

        }
        // Submit becomes clickable only once an answer has been graded.
        submitButton.setEnabled(true);
    }


    @Override
    public void onClick(View v) {
        // The four card cases differ only in the index they use.
        int id = v.getId();
        switch (id) {
            case R.id.card_a: {
                // Each tap clears readyToSubmit, so submit waits for the handler again.
                readyToSubmit = false;
                // Only the first tap grades; once resultState leaves 0, taps just flip the card.
                if (resultState != 0) {
                    cards[0].flip();
                } else {
                    showAnswer(0);
                }
            }
            break;
            case R.id.card_b: {
                readyToSubmit = false;
                if (resultState != 0) {
                    cards[1].flip();
                } else {
                    showAnswer(1);
                }
            }

            break;
            case R.id.card_c: {
                readyToSubmit = false;
                if (resultState != 0) {
                    cards[2].flip();
                } else {
                    showAnswer(2);
                }
            }
            break;
            case R.id.card_d: {
                readyToSubmit = false;
                if (resultState != 0) {
                    cards[3].flip();
                } else {
                    showAnswer(3);
                }
            }
            break;
            case R.id.btn_hint: {
                // Reveals the meaning and removes the hint button.
                hintText.setVisibility(View.VISIBLE);
                hintButton.setVisibility(View.GONE);
            }
            break;
            case R.id.btn_submit:
                // A submit before the handler has set readyToSubmit is dropped.
                if (!readyToSubmit) {
                    return;
                }

                // resultState returns to 0 before reporting, so a second submit click reports
                // nothing.
                if (resultState == 1) {
                    resultState = 0;
                    activity.onAnswered(true);
                } else if (resultState == 2) {
                    resultState = 0;
                    activity.onAnswered(false);
                }

                break;

            default:
                break;
        }
    }

    public ExamModeTwoFragment() {

    }

    /**
     * Replaces the session and redraws at once; it needs bound views and a selector, and the
     * selector keeps the session given to the constructor.
     */
    public void setQuestion(ReviewSession question) {
        this.session = question;
        currentWord = session.getDyWord();
        setupQuestion();
    }

    /**
     * The only constructor that fills context, inflater, activity and selector; the no-arg one
     * leaves them null, and onCreateView then supplies the inflater.
     */
    @SuppressLint("ValidFragment")
    public ExamModeTwoFragment(ReviewSession question, ExamDYActivity context) {
        this.session = question;
        currentWord = this.session.getDyWord();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.activity = context;
        WordDao.getInstance();
        // Supplies the example text and the distractors, built from the constructor's session.
        this.selector = new WordSelector(this.session);
    }


}
