/*
 * Runs a listening quiz: for each word it plays the audio and shows four meanings, one of them
 * correct. onCreate binds the views, then init picks theme resources, builds the ExamSession and
 * the detail fragment, and calls start. start reaches loadNextWord either through the voice-pack
 * dialog and loadHandler or through the check for missing audio. Each answer goes through onClick
 * to onCorrectAnswer or showAnswerResult, and then showNextQuestion calls loadNextWord again until
 * the session reports it is finished. The word and correctIndex fields hold the current question
 * and are read by click handling.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.exam;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.Word;
import cn.edu.garmero.wordsnet_d.callback.AudioPlayCallback;
import cn.edu.garmero.wordsnet_d.logic.ExamSession;
import cn.edu.garmero.wordsnet_d.logic.audio.AudioFileManager;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.storage.AppPreferences;
import cn.edu.garmero.wordsnet_d.storage.database.WordDatabase;
import cn.edu.garmero.wordsnet_d.ui.dialog.VoicePackDownloadDialog;
import cn.edu.garmero.wordsnet_d.ui.fragment.WordDetailFragment;
import cn.edu.garmero.wordsnet_d.util.ClickUtil;
import cn.edu.garmero.wordsnet_d.util.NightModeUtil;
import cn.edu.garmero.wordsnet_d.util.StatUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeColorUtil;
import cn.edu.garmero.wordsnet_d.util.ToastUtil;
import cn.edu.garmero.wordsnet_d.util.VoicePackManager;
import cn.edu.garmero.wordsnet_d.util.WordAudioPlayer;
import cn.edu.garmero.wordsnet_d.util.rx.RxTransformers;
import cn.edu.garmero.wordsnet_d.util.rx.SimpleObserver;
import cn.edu.garmero.wordsnet_d.util.rx.SimpleSingleObserver;

import io.reactivex.annotations.NonNull;

import java.util.List;
import java.util.concurrent.TimeUnit;

import l.a.i_2;
import l.a.v.g_2;

public class ListenCheckMeanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the database in init before start runs, because showQuestion needs it to fetch
     * distractor meanings.
     */
    private int bookId;

    // data
    private ExamSession examSession;
    private Word word;
    /**
     * Slot of the correct meaning among the four options, always 0 to 3. It is reset for each
     * question and read by onClick to colour the options.
     */
    private int correctIndex;

    // 获取音频失败时显示单词并提示
    Handler errorHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -111:
                    wordView.setVisibility(View.VISIBLE);
                    // Despite its name, showErrorState only shows the spelling and hides the
                    // replay button.
                    showErrorState();
                    ToastUtil.show("获取音频失败，请确认网络是否连接");
                    break;
            }
        }
    };

    /**
     * Receives result codes from VoicePackDownloadDialog. Codes 114 and 121 both start the quiz,
     * -121 shows a toast and closes, and -111 closes silently.
     */
    private Handler loadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -121:// 下载失败
                    ToastUtil.show("下载失败");
                    finish();
                    break;
                case 114:
                    loadNextWord();
                    break;
                case -111:
                    finish();
                    break;
                case 121:
                    loadNextWord();
                    break;
                case -110:
                    // With -110 the quiz can still go on without the pack, but only if online
                    // audio is enabled.
                    if (AppPreferences.isOnlineAudioEnabled()) {
                        loadNextWord();
                    } else {
                        ToastUtil.show("请下载语音包");
                        finish();
                    }
                    break;
            }
        }
    };

    // view
    // header
    private ImageView closeButton;
    private TextView progressText;
    private TextView countText;
    private ProgressBar progressBar;
    // finish layout
    private LinearLayout finishLayout;
    private TextView restButton;
    private TextView nextGroupButton;
    private View divider;
    private LinearLayout resultLayout;
    private TextView closeResultButton;
    private TextView reviewButton;
    private View skipButton;
    private View resultView;

    // answers
    private TextView[] optionViews = new TextView[4];

    private WordDetailFragment fragment;

    private int textColorRes;
    /**
     * Index 0 is the neutral background, 1 marks the correct answer and 2 marks a wrong pick, as
     * used by resetOptions and onClick.
     */
    private int[] backgroundRes;

    // question view module
    private ImageView replayButton;
    private TextView wordView;
    private RelativeLayout optionsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_check_mean);
        bindViews();
        init();
    }

    private void prepareAudio() {
        // If the voice pack still needs downloading, the dialog reports back through loadHandler.
        // Otherwise existing audio files are checked before the first word.
        if (VoicePackManager.getInstance().needsDownload()) {
            new VoicePackDownloadDialog(this).show(loadHandler);
        } else {
            checkAudioAsync();
        }
    }

    private void ensureAudioCached() {
        // With online audio enabled, downloadWord tries the local file first and falls back to
        // streaming. Without it, a missing local file leads straight to errorHandler, which shows
        // the spelling instead.
        if (AppPreferences.isOnlineAudioEnabled()) {
            downloadWord();
        } else {
            if (!WordAudioPlayer.getInstance().playLocal(word)) {
                errorHandler.sendEmptyMessage(-111);
            }
        }
    }

    private void checkAudioAsync() {
        i_2.a(examSession.getWordIndexes()).a(RxTransformers.bindToLifecycle(this))
            .a(RxTransformers.showLoading(this, "加载中...", false))
            .a((g_2<Integer>) index -> {
                Word word = examSession.getWord(index.intValue());
                return !AudioFileManager.getInstance().hasAudio(word);
            })
            .a(RxTransformers.ioToMain())
            .j()
            .a(new SimpleSingleObserver<List<Integer>>() {
                @Override
                public void onSuccess(@NonNull List<Integer> needDownloadIndexes) {
                    // 缺少超过三分之一的音频则提示
                    if (1.0f * needDownloadIndexes.size() / examSession.total > 0.33333334F) {
                        ToastUtil.show("部分单词没有音频，请确认网络是否连接");
                        finish();
                    } else {
                        loadNextWord();
                    }
                }
            });
    }

    private void bindViews() {
        RelativeLayout questionLayout = findViewById(R.id.rl_question);
        TextView okView = findViewById(R.id.tv_ok);
        closeButton = findViewById(R.id.iv_close);
        optionViews[0] = findViewById(R.id.tv_answer_0);
        optionViews[1] = findViewById(R.id.tv_answer_1);
        optionViews[2] = findViewById(R.id.tv_answer_2);
        optionViews[3] = findViewById(R.id.tv_answer_3);
        wordView = findViewById(R.id.tv_word);
        replayButton = findViewById(R.id.iv_replay);
        optionsLayout = findViewById(R.id.rl_options);
        progressText = findViewById(R.id.tv_progress);
        countText = findViewById(R.id.tv_ok_count);
        progressBar = findViewById(R.id.progress_bar);
        finishLayout = findViewById(R.id.ll_group_finish);
        // These buttons are looked up inside their container layouts rather than in the whole
        // window.
        restButton = finishLayout.findViewById(R.id.tv_rest);
        nextGroupButton = finishLayout.findViewById(R.id.tv_next_group);
        divider = finishLayout.findViewById(R.id.view_divider);
        skipButton = findViewById(R.id.tv_dont_do);
        resultLayout = findViewById(R.id.ll_group_result);
        closeResultButton = resultLayout.findViewById(R.id.tv_next);
        resultView = findViewById(R.id.v_fragment);
        reviewButton = findViewById(R.id.tv_show_again);
    }


    private void showPlayState() {
        wordView.setVisibility(View.GONE);
        replayButton.setVisibility(View.VISIBLE);
    }


    private void init() {
        if (NightModeUtil.isNightMode()) {
            backgroundRes = new int[]{R.drawable.bg_list_item_click_night, R.drawable.bg_btn_blue_trans, R.drawable.bg_btn_red_trans};
            textColorRes = R.color.night_black;
        } else {
            backgroundRes = new int[]{R.drawable.bg_list_item_click, R.drawable.bg_btn_blue_trans, R.drawable.bg_btn_red_trans};
            textColorRes = R.color.exam_answer;
        }

        // This initial colour is replaced by backgroundRes[0] when resetOptions runs in
        // showQuestion.
        for (TextView optionView : optionViews) {
            optionView.setOnClickListener(this);
            optionView.setBackgroundColor(ThemeColorUtil.Companion.getAttrColor(this, R.attr.listItemClickBg, R.color.listItemClickBg_day));
        }

        ClickUtil.setOnClickListener(this, closeButton, restButton, nextGroupButton, closeResultButton, reviewButton,
                replayButton, skipButton, divider);


        ClickUtil.addClickEffect(closeButton, restButton, nextGroupButton, closeResultButton, reviewButton,
                 replayButton, skipButton);

        bookId = WordDatabase.getInstance().getCurrentBookId();
        // The session is created before initFragment and start because loadNextWord and
        // showAnswerResult read it.
        examSession = new ExamSession(this, 30, 1);

        initFragment();

        start();
    }

    private void initFragment(){
        // The fragment is kept in a field so showAnswerResult can give it the current word and
        // refresh it.
        fragment = new WordDetailFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.a(R.id.fl_fragment, fragment);
        fragmentTransaction.a();
    }

    private void loadNextWord() {
        // The session supplies the next word, and updateProgress runs before showQuestion so the
        // header shows the new counts.
        word = examSession.nextWord();

        updateProgress(examSession.total, examSession.getDoneCount(), examSession.getOkCount());
        showQuestion();
    }

    private void downloadWord() {
        // The local file is tried first. Only if that fails is online playback used, and only its
        // onError has an effect, which reveals the spelling. The replay button also calls this
        // method.
        if (!WordAudioPlayer.getInstance().playLocal(word)) {
            WordAudioPlayer.getInstance().playOnline(word, new AudioPlayCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError() {
                    errorHandler.sendEmptyMessage(-111);
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    private static int randomCorrectIndex() {
        // Math.random() is in [0, 1), so the product is in [0, 4) and truncation gives 0 to 3. For
        // example, 0.73 * 4 = 2.92 gives slot 2.
        double random = Math.random() * 4;
        return (int) random;
    }

    private void resetOptions() {
        for (TextView optionView : optionViews) {
            // Restores the theme text colour and neutral background that onClick overwrote with
            // white or red.
            optionView.setTextColor(getResources().getColor(textColorRes));
            optionView.setBackgroundResource(backgroundRes[0]);
        }
    }

    private void onCorrectAnswer() {
        examSession.markCorrect(word.getId());
        examSession.markLearned(word.getId());
        // Reveals the spelling once the word is answered correctly. showNextQuestion(true) then
        // passes a 500 ms argument before the next word.
        showErrorState();
        showNextQuestion(true);
    }

    private void showQuestion() {
        resetOptions();
        showPlayState();
        wordView.setText(word.getSpelling());

        correctIndex = randomCorrectIndex();
        ensureAudioCached();

        // j advances only on non-correct slots, so the first three distractors are used in order
        // and the list needs at least three entries. With correctIndex 1, the slots get
        // answers[0], the meaning, answers[1] and answers[2].
        List<String> answers = WordDatabase.getInstance().getDistractorMeanings(bookId, word.getId());
        String text;
        for (int i = 0, j = 0; i < 4; i++) {
            if (i == correctIndex) {
                text = word.getMeaning();
            } else {
                text = answers.get(j++);
            }
            optionViews[i].setText(text);
            // Options are re-enabled here because onClick disabled all four after the previous
            // answer.
            optionViews[i].setEnabled(true);
        }
    }

    private void showFinished() {
        optionsLayout.setVisibility(View.GONE);
        findViewById(R.id.ll_bottom_bar).setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    private void showErrorState() {
        wordView.setVisibility(View.VISIBLE);
        replayButton.setVisibility(View.GONE);
    }

    private void showGroupFinished() {
        finishLayout.setVisibility(View.VISIBLE);
    }

    private void start() {
        // A session that is already finished opens straight to the result layout without loading
        // audio.
        if (examSession.isFinished()) {
            showFinished();
        } else {
            prepareAudio();
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        setToolbarVisible(false);
    }

    @Override
    public void onClick(View v) {
        if (v == optionViews[0] || v == optionViews[1] || v == optionViews[2] || v == optionViews[3]) {
            // Disabling all options first stops a second tap from being scored before the next
            // question is shown.
            for (TextView optionView : optionViews) {
                optionView.setEnabled(false);
            }
            for (int i = 0; i < optionViews.length; i++) {
                if (v == optionViews[i]) {
                    if (i == correctIndex) {
                        optionViews[i].setBackgroundResource(backgroundRes[1]);
                        optionViews[i].setTextColor(Color.WHITE);
                        onCorrectAnswer();
                    } else {
                        // On a wrong pick, the chosen option turns red and the correct one is
                        // still highlighted. showAnswerResult(true) then passes 500 ms so both
                        // colours stay visible before the detail view opens.
                        optionViews[i].setBackgroundResource(backgroundRes[2]);
                        optionViews[i].setTextColor(Color.parseColor("#ff3737"));
                        optionViews[correctIndex].setBackgroundResource(backgroundRes[1]);
                        optionViews[correctIndex].setTextColor(Color.WHITE);
                        showAnswerResult(true);
                    }
                    break;
                }
            }
        } else if (v == closeButton || v == closeResultButton) {
            finish();
        } else if (v == restButton) {
            finish();
            StatUtil.onEvent(this,"点击 休息一下");
        } else if (v == nextGroupButton) {
            finishLayout.setVisibility(View.GONE);
            // The group is reset before loadNextWord so that nextWord draws from the new group.
            examSession.resetGroup();
            loadNextWord();
            StatUtil.onEvent(this,"点击 再来一组");
        } else if (v == replayButton) {
            downloadWord();
        }else if (v == reviewButton){
            resultView.setVisibility(View.GONE);
            findViewById(R.id.ll_bottom_bar).setVisibility(View.VISIBLE);
            // Leaving the detail view after a wrong or skipped answer goes to the next word with a
            // zero wait.
            showNextQuestion(false);
        }else if (v == skipButton){
            showAnswerResult(false);
            StatUtil.onEvent(this,"点击 不会做");
        }
    }

    private void showNextQuestion(boolean showResult){
        // When the session is finished, the group-finished layout is shown instead, and its
        // buttons either close the activity or start a new group.
        if (examSession.isFinished()) {
            showGroupFinished();
        } else {
            // showResult chooses a 500 ms or zero millisecond argument, and onValue then clears
            // the option colours and loads the next word.
            i_2.a(showResult ? 500L : 0L, TimeUnit.MILLISECONDS, l.a.s.b.a.a()).a(new SimpleObserver<Long>() {
                @Override
                public void onValue(@NonNull Long aLong) {
                    resetOptions();
                    loadNextWord();
                }
            });
        }
    }

    private void showAnswerResult(boolean delay){
        // Both a wrong pick and a skip go through here, so each counts as wrong in the session.
        examSession.markWrong(word.getId());

        // The word is passed to the fragment only while it is resumed, and refresh runs later when
        // the detail view is shown.
        if (fragment.isResumed()) {
            fragment.setWord(word,false);
        }

        i_2.a(delay ? 500L : 0L, TimeUnit.MILLISECONDS, l.a.s.b.a.a()).a(new SimpleObserver<Long>() {
            @Override
            public void onValue(@NonNull Long aLong) {
                resultView.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_bottom_bar).setVisibility(View.GONE);

                fragment.refresh();

                resetOptions();
            }
        });
    }

    private void updateProgress(int total, int done, int ok) {
        // For example, with total 30, done 5 and ok 3, the bar and text show 22/30, the secondary
        // progress is 27 and the count shows 3.
        int progress = total - done - ok;
        progressBar.setMax(total);
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(total - ok);
        progressText.setText(progress + "/" + total);
        countText.setText(ok + "");
    }
}
