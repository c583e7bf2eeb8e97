/*
 * Shows one Word with its spelling, phonetic, example, meaning and a nested WordInnerFragment,
 * plays its audio, and offers a bottom panel for adding the word to the vocabulary book and/or the
 * study plan. onCreateView inflates rootView, and onActivityCreated looks up every view and
 * renders the word if one was given to the constructor. setWord and setWordAutoPlay render again
 * through refreshContent, which uses those views, so they only work after onActivityCreated.
 * updateOptionState picks one panel layout from the word's vocabulary flag and progress, and the
 * three click listeners write the choice to the Word and to PlanManager.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.Word;
import cn.edu.garmero.wordsnet_d.settings.AppSettings;
import cn.edu.garmero.wordsnet_d.exam.ExamPageListener;
import cn.edu.garmero.wordsnet_d.manager.PlanManager;
import cn.edu.garmero.wordsnet_d.util.FontHelper;
import cn.edu.garmero.wordsnet_d.util.ExamViewBinder;
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer;

/**
 * 整个word fragment 的封装类，人如其名
 */
public class WordDetailFragment extends BaseFragment implements ExamPageListener {

    // 单词部分
    private View rootView;
    private TextView wordText;
    private TextView phoneticText;
    private TextView meaningText;
    // 音频按钮
    private VocPlayer player;
    // 显示单词详情的内部fragment
    private WordInnerFragment innerFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Read only in onActivityCreated, so setShowExtra must be called before that point to have any
     * effect.
     */
    private boolean showExtra = false;

    // 底下的按钮部分
    private View optionsPanel;
    private CheckBox studyCheckBox;
    private TextView actionButton;

    // 播放器的锚定器
    private View playerAnchor;

    // 例句Text
    private TextView exampleText;

    // 需要显示的word对象
    private Word word;

    /**
     * Lets showExpandedSpelling replace the spelling at most once per word; refreshContent resets
     * it to false.
     */
    private boolean definitionShown = false;
    /**
     * Defaults to true; setWordAutoPlay changes it and the value stays for later setWord calls.
     */
    private boolean autoPlay = true;

    public WordDetailFragment() {
    }

    /**
     * The word given here is rendered in onActivityCreated; a fragment recreated by the system
     * goes through the empty constructor, so word is null and nothing is rendered then.
     */
    public WordDetailFragment(Word word) {
        this.word = word;
    }

    /**
     * 以下四个方法为 底部按钮的设置
     */
    // 不在学习队列中
    // 在学习队列中(根据学习进度)
    // 全部隐藏
    // 在背诵队列中 (加入学习队列按钮)

    /**
     * 将按钮设置为不在学习队列中的状态
     */
    private void showAddToStudyOption() {
        optionsPanel.setVisibility(View.VISIBLE);
        studyCheckBox.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        studyCheckBox.setText("同时加入学习");
        actionButton.setText("添加到我的词汇本");
        // Starts from the saved SearchToStudy preference; addWithCheckListener reads the box state
        // on click to decide whether the word also goes into the plan.
        studyCheckBox.setChecked(AppSettings.getBoolean("SearchToStudy"));
        studyCheckBox.setClickable(true);
        actionButton.setOnClickListener(addWithCheckListener);
    }

    private void hideOptionsPanel() {
        optionsPanel.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        studyCheckBox.setVisibility(View.GONE);
    }

