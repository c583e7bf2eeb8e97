/*
 * Shows one word of the review exam and turns taps on it into answers for the host activity, which
 * supplies the first word and receives every answer. The meaning stays hidden until the first tap
 * on the unknown button. setWord swaps in the next word and hides the meaning again.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.exam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.callback.ExamCallback.AnswerResult;
import cn.edu.garmero.wordsnet_d.ui.activity.exam.ExamReviewActivity;
import cn.edu.garmero.wordsnet_d.util.PlayerManager;

/**
 * One review question of ExamReviewActivity: the word with its phonetic; "认识" answers right,
 * "不认识" first shows the meaning and then answers wrong; "手写" opens the write window. The
 * first word is the host's current question, later ones come through setWord.
 */
public class ReviewFragment extends Fragment {
    private WordBean word;
    private TextView lemmaView, phoneticView, meaningView, unknownButton;
    private boolean meaningShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_word, container, false);
        lemmaView = view.findViewById(R.id.review_lemma);
        phoneticView = view.findViewById(R.id.review_phonetic);
        meaningView = view.findViewById(R.id.review_meaning);
        unknownButton = view.findViewById(R.id.review_unknown);
        // The host must be ExamReviewActivity, or this cast fails. Every button below reports to
        // it.
        final ExamReviewActivity host = (ExamReviewActivity) requireActivity();
        // Reads the field at tap time, so it plays whichever word setWord set last.
        lemmaView.setOnClickListener(v -> PlayerManager.getInstance().playWord(word));
        view.findViewById(R.id.review_know).setOnClickListener(v -> {
            // Advances the host's progress before reporting RIGHT; the unknown path reports WRONG
            // without this call.
            host.advanceProgress();
            host.onAnswered(AnswerResult.RIGHT);
        });
        // Two taps are needed: the first reveals the meaning and relabels the button, and the
        // second reports WRONG.
        unknownButton.setOnClickListener(v -> {
            if (!meaningShown) {
                showMeaning(true);
            } else {
                host.onAnswered(AnswerResult.WRONG);
            }
        });
        // Blurs the host's background before the write window opens over it.
        view.findViewById(R.id.review_write).setOnClickListener(v -> {
            host.showBlurBackground();
            host.showWriteWindow();
        });
        // Runs last because setWord writes to the views found above; any call before this point
        // would find them still null.
        setWord(host.getCurQuestion().getWord());
        return view;
    }

    public void setWord(WordBean word) {
        this.word = word;
        lemmaView.setText(word.getLemma());
        phoneticView.setText(word.getPhonetic());
        meaningView.setText(word.getSenses());
        // Each new word starts with its meaning hidden, so the unknown button needs its two taps
        // again.
        showMeaning(false);
    }

    private void showMeaning(boolean shown) {
        meaningShown = shown;
        // INVISIBLE rather than GONE keeps the meaning's space, so the layout does not shift when
        // the meaning appears.
        meaningView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        unknownButton.setText(shown ? "下一个" : "不认识");
    }
}
