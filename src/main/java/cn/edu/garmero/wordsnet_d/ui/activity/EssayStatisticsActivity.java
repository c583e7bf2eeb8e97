/*
 * Shows a summary screen after an essay is read: the essay number, how many words were read, time
 * spent, and the words the reader added, plus a word count fetched from the server. start() packs
 * the count, time and word list into the intent, and onCreate reads them back, marks each word as
 * added, finds the views, then fills them. The added words sit in a list with a header and footer,
 * and the header's toggle fills or empties the adapter. The server request shows a loading
 * animation, and on failure it shows an error layout that retries when tapped.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.AddedWordsAdapter;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.essay.EassyStatistics;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.data.essay.EssayManager;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;
import cn.edu.garmero.wordsnet_d.util.rx.SimpleObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章阅读统计，在完成第N篇文章阅读时显示
 */
public class EssayStatisticsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Words the caller passed under the "addWords" extra; they reach the adapter only when the
     * header toggle is opened.
     */
    private List<WordBean> addedWords;
    private int wordsCount;
    private int costTime;

    private ListView listView;
    private AddedWordsAdapter adapter;
    private View headerView, footerView, toggleView;
    private ImageView toggleIcon;
    private TextView congratsText, countText, timeText, wordCountText,
        loadingText, closeText;
    private LinearLayout loadingLayout, errorLayout;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    /**
     * True while the adapter holds addedWords; each toggle tap flips it, and populateViews resets
     * it to false.
     */
    private boolean allAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_essay_statistics);

        // Extras are read under the same keys that start() writes; both numbers default to 0 when
        // missing.
        wordsCount = getIntent().getIntExtra("wordsCount", 0);
        costTime = getIntent().getIntExtra("costTime", 0);
        addedWords = (List<WordBean>)getIntent().getSerializableExtra("addWords");

        // Runs before populateViews so the words are already flagged when the toggle hands them to
        // the adapter.
        markWordsAdded();

        initViews();

        // initViews must come first, because populateViews writes into the views it looks up.
        populateViews();
    }

    /**
     * 手动标记单词列表中已添加的单词
     */
    private void markWordsAdded() {
       // Sets the added flag on every word, whatever state it arrived in.
       for (WordBean word: addedWords) {
           if (!word.isAdded())
               word.setAdded(true);
       }
    }

    private void initViews() {
        listView = (ListView)findViewById(R.id.list_view);
        errorLayout = (LinearLayout)findViewById(R.id.layout_load_error);
        loadingLayout = (LinearLayout)findViewById(R.id.layout_loading);
        loadingImage = (ImageView)findViewById(R.id.iv_loading);

        // Header and footer are inflated without a parent because ListView attaches them itself in
        // populateViews.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_added_words_header, null);
        toggleIcon = (ImageView)headerView.findViewById(R.id.iv_toggle);
        congratsText = (TextView)headerView.findViewById(R.id.tv_congrats);
        countText = (TextView)headerView.findViewById(R.id.tv_word_count);
        timeText = (TextView)headerView.findViewById(R.id.tv_time);
        wordCountText = (TextView)headerView.findViewById(R.id.tv_added_word_count);
        toggleView = headerView.findViewById(R.id.layout_toggle_icon);

        footerView = LayoutInflater.from(this).inflate(R.layout.layout_added_words_footer, null);
        loadingText = (TextView)footerView.findViewById(R.id.tv_loading_result);
        closeText = (TextView)footerView.findViewById(R.id.tv_close);

    }

    private void populateViews() {
        allAdded = false;

        // 添加头部和尾部
        adapter = new AddedWordsAdapter(this);

        // The loading image's drawable is cast to AnimationDrawable, so the layout must give
        // iv_loading an animation-list drawable.
        loadingAnimation = (AnimationDrawable)loadingImage.getDrawable();

        // Header and footer are added before setAdapter and passed false, so they are not
        // selectable as list items.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);

        // 恭喜语句
        congratsText.setText(
            "恭喜你，完成了第" + EssayManager.getInstance().getEssayIndex() + "篇文章的阅读"
        );

        // 阅读单词数
        countText.setText(wordsCount+"");

        // 花费时间
        StringBuffer buffer = new StringBuffer();
        // costTime is formatted as seconds, and hours and minutes appear only when nonzero
        // overall. For example, 3725 gives 3725/3600=1 hour, 3725%3600/60=2 minutes and 3725%60=5
        // seconds, which is "1小时2分5秒"; 45 gives just "45秒".
        if (costTime / 3600 > 0)
            buffer.append(costTime / 3600 + "小时");
        if (costTime / 60 > 0)
            buffer.append(costTime % 3600 / 60 + "分");
        buffer.append(costTime % 60 + "秒");

        timeText.setText(buffer.toString());

        wordCountText.setText(addedWords.size() + "");

        loadingText.setText("正在获取中...");

        toggleView.setOnClickListener(this);
        closeText.setOnClickListener(this);
        errorLayout.setOnClickListener(this);

        // With no added words the toggle icon is hidden, and onClick also ignores taps on it.
        if (addedWords.size()==0) {
            toggleIcon.setVisibility(View.GONE);
        }else{
            toggleIcon.setVisibility(View.VISIBLE);
        }

        loadStatistics();

        // Result code 100 is set up front, so the activity that called start() receives it however
        // this screen is closed.
        setResult(100);
    }

    private void loadStatistics() {
        // Raw String response from the essay statistics API for the current token and essay id,
        // composed through RxUtils.bindLifecycle and then parseJson into an EassyStatistics.
        AppContainer.getInstance()
                .api.getEssayStatistics(UserPreferences.getToken(), EssayManager.getInstance().getEssayId())
                .compose(RxUtils.<String>bindLifecycle(this))
                .compose(RxUtils.<EassyStatistics>parseJson(EassyStatistics.class))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                    // This doOnSubscribe sits below subscribeOn, so it runs on the thread that
                    // calls subscribe, the main thread here, and may touch views; it also hides
                    // any earlier error before a retry.
                    errorLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingAnimation.start();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<EassyStatistics>() {
                    @Override
                    public void onNext(@NonNull EassyStatistics eassyStatistics) {
                        loadingLayout.setVisibility(View.GONE);
                        loadingAnimation.stop();

                        // On success the footer's "正在获取中..." text is replaced by the server's word
                        // count; an unsuccessful reply shows the error layout, like a thrown error
                        // does.
                        if (eassyStatistics.success)
                            loadingText.setText(eassyStatistics.wordsCount+"");
                        else
                            errorLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        loadingLayout.setVisibility(View.GONE);
                        loadingAnimation.stop();
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Open state fills the adapter with addedWords and shows the minus icon; closed state
            // clears it and shows the plus icon.
            case R.id.layout_toggle_icon: {
                if (addedWords.size() != 0) {
                    if (allAdded) {
                        adapter.clearWords();
                        adapter.notifyDataSetChanged();
                        toggleIcon.setImageResource(R.drawable.ic_plus);
                    }else {
                        adapter.setWords(addedWords);
                        adapter.notifyDataSetChanged();
                        toggleIcon.setImageResource(R.drawable.ic_minus);
                    }
                    allAdded = !allAdded;
                }
                break;
            }
            case R.id.tv_close:
                finish();
                break;
            // The error layout doubles as a retry button and runs the whole request again.
            case R.id.layout_load_error: {
                loadStatistics();
                break;
            }
        }
    }

    /**
     * Takes an ArrayList because the list travels as a Serializable extra under "addWords"; it is
     * opened for a result with requestCode, and onCreate sets result code 100.
     */
    public static void start(Activity activity, int wordsCount, int costTime,
                             ArrayList<WordBean> addWords, int requestCode) {
        Intent intent = new Intent(activity, EssayStatisticsActivity.class);
        intent.putExtra("wordsCount", wordsCount);
        intent.putExtra("costTime", costTime);
        intent.putExtra("addWords", addWords);
        activity.startActivityForResult(intent, requestCode);
    }
}
