/*
 * Shows one WordBean: its lemma, its phonetic text in a custom font, senses, an audio control, an
 * optional note and an example sentence. The word comes either from the "word" argument, read once
 * in onActivityCreated, or from setWord at any later time. onActivityCreated binds the views,
 * reads the argument and then fills them in, in that order, because showWord writes straight into
 * the bound views.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.util.FontHelper;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.WordViewBuilder;
import com.umeng.analytics.MobclickAgent;

public class WordDetailForHuanboFragment extends BaseFragment {

    // UI
    private TextView wordView;
    /**
     * Phonetic text; initUI gives it the font from FontHelper.
     */
    private TextView phoneticView;
    private TextView translationView;
    private LinearLayout audioLayout;
    /**
     * Always hidden by initData.
     */
    private TextView hintView;
    private TextView sentenceView;
    private TextView noteView;


    // DATA
    private WordBean word;
    /**
     * Two audio icon drawables, the night-mode pair or the day pair depending on the theme when
     * the view is set up.
     */
    private int[] iconResIds;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_word_detail_for_huanbo, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters: views must be bound before initView, whose showWord writes into them.
        super.onActivityCreated(savedInstanceState);
        initUI();
        initData();
        initView();
    }

    private void initUI() {
        wordView = getView().findViewById(R.id.tv_word);
        phoneticView = getView().findViewById(R.id.tv_phonetic);
        FontHelper.getInstance(activity).applyFont(phoneticView);
        translationView = getView().findViewById(R.id.tv_translation);
        audioLayout = getView().findViewById(R.id.audio_layout);
        hintView = getView().findViewById(R.id.tv_hint);
        sentenceView = getView().findViewById(R.id.tv_sentence);
        noteView = getView().findViewById(R.id.tv_note);
    }


    private void initData() {
        hintView.setVisibility(View.GONE);
        // Without arguments the word stays null and nothing is shown until setWord is called.
        if (getArguments() != null) {
            word = (WordBean) getArguments().getSerializable("word");
        }
    }

    private void initView() {
        if (word != null) {
            showWord();
        }
        iconResIds = new int[2];
        if (ThemeManager.isNightMode()) {
            iconResIds[0] = R.drawable.audio_icon_night_1;
            iconResIds[1] = R.drawable.audio_icon_night_2;
        } else {
            iconResIds[0] = R.drawable.audio_icon_1;
            iconResIds[1] = R.drawable.audio_icon_2;
        }
    }


    private void showWord() {
        if (word == null) {
            // A null word is reported as an error through the analytics agent instead of being
            // shown.
            MobclickAgent.reportError(activity, "in WordDetailForHuanboFragment initView(): mOneWord is null");
            return;
        }
        wordView.setText(word.getLemma());
        phoneticView.setText(word.getPhonetic());

        translationView.setText(word.getSenses());
        setupAudio();
        // The note row appears only for a non-empty note and carries a prefix; otherwise it is
        // hidden so no empty row remains.
        if (word.getNote() != null && word.getNote().length() > 0) {
            noteView.setText("[记]" + word.getNote());
            noteView.setVisibility(View.VISIBLE);
        } else {
            noteView.setVisibility(View.GONE);
        }
        sentenceView.setText(word.getSentence());

    }

    /**
     * Views must already be bound, because showWord writes into them right away.
     */
    public void setWord(WordBean word) {
        this.word = word;
        showWord();
    }

    // 通过参数传入单词
    public void setWordArgument(WordBean word) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("word", word);
        setArguments(bundle);
    }

    /**
     * Hands the audio layout, the current word and this fragment to WordViewBuilder, which sets up
     * playback.
     */
    public void setupAudio() {
        WordViewBuilder.setupAudio(audioLayout, word, activity, this);
    }

}
