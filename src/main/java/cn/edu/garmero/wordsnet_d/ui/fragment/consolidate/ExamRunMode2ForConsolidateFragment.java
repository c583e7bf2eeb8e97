/*
 * Consolidation exam page that shows a word's spelling and phonetic, hides the example sentence
 * until the answer button is tapped, and turns the remember, forgot and again taps into
 * ExamController answers through onAnswerSelected. curWord and curQuestion come from
 * BaseExamRunFragment. onActivityCreated finds the views and runs initViews, which sets up the
 * child FragmentManager that refreshView needs. refreshView redraws for curWord and swaps in a
 * fresh WordInnerFragment, and enableInput starts the audio.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.consolidate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.settings.AppSettings;
import cn.edu.garmero.wordsnet_d.exam.ExamController;
import cn.edu.garmero.wordsnet_d.exam.ExamPageListener;
import cn.edu.garmero.wordsnet_d.util.FontHelper;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ExamViewBinder;
import cn.edu.garmero.wordsnet_d.ui.fragment.WordInnerFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.word.base.BaseExamRunFragment;
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer;

public class ExamRunMode2ForConsolidateFragment extends BaseExamRunFragment implements View.OnClickListener, ExamPageListener {

    private ViewGroup containerLayout;
    private TextView phoneticText, wordText;
    private TextView showAnswerButton, sentenceText, rememberButton, forgotButton, againButton;
    private VocPlayer player;
    private View playerAnchor;

    private WordInnerFragment innerFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Reset by refreshView so showExpandedSpelling applies once per word.
     */
    private boolean definitionShown = false;


    /**
     * Must run after the views are found and before refreshView, which uses fragmentManager.
     */
    private void initViews() {
        FontHelper.at(activity).apply(phoneticText);
        // Passes the four buttons to ExamViewBinder together with this fragment, whose onClick
        // tells them apart by reference.
        ExamViewBinder.bind(this, showAnswerButton, rememberButton, forgotButton, againButton);
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        wordText = getView().findViewById(R.id.view_word_header_word);
        phoneticText = getView().findViewById(R.id.view_word_header_phonetic);
        sentenceText = getView().findViewById(R.id.view_word_frag_example);
        player = getView().findViewById(R.id.view_word_header_play);
        showAnswerButton = getView().findViewById(R.id.fragment_list_word_detail_know);
        rememberButton = getView().findViewById(R.id.fragment_word_base_listen_remember);
        forgotButton = getView().findViewById(R.id.fragment_list_word_detail_unknow);
        againButton = getView().findViewById(R.id.fragment_word_base_listen_unremember);
        playerAnchor = getView().findViewById(R.id.view_episode_footer);
        containerLayout = getView().findViewById(R.id.activity_dict_result_frameLayout);
        initViews();
        // curWord can still be null at this point. refreshView must run before enableInput, which
        // also starts the audio.
        if (curWord != null) {
            refreshView();
            enableInput();
        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (innerFragment != null)
            innerFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before a question is set are logged and ignored.
        if (curQuestion == null) {
            Logger.log("conmode2 click curQuestion null");
            return;
        }
        // Revealing the sentence records no answer; only the other three buttons call
        // onAnswerSelected.
        if (v == showAnswerButton) {
            showAnswerButton.setVisibility(View.GONE);
            sentenceText.setVisibility(View.VISIBLE);
        } else if (v == forgotButton) {
            onAnswerSelected(ExamController.ExamAnswer.WRONG);
        } else if (v == rememberButton) {
            onAnswerSelected(ExamController.ExamAnswer.RIGHT);
        } else if (v == againButton) {
            onAnswerSelected(ExamController.ExamAnswer.AGAIN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching it, so the container's LayoutParams
        // apply to the root.
        return inflater.inflate(R.layout.fragment_word_detail_top, container, false);
    }

    @Override
    public void showExpandedSpelling() {
        if (!definitionShown) {
            wordText.setText(curWord.getExpandedSpelling(activity));
            definitionShown = true;
        }
    }

    @Override
    public void enableInput() {
        super.enableInput();
        // If the fragment is no longer added, super.enableInput still runs but the audio is
        // skipped.
        if (!isAdded()) return;
        player.play(this, curWord, AppSettings.getPlayMode(), true, playerAnchor, this);
    }

    // mode2
    @Override
    protected void refreshView() {
        rememberButton.setText("记得");
        forgotButton.setText("忘记了");
        wordText.setText(curWord.getSpelling());
        // Line breaks become spaces, so an example such as "a\nb" is shown as "a b".
        String formattedSentence = curWord.getExample().replace("\n", " ");
        sentenceText.setText(formattedSentence);
        // INVISIBLE rather than GONE keeps the sentence's space reserved, so revealing it does not
        // shift the layout.
        sentenceText.setVisibility(View.INVISIBLE);
        // Clears the container before the new inner fragment is placed in it.
        containerLayout.removeAllViews();
        phoneticText.setText(curWord.getPhonetic(activity));
        showAnswerButton.setVisibility(View.VISIBLE);

        // The first call creates the inner fragment. Each later call builds a new one for the
        // current word in the same container, passing true as the second argument and the tag
        // mode2.
        if (innerFragment == null) {
            transaction = fragmentManager.beginTransaction();
            innerFragment = new WordInnerFragment();
            // mode2
            innerFragment.setWordArguments(curWord, true);
            transaction.a(R.id.activity_dict_result_frameLayout, innerFragment, "mode2");
            transaction.a();
        } else {
            FragmentTransaction replaceTransaction = fragmentManager.beginTransaction();
            innerFragment = new WordInnerFragment();
            // mode2
            innerFragment.setWordArguments(curWord, true);
            replaceTransaction.b(R.id.activity_dict_result_frameLayout, innerFragment, "mode2");
            replaceTransaction.b();
        }
        // Reset last so the expanded spelling can be applied once for the new word.
        definitionShown = false;
    }


}
