/*
 * Runs one exam question in a learn style: it shows a word's spelling and a pronunciation player,
 * and keeps the example sentence hidden until the show-meaning button is tapped, which also
 * reveals the easy, know and forget buttons. Those three buttons live in a ViewStub that
 * inflateExtraViews inflates in onActivityCreated, before refreshView or hideExtraViews touch
 * easyButton. refreshView redraws for curWord and puts in a fresh WordInnerFragment child, and
 * enableInput then binds the player. Answers go to the base class through onSubmit or
 * onAnswerSelected, and activity results are forwarded to the inner fragment.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.word;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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
import cn.edu.garmero.wordsnet_d.utils.ViewUtil;
import cn.edu.garmero.wordsnet_d.ui.fragment.WordInnerFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.word.base.BaseExamRunFragment;
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer;

public class ExamRunMode1Fragment extends BaseExamRunFragment implements View.OnClickListener, ExamPageListener {

    private TextView wordText;
    private TextView meaningText;
    private TextView sentenceText;
    private VocPlayer vocPlayer;
    private View showMeaningButton;
    private TextView easyButton;    // 太简单
    private TextView knowButton;    // 认识
    private TextView forgetButton;  // 不认识
    private View answerLayout;
    private View hintView;
    private ViewGroup innerContainer;
    private ViewStub extraStub;
    private Group extraGroup;
    /**
     * True once the full spelling has been shown for the current word; refreshView sets it back to
     * false.
     */
    private boolean answered = false;

    private WordInnerFragment wordInnerFragment;


    /**
     * extraGroup is null-checked because it is only found after the stub is inflated; easyButton
     * is not checked, so this must run after inflateExtraViews.
     */
    private void showExtraViews() {
        if (extraGroup != null) {
            extraGroup.setVisibility(View.VISIBLE);
        }

        easyButton.setVisibility(View.VISIBLE);
    }

    private void hideExtraViews() {
        if (extraGroup != null) {
            extraGroup.setVisibility(View.GONE);
        }
        easyButton.setVisibility(View.GONE);
    }

    /**
     * knowButton serves as the already-inflated flag, since a ViewStub can be inflated only once.
     * The buttons are looked up after inflate because they are not in the view tree before it.
     */
    private void inflateExtraViews() {
        if (knowButton == null) {
            extraStub.inflate();
            easyButton = getView().findViewById(R.id.tv_easy_1);
            knowButton = getView().findViewById(R.id.tv_know_1);
            forgetButton = getView().findViewById(R.id.tv_forget_1);
            extraGroup = getView().findViewById(R.id.group_mode_1);
            ViewUtil.setOnClickListener(this, easyButton, knowButton, forgetButton);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        wordText = getView().findViewById(R.id.tv_word);
        meaningText = getView().findViewById(R.id.tv_meaning);
        sentenceText = getView().findViewById(R.id.tv_sentence);
        vocPlayer = getView().findViewById(R.id.voc_player);
        ViewUtil.initVocPlayer(vocPlayer);
        showMeaningButton = getView().findViewById(R.id.tv_show_meaning);
        hintView = getView().findViewById(R.id.tv_no_record);
        answerLayout = getView().findViewById(R.id.group_always);
        innerContainer = getView().findViewById(R.id.inner_container);
        extraStub = getView().findViewById(R.id.vs_inflate);

        showMeaningButton.setOnClickListener(this);
        FontHelper.from(activity).apply(meaningText);

        // Must come before refreshView below, which calls hideExtraViews and so dereferences
        // easyButton.
        inflateExtraViews();

        if (curWord != null) {
            refreshView();
            enableInput();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so the child word fragment sees results delivered to this fragment.
        if (wordInnerFragment != null) {
            wordInnerFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks before a question is loaded are logged and dropped, since every branch reads the
        // current question or word.
        if (curQuestion == null) {
            LogUtil.log("mode1 click curQuestion null");
            return;
        }
        if (view == showMeaningButton) {
            StatUtil.onEvent(activity, "单词初学 点击“显示释义”");
            showMeaningButton.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the answer area's layout space while the extra
            // buttons are shown.
            answerLayout.setVisibility(View.INVISIBLE);
            showExtraViews();
            sentenceText.setVisibility(View.VISIBLE);
            // For words of type 1, the show-meaning tap also selects item 0.
            if (curWord.getType() == 1) {
                onItemSelected(0);
            }
        } else if (view == easyButton) {
            // The too-easy button submits directly instead of reporting a right or wrong answer.
            onSubmit();
            StatUtil.onEvent(activity, "单词初学 点击“太简单”");
        } else if (view == knowButton) {
            onAnswerSelected(ExamAnswer.RIGHT);
        } else if (view == forgetButton) {
            onAnswerSelected(ExamAnswer.WRONG);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exam_run_mode_1, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // The rest is skipped when the fragment is no longer attached, because binding the player
        // needs a live fragment and its views.
        if (!isAdded()) {
            return;
        }
        onItemSelected(8);
        vocPlayer.bind(this, curWord, AppPreferences.isAutoPlay(), true, hintView, this);
    }

    @Override
    protected void refreshView() {
        wordText.setText(curWord.getSpelling());
        // Line breaks are removed with nothing in their place, so the lines of a multi-line
        // sentence are joined directly.
        String sentence = curWord.getSentence().replace("\n", "");
        sentenceText.setText(sentence);

        // Hidden until show meaning is tapped; INVISIBLE keeps its space in the layout.
        sentenceText.setVisibility(View.INVISIBLE);
        innerContainer.removeAllViews();

        meaningText.setText(curWord.getMeaning(activity));

        // Resets per-question state so the previous word's revealed state does not carry over: the
        // show-meaning button and answer area are visible again and the extra buttons are hidden.
        showMeaningButton.setVisibility(View.VISIBLE);
        answerLayout.setVisibility(View.VISIBLE);

        hideExtraViews();

        FragmentManager manager = getChildFragmentManager();
        // Both branches build a new WordInnerFragment for curWord under the tag "mode1"; they
        // differ only in the transaction call used.
        if (wordInnerFragment == null) {
            FragmentTransaction transaction = manager.b();
            wordInnerFragment = new WordInnerFragment();
            wordInnerFragment.setWordArguments(curWord, true);
            transaction.a(R.id.inner_container, wordInnerFragment, "mode1");
            transaction.b();
        } else {

            FragmentTransaction transaction = manager.b();
            wordInnerFragment = new WordInnerFragment();
            wordInnerFragment.setWordArguments(curWord, true);
            transaction.b(R.id.inner_container, wordInnerFragment, "mode1");
            transaction.b();
        }

        // Cleared last so that showFullSpelling takes effect for the new word.
        answered = false;
    }
}
