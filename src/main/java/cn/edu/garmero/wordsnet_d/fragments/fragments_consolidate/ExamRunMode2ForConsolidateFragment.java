/*
 * Shows one word as a flip card during consolidation review. The front holds the lemma and
 * phonetic; tapping the card flips it to the back, where a WordInnerFragment built for the word is
 * hosted. A word arrives through the two-argument constructor and is shown once the views exist,
 * or through setWord after that. Each showWord resets the card, buttons and status icon, starts
 * BackgroundTask on a new thread and swaps in a fresh inner fragment. Answer buttons and the tip
 * report to the ExamCallback given at construction.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_consolidate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.AnswerResult;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.ExamCallback;
import cn.edu.garmero.wordsnet_d.review.ReviewRecordManager;
import cn.edu.garmero.wordsnet_d.fragments.WordInnerFragment;
import cn.edu.garmero.wordsnet_d.util.TextStyler;
import cn.edu.garmero.wordsnet_d.wordmark.AudioFileHelper;
import cn.edu.garmero.wordsnet_d.wordmark.SettingsHelper;

public class ExamRunMode2ForConsolidateFragment extends Fragment implements View.OnClickListener {

    Activity hostActivity;

    TextView wordView;
    private TextView meaningView;
    private TextView tipView;
    private TextView promptView;
    Button wrongButton;
    Button againButton;
    Button rightButton;
    private ViewFlipper flipper;
    private ViewFlipper cardFlipper;
    private ImageView statusIcon;
    private RelativeLayout cardLayout;

    private Fragment innerFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    OneWord word;
    ExamCallback callback;
    /**
     * Cleared at the end of every showWord.
     */
    boolean loading = false;
    Handler handler = new CardHandler(this);

    /**
     * word and callback are only set here; the no-argument constructor leaves both null, and
     * showWord and onClick dereference them.
     */
    public ExamRunMode2ForConsolidateFragment(OneWord word, ExamCallback callback) {
        this.word = word;
        this.callback = callback;
    }

    public ExamRunMode2ForConsolidateFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so layout params of the XML root are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.module_exam_run_mode2, null);
        wordView = (TextView) view.findViewById(R.id.exam_run_mode2_word);
        meaningView = (TextView) view.findViewById(R.id.exam_run_mode2_word_meaning);
        statusIcon = (ImageView) view.findViewById(R.id.exam_2_status_bar_icon);
        tipView = (TextView) view.findViewById(R.id.exam_run_mode2_tip);
        promptView = (TextView) view.findViewById(R.id.exam_run_mode2_prompt);
        rightButton = (Button) view.findViewById(R.id.exam_run_mode2_right);
        wrongButton = (Button) view.findViewById(R.id.exam_run_mode2_wrong);
        againButton = (Button) view.findViewById(R.id.exam_run_mode2_again);
        cardFlipper = (ViewFlipper) view.findViewById(R.id.exam_run_flipper);
        flipper = (ViewFlipper) view.findViewById(R.id.exam_run_mode2_flipper);
        cardLayout = (RelativeLayout) view.findViewById(R.id.exam_run_mode2_card);
        flipper.setDisplayedChild(1);

        // Views exist only from this point, so a word passed to the constructor is shown now; a
        // word given through setWord needs onCreateView to have run first.
        if (word != null) {
            showWord();
        }
        return view;
    }

    public void setWord(OneWord word) {
        this.word = word;
        showWord();
    }


    private void showWord() {
        // Undoes what the previous word may have changed: labels, visible again button, shown
        // prompt, front of the card and hidden tip.
        againButton.setVisibility(View.VISIBLE);
        rightButton.setText("记得");
        wrongButton.setText("忘记了");

        // set word
        wordView.setText(word.getLemma());

        TextStyler.getInstance(hostActivity).applyStyle(meaningView);
        meaningView.setText(word.getPhonetic());
        promptView.setVisibility(View.VISIBLE);
        cardFlipper.setDisplayedChild(0);
        tipView.setVisibility(View.GONE);

        tipView.setOnClickListener(this);
        updateMarkState(true);
        cardFlipper.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        wrongButton.setOnClickListener(this);
        againButton.setOnClickListener(this);

        // All three answer buttons are disabled before BackgroundTask starts on its own thread; no
        // method in this class enables them again.
        rightButton.setEnabled(false);
        wrongButton.setEnabled(false);
        againButton.setEnabled(false);

        new Thread(new BackgroundTask(this)).start();


        //Fragment动态添加过程
        fragmentManager = getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();

        // Whether or not a fragment tagged "mode2" exists, a new WordInnerFragment is built for
        // the current word. The first call adds it to the frame and later calls replace the old
        // one, so the back of the card always matches this word.
        innerFragment = fragmentManager.findFragmentByTag("mode2");
       if (innerFragment == null) {
            innerFragment = new WordInnerFragment();
            innerFragment.setArguments(WordInnerFragment.newArguments(word, true, true));
            transaction.add(R.id.exam_run_mode2_FrameLayout, innerFragment, "mode2").commit();
        } else {
            innerFragment = new WordInnerFragment();
            innerFragment.setArguments(WordInnerFragment.newArguments(word, true, true));
            transaction.replace(R.id.exam_run_mode2_FrameLayout, innerFragment, "mode2").commit();
        }

        loading = false;
    }

  void updateMarkState(boolean checkAudio) {

        // Three cases. With a positive US audio flag and an audio file present, the remembered
        // icon is shown, and the word goes to ReviewRecordManager.record when checkAudio is true
        // and recording is enabled in settings. With the flag but no file, the forgotten icon is
        // shown. With a zero or negative flag, the icon is hidden.
        boolean audioExists = AudioFileHelper.hasAudioFile(hostActivity, word);

        if (word.getHaveaudioUs() > 0 && audioExists) {
            showRememberedIcon();

            if (checkAudio && SettingsHelper.isRecordEnabled(hostActivity)) {
                ReviewRecordManager.getInstance(hostActivity).record(word);
            }
        } else if (word.getHaveaudioUs() > 0 && !audioExists) {
            showForgottenIcon();
        } else {
            hideStatusIcon();
        }
    }

    /**
     * Besides setting the icon, this replaces the card layout's click listener with a
     * RememberedCardListener bound to this fragment.
     */
    void showRememberedIcon() {
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.exam_2_icon_remembered);

        // set click listener
        cardLayout.setOnClickListener(new RememberedCardListener(this));
    }

    void showForgottenIcon() {
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.exam_2_icon_forgotten);

        // set click listener
        cardLayout.setOnClickListener(new ForgottenCardListener(this));
    }

    void hideStatusIcon() {
        statusIcon.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // onTipClicked is always followed by afterTipClicked on the same callback, in that order.
        if (v == tipView) {
            callback.onTipClicked();

            callback.afterTipClicked();
        } else if (v == cardFlipper) {
            // Flips to the back and hides the prompt; the tip link appears only for words whose
            // lemma type is 1.
            cardFlipper.setDisplayedChild(1);
            promptView.setVisibility(View.GONE);
            if (word.getLemmaType() == 1) {
                tipView.setVisibility(View.VISIBLE);
            }

        } else if (v == wrongButton) {
            // respond: wrong
            callback.onAnswer(AnswerResult.WRONG);
        } else if (v == rightButton) {
            // respond: right
            callback.onAnswer(AnswerResult.RIGHT);
        } else if (v == againButton) {
            // respond: again
            callback.onAnswer(AnswerResult.AGAIN);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // hostActivity is null before onAttach; showWord and updateMarkState pass it to their
        // helpers, so a word can only be shown while attached.
        hostActivity = activity;
    }
}
