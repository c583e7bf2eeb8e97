/*
 * Runs one exam question in a recognition style: spelling, pronunciation and the know and
 * don't-know buttons are shown, while the example sentence stays hidden until the show-meaning
 * view is tapped. The answer buttons are part of the main layout, and group_mode_1 is made visible
 * once during setup. onActivityCreated finds the views, caches the child fragment manager and
 * draws the word if one is set. refreshView puts in a new WordInnerFragment for each word and
 * resets answered, and enableInput binds the player. Answer taps go to the base class through
 * onAnswerSelected.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.word;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.AppPreferences;
import cn.edu.garmero.wordsnet_d.exam.ExamController.ExamAnswer;
import cn.edu.garmero.wordsnet_d.exam.ExamPageListener;
import cn.edu.garmero.wordsnet_d.utils.FontHelper;
import cn.edu.garmero.wordsnet_d.utils.LogUtil;
import cn.edu.garmero.wordsnet_d.utils.StatUtil;
import cn.edu.garmero.wordsnet_d.ui.fragment.WordInnerFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.word.base.BaseExamRunFragment;
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer;

public class ExamRunMode2Fragment extends BaseExamRunFragment implements View.OnClickListener, ExamPageListener {

    private TextView wordText;
    private TextView meaningText;
    private VocPlayer vocPlayer;
    private Group showMeaningGroup;
    private TextView knowButton;
    private TextView unknownButton;
    private View hintView;
    private TextView sentenceText;
    private ViewGroup innerContainer;

    private WordInnerFragment wordInnerFragment;
    /**
     * Cached in onActivityCreated before refreshView runs, because refreshView uses it for the
     * inner word fragment.
     */
    private FragmentManager childFragmentManager;

    /**
     * True once the full spelling has been shown for the current word; refreshView clears it.
     */
    private boolean answered = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        wordText = getView().findViewById(R.id.tv_word);
        meaningText = getView().findViewById(R.id.tv_meaning);
        sentenceText = getView().findViewById(R.id.tv_sentence);
        vocPlayer = getView().findViewById(R.id.voc_player);
        showMeaningGroup = getView().findViewById(R.id.tv_show_meaning);
        knowButton = getView().findViewById(R.id.tv_know_1);
        unknownButton = getView().findViewById(R.id.tv_forget_1);
        hintView = getView().findViewById(R.id.tv_no_record);
        innerContainer = getView().findViewById(R.id.inner_container);
        // The answer button group is made visible here, and this class never hides it again.
        getView().findViewById(R.id.group_mode_1).setVisibility(View.VISIBLE);

        FontHelper.from(activity).apply(meaningText);
        showMeaningGroup.setOnClickListener(this);
        knowButton.setOnClickListener(this);
        unknownButton.setOnClickListener(this);

        childFragmentManager = getChildFragmentManager();

        // Draws only when a word is already set. enableInput then binds the player for it.
        if (curWord != null) {
            refreshView();
            enableInput();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (wordInnerFragment != null) {
            wordInnerFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks before a question is loaded are logged and dropped, since the branches read the
        // current word.
        if (curQuestion == null) {
            LogUtil.log("mode2 click curQuestion null");
            return;
        }
        if (view == showMeaningGroup) {
            StatUtil.onEvent(activity, "单词认知 点击“显示释义”");
            showMeaningGroup.setVisibility(View.GONE);
            sentenceText.setVisibility(View.VISIBLE);
            // For words of type 1, the show-meaning tap also selects item 0.
            if (curWord.getType() == 1) {
                onItemSelected(0);
            }
        } else if (view == unknownButton) {
            // Each answer is logged as a stat event before it is reported to the base class.
            StatUtil.onEvent(activity, "单词认知 点击“不认识”");
            onAnswerSelected(ExamAnswer.WRONG);
        } else if (view == knowButton) {
            StatUtil.onEvent(activity, "单词认知 点击“认识”");
            onAnswerSelected(ExamAnswer.RIGHT);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exam_run_mode_2, container, false);
    }


    /**
     * Replaces the spelling with the full spelling at most once per word.
     */
    @Override
    public void showFullSpelling() {
        if (!answered) {
            wordText.setText(curWord.getFullSpelling(activity));
            answered = true;
        }
    }

    @Override
    public void enableInput() {
        super.enableInput();
        // The rest is skipped when the fragment is no longer attached, since binding the player
        // needs a live fragment.
        if (!isAdded()) {
            return;
        }
        onItemSelected(4);
        vocPlayer.bind(this, curWord, AppPreferences.isAutoPlay(), true, hintView, this);
    }

    @Override
    protected void refreshView() {
        wordText.setText(curWord.getSpelling());
        // Line breaks become spaces, so "a\nb" is shown as "a b".
        String sentence = curWord.getSentence().replace("\n", " ");
        sentenceText.setText(sentence);
        // Hidden until the show-meaning view is tapped; INVISIBLE keeps its layout space.
        sentenceText.setVisibility(View.INVISIBLE);
        innerContainer.removeAllViews();
        meaningText.setText(curWord.getMeaning(activity));
        // Shown again for each new word, since a tap on it sets it to GONE.
        showMeaningGroup.setVisibility(View.VISIBLE);

        // Both branches build a new WordInnerFragment for curWord under the tag "mode2"; they
        // differ only in the transaction call used.
        if (wordInnerFragment == null) {

            FragmentTransaction transaction = childFragmentManager.b();
            wordInnerFragment = new WordInnerFragment();
            wordInnerFragment.setWordArguments(curWord, true);
            transaction.a(R.id.inner_container, wordInnerFragment, "mode2");
            transaction.b();
        } else {

            FragmentTransaction transaction = childFragmentManager.b();
            wordInnerFragment = new WordInnerFragment();
            wordInnerFragment.setWordArguments(curWord, true);
            transaction.b(R.id.inner_container, wordInnerFragment, "mode2");
            transaction.b();
        }

        // Cleared last so that showFullSpelling takes effect for the new word.
        answered = false;
    }
}