    /**
     * 按钮设置为已在学习队列中的状态
     */
    private void showInPlanState() {
        optionsPanel.setVisibility(View.VISIBLE);
        studyCheckBox.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        studyCheckBox.setText("已在学习计划中");
        actionButton.setText("添加到我的词汇本");
        // The listener is detached first so that forcing the box to checked does not write true
        // into the SearchToStudy preference.
        studyCheckBox.setOnCheckedChangeListener(null);
        studyCheckBox.setChecked(true);
        studyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> AppSettings.putBoolean("SearchToStudy", isChecked));
        // The box is only a label here, since the word already has progress, so the button adds to
        // the vocabulary book only.
        studyCheckBox.setClickable(false);
        actionButton.setOnClickListener(addWordListener);
    }

    /**
     * 隐藏所有按钮
     */
    private void hideAllOptions() {
        optionsPanel.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        studyCheckBox.setVisibility(View.GONE);
    }

    /**
     * 按钮设置为只剩加入学习队列的状态
     */
    private void showJoinPlanButton() {
        optionsPanel. setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        // Only the plan action applies, so the checkbox is hidden.
        studyCheckBox.setVisibility(View.GONE);
        actionButton.setText("加入学习计划");
        actionButton.setOnClickListener(addPlanListener);
    }


    /**
     * 刷新word数据内容
     */
    private void refreshContent() {
        // The box is set before the listener is attached; if a listener remains from an earlier
        // refresh, it writes back the value just read, which leaves the preference unchanged.
        studyCheckBox.setChecked(AppSettings.getBoolean("SearchToStudy"));
        studyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> AppSettings.putBoolean("SearchToStudy", isChecked));
        definitionShown = false;
        // 设置上面word内容
        wordText.setText(word.getSpelling());
        phoneticText.setText(word.getPhonetic(activity));

        /*
        例句section
         */
        exampleText.setText(word.getExample());
        exampleText.setVisibility(View.VISIBLE);

        // word fragment 部分
        fragmentManager = getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();
        Fragment wordsDetailFragment = fragmentManager.findFragmentByTag("wordDetail");
        innerFragment = new WordInnerFragment();
        // Passes false as the second argument, while the consolidate exam page passes true.
        innerFragment.setWordArguments(word, false);
        if (wordsDetailFragment == null) {
            transaction.add(R.id.activity_dict_result_frameLayout, innerFragment, "wordDetail");
            transaction.commit();
        } else {
            transaction.replace(R.id.activity_dict_result_frameLayout, innerFragment, "wordDetail");
            transaction.commit();
        }

        // setWordAutoPlay stores autoPlay before calling setWord, so its value holds for this word.
        if (autoPlay)
            playAudio();

        // Meaning is filled every time, but it is only made visible in onActivityCreated when
        // showExtra is set.
        meaningText.setText(word.getMeaning());
    }

    /**
     * 初始化弹窗相关事件
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are looked up here rather than in onCreateView; every panel method and
        // refreshContent depend on them.
        super.onActivityCreated(savedInstanceState);
        wordText = rootView.findViewById(R.id.view_word_header_word);
        exampleText = rootView.findViewById(R.id.view_word_frag_example);
        phoneticText = rootView.findViewById(R.id.view_word_header_phonetic);
        FontHelper.at(activity).apply(phoneticText);
        player = rootView.findViewById(R.id.view_word_header_play);
        ExamViewBinder.bind(player);

        optionsPanel = rootView.findViewById(R.id.fragment_dialog_word_detail_options);
        studyCheckBox = rootView.findViewById(R.id.fragment_dialog_word_detail_checkbox);
        actionButton = rootView.findViewById(R.id.fragment_dialog_word_detail_addbutton);

        // 初始化隐藏、展开状态
        meaningText = rootView.findViewById(R.id.view_word_frag_meaning);
        playerAnchor = rootView.findViewById(R.id.view_episode_footer);
        // With showExtra the meaning is shown; otherwise the panel stays hidden until
        // updateOptionState is called.
        if (showExtra) {
            meaningText.setVisibility(View.VISIBLE);
        } else {
            hideOptionsPanel();
        }

        if (word != null)
            refreshContent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the nested detail fragment also receives it.
        if (innerFragment != null)
            innerFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own LayoutParams are not applied.
        rootView = inflater.inflate(R.layout.fragment_word_detail, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showExpandedSpelling() {
        // Only the first call per word takes effect; later calls leave the expanded spelling in
        // place.
        if (!definitionShown) {
            wordText.setText(word.getExpandedSpelling(activity));
            definitionShown = true;
        }
    }

    /**
     * 播放语音
     */
    public void playAudio() {
        // Plays the current word using the stored play mode, with playerAnchor passed as the
        // anchor view; word must be set and the views found.
        player.play(this, word, AppSettings.getPlayMode(), true, playerAnchor, this);
    }

    /**
     * 按钮监听事件
     * 不在学习队列中，加入学习队列并加入背诵队列:
     * 不在学习队列中，加入学习队列，但是已学完不需要背诵:
     * 已经在学习队列中，加入背诵队列:
     */
    View.OnClickListener addWithCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The panel is hidden first; the unchecked branch then shows it again in the same
            // join-plan form as showJoinPlanButton, while the checked branch leaves it hidden.
            optionsPanel.setVisibility(View.GONE);
            if (!studyCheckBox.isChecked()) {
                word.setInVocabulary(true);
                optionsPanel.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                studyCheckBox.setVisibility(View.GONE);

                actionButton.setText("加入学习计划");
                actionButton.setOnClickListener(addPlanListener);
                Toast.makeText(activity, "添加成功!", Toast.LENGTH_SHORT).show();
            } else {
                word.setInVocabulary(true);
                PlanManager.getInstance().addWordToPlan(word, activity);
                Toast.makeText(activity, "添加成功!该词已在学习队列中，自动保留学习进度", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 加入背诵队列
     */
    View.OnClickListener addWordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only marks the word as in the vocabulary book; the study plan is left alone.
            optionsPanel.setVisibility(View.GONE);
            word.setInVocabulary(true);
            Toast.makeText(activity, "添加成功!", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 加入学习队列
     */
    View.OnClickListener addPlanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Adds the word to the plan through PlanManager without touching its vocabulary flag.
            optionsPanel.setVisibility(View.GONE);
            PlanManager.getInstance().addWordToPlan(word, activity);
            Toast.makeText(activity, "添加成功!", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 更新按钮的状态
     */
    public void updateOptionState() {
        // Progress strictly between 0 and 60 counts as being in the study plan. For example, in
        // the vocabulary book with progress 30 hides everything; not in the book with progress 75
        // shows both add options.
        if (word.isInVocabulary()) {
            // 在背诵队列中
            if (word.getProgress() < 60 && word.getProgress() > 0) {
                // 在学习队列中
                hideAllOptions();
            } else {
                // 只能加入学习队列
                showJoinPlanButton();
            }
        } else {
            // 不在背诵队列中
            if (word.getProgress() < 60 && word.getProgress() > 0) {
                // 在学习队列中
                showInPlanState();
            } else {
                // 什么也不在，两个都能加入
                showAddToStudyOption();
            }
        }
    }

    /**
     * Must be called after onActivityCreated, because refreshContent writes to the views found
     * there.
     */
    public void setWord(Word word) {
        this.word = word;
        refreshContent();
    }

    public void setWordAutoPlay(Word word, boolean play) {
        // Stored before setWord so that refreshContent sees the new value when it decides whether
        // to play.
        this.autoPlay = play;
        setWord(word);
    }

    public void setShowExtra(Boolean bool) {
        // A null argument throws when it is unboxed into the boolean field.
        showExtra = bool;
    }
}
