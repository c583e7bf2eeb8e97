/*
 * Shows one word's headword, phonetic, senses and level label, a pronunciation player, a nested
 * WordInnerFragment, and a row of add controls. setWord binds a word into views that onViewCreated
 * must already have found. refreshAddState then picks one of four control layouts from the word's
 * hidden flag and stats rank. The add buttons swap their own listeners as the word is added, and
 * the checkbox writes its choice to the "SearchToStudy" preference.
 */
package cn.edu.garmero.wordsnet_d.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.callback2.DoneListener;
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager;
import cn.edu.garmero.wordsnet_d.mnemonic.WordInnerFragment;
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer;
import cn.edu.garmero.wordsnet_d.util.ClickUtils;

public class WordDetailFragment extends BaseFragment implements DoneListener {

    private TextView headwordView;
    private TextView translationView;
    private TextView phoneticView;
    private VocPlayer player;
    private View addRow;
    private CheckBox checkBox;
    private TextView addButton;
    private TextView sentenceView;
    private WordBean word;
    private View sentenceRow;
    /**
     * Read only in onViewCreated: true shows the example text and false hides the add row, so it
     * must be set before the view is created.
     */
    private boolean detailsVisible = false;
    /**
     * Created on the first bind and reused for later words.
     */
    private WordInnerFragment detailFragment;
    /**
     * Reset on each bind, so onDone rewrites the headword only once per word.
     */
    private boolean textLoaded = false;
    private boolean showAddControls = true;

    /**
     * Layout for a word that is not hidden and has a stats rank outside 1 to 59; the button goes
     * through searchAddListener, which reads the checkbox.
     */
    private void showSearchToStudyControls() {
        addRow.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        checkBox.setText("同时加入学习");
        addButton.setText("添加到我的词汇本");
        // Restores the choice saved under "SearchToStudy".
        checkBox.setChecked(UserPreferences.getBooleanDefaultTrue("SearchToStudy"));
        checkBox.setClickable(true);
        addButton.setOnClickListener(searchAddListener);
    }

    private void hideAddRow() {
        addRow.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
    }

    /**
     * Layout for a word that is not hidden with a stats rank of 1 to 59: the box is forced on and
     * locked, and the button only marks the word hidden.
     */
    private void showInPlanControls() {
        addRow.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        checkBox.setText("已在学习计划中");
        addButton.setText("添加到我的词汇本");
        // Detaching the listener first keeps the forced check from being written to
        // "SearchToStudy"; the listener is attached again afterwards.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> UserPreferences.putBooleanPref("SearchToStudy", isChecked));
        checkBox.setClickable(false);
        addButton.setOnClickListener(addWordListener);
    }

    private void hideAddControls() {
        addRow.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
    }

    /**
     * Layout for a hidden word outside that range: only the button is shown, and it hands the word
     * to StudyPushManager.
     */
    private void showAddToPlanControls() {
        addRow.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.GONE);
        addButton.setText("加入学习计划");
        addButton.setOnClickListener(addToPlanListener);
    }

    View.OnClickListener addWordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAddControls();
            word.setWordHidden(true);
            Toast.makeText(requireActivity(), "添加成功!", Toast.LENGTH_SHORT).show();
        }
    };

    View.OnClickListener addToPlanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAddControls();
            StudyPushManager.INSTANCE.rememberWord(word);
            Toast.makeText(requireActivity(), "添加成功!", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * If the box is unchecked, the word is marked hidden and the button becomes the add-to-plan
     * one. If it is checked, the word is both marked hidden and remembered by StudyPushManager in
     * one step.
     */
    View.OnClickListener searchAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!checkBox.isChecked()) {
                word.setWordHidden(true);
                addRow.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                addButton.setText("加入学习计划");
                addButton.setOnClickListener(addToPlanListener);
                Toast.makeText(requireActivity(), "添加成功!", Toast.LENGTH_SHORT).show();
            } else {
                hideAddControls();
                word.setWordHidden(true);
                StudyPushManager.INSTANCE.rememberWord(word);
                Toast.makeText(requireActivity(), "添加成功!该词已在学习队列中，自动保留学习进度", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_word_detail, container, false);
    }

    /**
     * A word set earlier is bound again here once the views are found, as when the view is
     * recreated.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headwordView = requireView().findViewById(R.id.tv_word_detail_headword);
        translationView = requireView().findViewById(R.id.tv_word_detail_translation);
        phoneticView = requireView().findViewById(R.id.tv_word_detail_phonetic);
        player = requireView().findViewById(R.id.vocp_word_detail);
        ClickUtils.applyTouchFeedback(player);
        addRow = requireView().findViewById(R.id.ll_word_detail_add_row);
        checkBox = requireView().findViewById(R.id.cbx_word_detail_added);
        addButton = requireView().findViewById(R.id.tv_word_detail_add_word);
        sentenceView = requireView().findViewById(R.id.tv_word_detail_example);
        sentenceRow = requireView().findViewById(R.id.ll_word_detail_card);

        if (detailsVisible) {
            sentenceView.setVisibility(View.VISIBLE);
        } else {
            hideAddRow();
        }


        if (word != null) {
            bindWord();
        }

    }

    /**
     * Calls bindWord at once, which uses the views, so onViewCreated must already have run.
     */
    public void setWord(WordBean word) {
        this.word = word;
        bindWord();
    }

    private void bindWord() {
        //添加到我的生词的选项框
        checkBox.setChecked(UserPreferences.getBooleanDefaultTrue("SearchToStudy"));
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> UserPreferences.putBooleanPref("SearchToStudy", isChecked));
        textLoaded = false;
        headwordView.setText(word.getLemma());
        phoneticView.setText(word.getPhonetic());
        translationView.setText(word.getSenses());
        translationView.setVisibility(View.VISIBLE);

        if (detailFragment == null) {
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            detailFragment = new WordInnerFragment();
            detailFragment.putWordArguments(word, false);
            trans.replace(R.id.wordInner, detailFragment);
            // Lets the transaction commit even after state has been saved; it may then be lost on
            // restore.
            trans.commitAllowingStateLoss();
        } else {
            detailFragment.showWord(word, false);
        }
        if (showAddControls) {
            loadPlayer();
        }
        sentenceView.setText(word.getLevelLabel());
    }

    public void loadPlayer() {
        // Passes this fragment both as the host and as the DoneListener that the player calls
        // back.
        player.playWord(this, word, UserPreferences.isAutoPronunciation(), true, sentenceRow, this);
    }

    public void setDetailsVisible(Boolean select) {
        this.detailsVisible = select;
    }

    /**
     * For example, a hidden word with stats rank 30 hides all controls, while rank 0 or 60 falls
     * outside the range and gets the plan button instead.
     */
    public void refreshAddState() {
        if (word.isWordHidden()) {
            if (word.getStatsRank() < 60 && word.getStatsRank() > 0) {
                hideAddControls();
            } else {
                showAddToPlanControls();
            }
        } else {
            if (word.getStatsRank() < 60 && word.getStatsRank() > 0) {
                showInPlanControls();
            } else {
                showSearchToStudyControls();
            }
        }
    }

    @Override
    public void onDone() {
        // Only the first call after a bind replaces the headword with the formatted meanings.
        if (!textLoaded) {
            headwordView.setText(word.getFormattedMeanings(requireActivity()));
            textLoaded = true;
        }

    }

    /**
     * Sets showAddControls before binding, so it decides whether bindWord starts the player for
     * this word.
     */
    public void setWordWithFlag(WordBean word, boolean show) {
        this.showAddControls = show;
        setWord(word);
    }
}
