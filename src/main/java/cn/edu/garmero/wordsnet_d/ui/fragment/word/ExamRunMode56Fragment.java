/*
 * Runs one collocation-recognition card for exam modes 5 and 6. refreshView shows one side of the
 * word set as the title and starts loading related words. The show-meaning button reveals the
 * other side, and the know and don't-know buttons submit RIGHT or WRONG. Mode 5 shows the text
 * first and its translation on reveal; mode 6 does the reverse. refreshView stores the mode in a
 * field for onClick, and loadDisposable keeps the pending load so it can be cancelled.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.word;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.AppSettings;
import cn.edu.garmero.wordsnet_d.data.db.WordRepository;
import cn.edu.garmero.wordsnet_d.exam.ExamController.ExamAnswer;
import cn.edu.garmero.wordsnet_d.util.EventTracker;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.TextSizeAdjuster;
import cn.edu.garmero.wordsnet_d.util.WordViewFactory;
import cn.edu.garmero.wordsnet_d.ui.fragment.word.base.BaseExamRunFragment;
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer;

import io.reactivex.disposables.Disposable;

/**
 * 搭配认知：模式5和模式6的题面与释义互换
 */
public class ExamRunMode56Fragment extends BaseExamRunFragment implements View.OnClickListener {
    private TextView titleText, meaningText, knowButton, dontKnowButton;
    private View showMeaningButton;
    private LinearLayout relatedWordsContainer;
    private ScrollView meaningScroll;
    private VocPlayer vocPlayer;
    private int mode;
    private WordRepository wordRepository;
    /**
     * Pending related-word load started by refreshView. It is disposed before each new load and in
     * onDestroyView.
     */
    private Disposable loadDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_word_exam_run_mo5, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Stops a load that is still running when the view is torn down.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleText = getView().findViewById(R.id.question_text);
        meaningText = getView().findViewById(R.id.hint_text);
        relatedWordsContainer = getView().findViewById(R.id.answer_panel);
        ((TextView)getView().findViewById(R.id.related_header)).setText("相关单词");
        showMeaningButton = getView().findViewById(R.id.show_answer_button);
        knowButton = getView().findViewById(R.id.know_btn);
        dontKnowButton = getView().findViewById(R.id.unknow_btn);
        getView().findViewById(R.id.options_left).setVisibility(View.VISIBLE);
        meaningScroll = getView().findViewById(R.id.meaning_scroll);
        vocPlayer = getView().findViewById(R.id.phone_voice_btn);
        showMeaningButton.setOnClickListener(this);
        knowButton.setOnClickListener(this);
        dontKnowButton.setOnClickListener(this);
        wordRepository = WordRepository.getInstance();
        // When the word set is already present, the card is drawn at once, after all views are
        // bound.
        if (curWordSet != null) {
            refreshView();
        }

    }

    @Override
    public void onClick(View v) {
        // Logged and ignored when no question is loaded.
        if (curQuestion == null) {
            Logger.log("mode56 click curQuestion null");
            return;
        }
        if (v == showMeaningButton) {
            EventTracker.onEvent(activity, "搭配认知 点击“显示释义”");
            showMeaningButton.setVisibility(View.GONE);
            // The meaning shown is the side the title did not show; any other mode value leaves
            // the text unchanged.
            if (mode == 5) {
                meaningText.setText(curWordSet.getTranslation());
            } else if (mode == 6) {
                meaningText.setText(curWordSet.getText());
            }
            meaningScroll.setVisibility(View.VISIBLE);
        } else if (v == dontKnowButton) {
            EventTracker.onEvent(activity, "搭配认知 点击“不认识”");
            onSubmit(ExamAnswer.WRONG);
        } else if (v == knowButton) {
            EventTracker.onEvent(activity, "搭配认知 点击“认识”");
            onSubmit(ExamAnswer.RIGHT);
        }
    }

    @Override
    protected void refreshView() {
        // The previous question's load is cancelled first, so its words cannot land in the
        // container after the new question's words.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // Kept in a field because onClick picks the meaning side from it.
        mode = curQuestion.getQuestionType().getMode();
        if (mode == 5) {
            titleText.setText(curWordSet.getText());
            TextSizeAdjuster.adjust(activity, titleText);
        } else if (mode == 6) {
            titleText.setText(curWordSet.getTranslation());
        }
        showMeaningButton.setVisibility(View.VISIBLE);
        // Replaces the previous meaning with a single space until the reveal.
        meaningText.setText(" ");
        loadDisposable = WordViewFactory.loadRelatedWords(relatedWordsContainer, getLayoutInflater(), curWordSet, curWord,
                wordRepository, activity);
        // The meaning area stays hidden until the show-meaning button is tapped.
        meaningScroll.setVisibility(View.INVISIBLE);
        // In both modes the player is bound to the text side, and automatic playback follows the
        // user setting.
        vocPlayer.bind(this, curWordSet.getText(), AppSettings.isAutoPronounce(), meaningText);
    }
}
