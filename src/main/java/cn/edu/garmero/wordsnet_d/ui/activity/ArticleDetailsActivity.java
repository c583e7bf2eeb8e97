/*
 * Shows one article for reading. It loads the text from a file cache or the network and splits it
 * into English paragraphs and Chinese translations. The English is wrapped into screen-width lines
 * through TextLayoutHelper, with one row view added to a container per line. Taps on the text
 * reach MessageHandler, which inserts one shared popup view below the tapped row, showing either a
 * word from the local word database or the paragraph's translation. Reading time is summed across
 * onResume and onStop and checked when the finish button is pressed; the read record is then
 * synced or the user is sent to log in first. Popups change text size and window brightness, and
 * both are stored in UserPreferences.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.EssayDetailBean;
import cn.edu.garmero.wordsnet_d.bean.essay.Essay;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.config.glide.GlideApp;
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequest;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.data.essay.EssayManager;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.manager.word.CollectedWordManager;
import cn.edu.garmero.wordsnet_d.sync.SyncController;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.ui.view.MyScrollView;
import cn.edu.garmero.wordsnet_d.ui.view.TextViewWithImages;
import cn.edu.garmero.wordsnet_d.util.BrightnessUtil;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.PlayerManager;
import cn.edu.garmero.wordsnet_d.util.ViewVisibilityUtil;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.glide.ImageTransformation;
import cn.edu.garmero.wordsnet_d.util.FileCacheUtil;
import cn.edu.garmero.wordsnet_d.util.ColorUtils;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import cn.edu.garmero.wordsnet_d.util.TextLayoutHelper;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import com.bumptech.glide.request.RequestOptions;

import io.reactivex.annotations.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文章详情页
 */
public class ArticleDetailsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout headerLayout;
    private View backButton;
    private TextView toolbarTitle;
    private View settingsButton;               //设置功能
    private View brightnessButton;             //亮度调节功能
    private MyScrollView scrollView;
    private LinearLayout contentContainer;
    private ImageView coverImage;
    private TextView titleText;
    private TextView finishButton;
    private LinearLayout reloadLayout;
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private TextView translationText;
    private FrameLayout wordDetailFrame;
    private LinearLayout wordDetailLayout;
    private LinearLayout wordNotFoundLayout;
    private TextView wordTitle;
    private TextView wordExplanation;
    private ImageView favoriteIcon;
    private ImageView addWordIcon;
    private TextView styleButton0;             //样式设置
    private TextView styleButton1;
    private TextView styleButton2;
    private TextView styleButton3;
    private SeekBar brightnessSeekBar;         //设置亮度

    private AnimationDrawable loadingAnimation;   //加载动画
    private View settingsView;
    private PopupWindow settingsPopup;
    private View brightnessView;
    private PopupWindow brightnessPopup;
    private View wordPopupView;
    
    /**
     * Holds the wrapped lines and the tappable word items. layoutArticleText fills its lines list
     * and MessageHandler reads its wordItems by index, so both must share this one instance
     * created in onCreate.
     */
    private TextLayoutHelper textLayouter;
    private Handler wordHandler;
    
    /**
     * Start of the current reading stretch in milliseconds. It is reset by parseContent, onResume,
     * onStop and the finish button.
     */
    private long readStartTime;             //读文开始时间
    /**
     * Reading time summed in milliseconds; it is divided by 1000 wherever seconds are needed.
     */
    private long readDuration;              //读文时长
    private long articleId;                 //当前正在读的文章ID
    private EssayDetailBean essayDetail;    //文章信息
    /**
     * Filled in parallel by parseContent: index i in chineseTexts is the translation that followed
     * the i-th English part. A part with no following translation leaves chineseTexts shorter than
     * englishTexts.
     */
    private List<String> englishTexts = new ArrayList<String>();
    private List<String> chineseTexts = new ArrayList<String>();
    /**
     * Words the user added from the popup, kept unique by word id and passed to the statistics
     * screen.
     */
    private List<WordBean> collectedWords = new ArrayList<WordBean>();   //收藏的英语词

    /**
     * Width in pixels available to a line: screen width minus 30dp. It is set in onCreate before
     * loadArticle, whose layout measures against it.
     */
    private int textWidth = 0;
    /**
     * Text size in sp, computed as 17 + 3 × theme type, so themes 0 to 3 give 17, 20, 23 and 26.
     */
    private int textSize = 0;
    private Typeface typeface = null;

    private String[] sections;
    private String[] sentenceParts;

    private String[] wordsInLine; //一段中的单词

    //处理文本点击消息：移除弹出视图、显示单词释义或显示翻译
    private static class MessageHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a destroyed activity alive; handleMessage
         * drops the message once the reference is cleared.
         */
        WeakReference<Activity> activityRef;
        TextLayoutHelper dataHelper;

        public MessageHandler(Activity activity, TextLayoutHelper b) {
            activityRef = new WeakReference<Activity>(activity);
            dataHelper = b;
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 is the row after which the popup goes. arg2 indexes wordItems for what 1 and
            // chineseTexts for what 2.
            final int startRow = msg.arg1;
            final int index = msg.arg2;
            final ArticleDetailsActivity activity = (ArticleDetailsActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // What 0 removes the child right after the tapped row, which is the slot where
                // cases 1 and 2 insert the popup.
                case 0:
                    if (activity.contentContainer.getChildCount() > startRow + 1) {
                        activity.contentContainer.removeViewAt(startRow + 1);
                    }
                    break;
                case 1:
                    // A word index past the end of wordItems ends handling without showing
                    // anything.
                    if (dataHelper.wordItems.size() <= index)
                        return;
                    final String word = dataHelper.wordItems.get(index).getText();
                    // findWordInfo trims punctuation at both ends before the lookup, so "word,"
                    // and "word" find the same entry.
                    final WordBean wordBean = activity.findWordInfo(word);
                    
                    if (wordBean == null) {
                        AnalyticsEvents.logWordNotFound(activity, word);
                        activity.wordNotFoundLayout.setVisibility(View.VISIBLE);
                        activity.wordDetailLayout.setVisibility(View.GONE);
                    } else {
                        activity.wordNotFoundLayout.setVisibility(View.GONE);
                        activity.wordDetailLayout.setVisibility(View.VISIBLE);
                        // The favorite icon shows only when the collected-word manager already
                        // holds this word.
                        if (CollectedWordManager.getInstance().contains(wordBean)) {
                            activity.favoriteIcon.setVisibility(View.VISIBLE);
                        } else {
                            activity.favoriteIcon.setVisibility(View.GONE);
                        }
                        activity.wordTitle.setText(wordBean.getLemma());
                        activity.wordExplanation.setText(wordBean.getSenses());
                        if (UserPreferences.isAutoPronunciation()) {
                            PlayerManager.getInstance().playLocal(wordBean);
                        }
                        // Captures the same wordBean, so tapping the icon replays this word's
                        // local pronunciation.
                        activity.favoriteIcon.setOnClickListener(v -> PlayerManager.getInstance().playLocal(wordBean));

                        // The listener is replaced on every word tap, so it always acts on the
                        // word shown last.
                        activity.addWordIcon.setOnClickListener(v -> {
                            if (!wordBean.isAdded()) {
                                wordBean.setAdded(true);
                                Toast.makeText(activity, "已添加到“我的词汇本-搜索添加”", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "词汇本中已存在", Toast.LENGTH_SHORT).show();
                            }
                            // collectedWords stays unique by word id; the toast above is still
                            // shown when the word is already listed.
                            for (WordBean w : activity.collectedWords) {
                                if (w.getWordId() == wordBean.getWordId())
                                    return;
                            }
                            activity.collectedWords.add(wordBean);
                        });
                    }

                    activity.wordDetailFrame.setVisibility(View.VISIBLE);
                    activity.translationText.setVisibility(View.GONE);
                    // The popup is one view shared by all taps. It must leave any previous parent
                    // before addView, because a view with a parent cannot be added again.
                    if (activity.wordPopupView.getParent() != null) {
                        ((ViewGroup) activity.wordPopupView.getParent()).removeView(activity.wordPopupView);
                    }
                    // Inserting at startRow + 1 places the popup directly below the tapped row and
                    // moves later rows down by one.
                    activity.contentContainer.addView(activity.wordPopupView, startRow + 1);
                    break;
                case 2:
                    // A paragraph index with no matching translation shows nothing.
                    if (index < activity.chineseTexts.size()) {
                        String trans = activity.chineseTexts.get(index);
                        activity.wordDetailFrame.setVisibility(View.GONE);
                        activity.translationText.setVisibility(View.VISIBLE);
                        activity.translationText.setText(trans);
                        if (activity.wordPopupView.getParent() != null) {
                            ((ViewGroup) activity.wordPopupView.getParent()).removeView(activity.wordPopupView);
                        }
                        activity.contentContainer.addView(activity.wordPopupView, startRow + 1);
                    }
                    break;
            }
        }
    }

    /**
     * Binds the views of the activity layout and inflates three detached views: the word popup,
     * the settings panel and the brightness panel. These are later shown in the container or in
     * PopupWindows, and setupViews, which runs next, attaches their listeners.
     */
    private void initViews() {
        headerLayout = (LinearLayout) findViewById(R.id.titleLayout);
        backButton = findViewById(R.id.backImageView);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        settingsButton = findViewById(R.id.settingsImageView);
        brightnessButton = findViewById(R.id.lightImageView);

        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        LinearLayout scrollContent = (LinearLayout) findViewById(R.id.scrollContent);
        contentContainer = (LinearLayout) findViewById(com.google.android.material.R.id.container);
        coverImage = (ImageView) findViewById(R.id.imgBook);
        titleText = (TextView) findViewById(R.id.bookTitle);
        //设置照片高度
        coverImage.getLayoutParams().width = ScreenUtil.getScreenWidth(this);
        coverImage.getLayoutParams().height = ScreenUtil.getScreenWidth(this) * 48 / 72;

        finishButton = (TextView) findViewById(R.id.finish);
        reloadLayout = (LinearLayout) findViewById(R.id.reloadLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.barloadingLayout);
        loadingImage = (ImageView) findViewById(R.id.barloadingImage);



        //包含一个点击后显示的TextView和一个wordDetailLayout
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent, so it stays detached until MessageHandler adds it to the
        // container.
        wordPopupView = inflater.inflate(R.layout.item_word_popup, null);
        //包含一个找不到单词的wordNotFoundLayout和一个wordDetailLayout
        translationText = (TextView) wordPopupView.findViewById(R.id.translation);
        wordDetailFrame = (FrameLayout) wordPopupView.findViewById(R.id.word_frameLayout);
        wordDetailLayout = (LinearLayout) wordPopupView.findViewById(R.id.wordDetailLayout);
        wordNotFoundLayout = (LinearLayout) wordPopupView.findViewById(R.id.wordNotFoundLayout);
        //显示找到的对应单词
        wordTitle = (TextView) wordPopupView.findViewById(R.id.word);
        wordExplanation = (TextView) wordPopupView.findViewById(R.id.explanation);
        favoriteIcon = (ImageView) wordPopupView.findViewById(R.id.icon_loved);
        addWordIcon = (ImageView) wordPopupView.findViewById(R.id.icon_add);
        

        //四个主题设置按钮
        settingsView = LayoutInflater.from(this).inflate(R.layout.item_read_settings, null);
        styleButton0 = (TextView) settingsView.findViewById(R.id.tvMode0);
        styleButton1 = (TextView) settingsView.findViewById(R.id.tvMode1);
        styleButton2 = (TextView) settingsView.findViewById(R.id.tvMode2);
        styleButton3 = (TextView) settingsView.findViewById(R.id.tvMode3);

        // Highlights the button of the stored theme; any value other than 0, 1 or 2 highlights
        // button 3.
        int themeType = UserPreferences.getThemeType();
        switch (themeType) {
            case 0:
                styleButton0.setBackgroundColor(Color.parseColor("#05bf8d"));
                styleButton0.setTextColor(Color.WHITE);
                break;
            case 1:
                styleButton1.setBackgroundColor(Color.parseColor("#05bf8d"));
                styleButton1.setTextColor(Color.WHITE);
                break;
            case 2:
                styleButton2.setBackgroundColor(Color.parseColor("#05bf8d"));
                styleButton2.setTextColor(Color.WHITE);
                break;
            default:
                styleButton3.setBackgroundColor(Color.parseColor("#05bf8d"));
                styleButton3.setTextColor(Color.WHITE);
                break;
        }
        //亮度设置
        brightnessView = LayoutInflater.from(this).inflate(R.layout.item_read_brighness, null);
        brightnessSeekBar = (SeekBar) brightnessView.findViewById(R.id.seekbar_brightness);
    }

    /**
     * First tries the object cached under "essay_<id>.esy" and lays it out at once on a hit.
     * Otherwise it fetches from the API and writes the result to that cache only when the content
     * is not empty. The retry view calls this again after a failure.
     */
    private void loadArticle() {
        String fileName = "essay_" + articleId + ".esy";
        EssayDetailBean cachedEssay = (EssayDetailBean) FileCacheUtil.readObject(fileName);
        this.essayDetail = cachedEssay;
        if (cachedEssay != null) {
            parseContent();
            layoutArticleText();
            // post waits until the new rows have been laid out, so the scroll uses their real
            // size; scrolling by the title height moves the title area out of view.
            scrollView.post(() -> {
                scrollView.smoothScrollTo(0, scrollView.getTitileHeight());
            });
        } else {
            AppContainer.getInstance().api.getEssayDetail(articleId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnSubscribe(disposable -> {
                        reloadLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingAnimation.start();
                    })
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .compose(RxUtils.<EssayDetailBean>bindLifecycle(this))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new CrashReportingObserver<EssayDetailBean>() {
                        @Override
                        public void onSuccess(@NonNull EssayDetailBean essayDetailBean) {
                            loadingLayout.setVisibility(View.GONE);
                            loadingAnimation.stop();
                            essayDetail = essayDetailBean;

                            // Empty content counts as a failure: the retry view appears and
                            // nothing is cached, so the next try goes to the network again.
                            if (TextUtils.isEmpty(essayDetailBean.content)) {
                                reloadLayout.setVisibility(View.VISIBLE);
                            } else {
                                if (TextUtils.isEmpty(essayDetailBean.title)) {
                                    essayDetailBean.title = "阅读等级，阅读分类";
                                }
                                parseContent();
                                layoutArticleText();
                                scrollView.post(() -> {
                                    scrollView.smoothScrollTo(0, scrollView.getTitileHeight());
                                });
                                FileCacheUtil.writeObject(fileName, essayDetailBean);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            loadingLayout.setVisibility(View.GONE);
                            loadingAnimation.stop();
                            reloadLayout.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Returns the article id and the list position received from the caller, with result code 100.
     * It is called in setupViews so a result exists even if the user leaves early, and again
     * before finishing after the statistics screen.
     */
    private void setResultData() {
        Intent intent = new Intent();
        intent.putExtra("articleId", articleId);
        intent.putExtra("position", getIntent().getIntExtra("position", 0));
        setResult(100, intent);
    }

    private void setupViews() {
        
        ViewVisibilityUtil.updateViews(new View[]{backButton, settingsButton, settingsButton});
        // The finish area is hidden for an article already marked read, so it cannot be finished
        // twice.
        if (EssayManager.getInstance().getReadState(articleId) == Essay.ReadStateEnum.HASREAD.state) {
            findViewById(R.id.finishLayout).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.finishLayout).setVisibility(View.VISIBLE);
        }

        // The loading image's drawable must be an AnimationDrawable, or this cast fails.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        reloadLayout.setOnClickListener(this);
        toolbarTitle.setText("文章详情");

        backButton.setOnClickListener(this);

        settingsButton.setOnClickListener(this);
        //设置
        settingsPopup = new PopupWindow(settingsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        styleButton0.setOnClickListener(styleClickListener);
        styleButton1.setOnClickListener(styleClickListener);
        styleButton2.setOnClickListener(styleClickListener);
        styleButton3.setOnClickListener(styleClickListener);

        brightnessButton.setOnClickListener(this);

        brightnessPopup = new PopupWindow(brightnessView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A maximum of 255 matches setScreenBrightness, which divides by 255 to get the window's 0
        // to 1 brightness.
        brightnessSeekBar.setMax(255);
        
        //设置滚动条的值
        int mBrightness = UserPreferences.getBrightness();
        // -1 means nothing was saved: the bar shows the system brightness and the window keeps its
        // default. A saved value is applied to the window right away.
        if (mBrightness == -1) {
            mBrightness = BrightnessUtil.getSystemBrightness(this);
        } else {
            setScreenBrightness(this, mBrightness);
        }
        // The listener is attached after this call, so restoring the saved value does not write it
        // back to UserPreferences.
        brightnessSeekBar.setProgress(mBrightness);
        //拖动条改变事件
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change is applied to the window and saved at once, so the value survives
                // reopening the article.
                setScreenBrightness(ArticleDetailsActivity.this, progress);
                UserPreferences.setBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The scroll view gets the header and a 45dp title height, and the toolbar is sized to the
        // same height so the two line up.
        scrollView.setTitleView(headerLayout, ScreenUtil.dpToPx(45f));
        findViewById(R.id.toolbar).getLayoutParams().height = scrollView.getTitileHeight();

        setResultData();
    }

    /**
     * Clears all four buttons, highlights the tapped one, applies its theme index through
     * setThemeStyle and then closes the settings popup.
     */
    private View.OnClickListener styleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            styleButton0.setBackgroundColor(Color.TRANSPARENT);
            styleButton1.setBackgroundColor(Color.TRANSPARENT);
            styleButton2.setBackgroundColor(Color.TRANSPARENT);
            styleButton3.setBackgroundColor(Color.TRANSPARENT);
            styleButton0.setTextColor(Color.BLACK);
            styleButton1.setTextColor(Color.BLACK);
            styleButton2.setTextColor(Color.BLACK);
            styleButton3.setTextColor(Color.BLACK);
            switch (v.getId()) {
                case R.id.tvMode0:
                    styleButton0.setBackgroundColor(Color.parseColor("#05bf8d"));
                    styleButton0.setTextColor(Color.WHITE);
                    setThemeStyle(0);
                    break;
                case R.id.tvMode1:
                    styleButton1.setBackgroundColor(Color.parseColor("#05bf8d"));
                    styleButton1.setTextColor(Color.WHITE);
                    setThemeStyle(1);
                    break;
                case R.id.tvMode2:
                    styleButton2.setBackgroundColor(Color.parseColor("#05bf8d"));
                    styleButton2.setTextColor(Color.WHITE);
                    setThemeStyle(2);
                    break;
                case R.id.tvMode3:
                    styleButton3.setBackgroundColor(Color.parseColor("#05bf8d"));
                    styleButton3.setTextColor(Color.WHITE);
                    setThemeStyle(3);
                    break;

            }
            settingsPopup.dismiss();
        }
    };

    //使用TextView呈现文本、图片按照顺序列表显示
    private void layoutArticleText() {
        // A throwaway TextView supplies a TextPaint with the current size and typeface, so widths
        // measured here match what the rows render.
        TextView labelTV = new TextView(this);
        labelTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        labelTV.setTypeface(typeface);
        TextPaint textPaint = labelTV.getPaint();

        //段落末尾图标的宽度
        Drawable positon = getResources().getDrawable(R.drawable.type);
        // The icon's intrinsic width stands in for the paragraph-end marker when lines are
        // measured.
        int boardChar = positon.getIntrinsicWidth();

        // Clearing the helper and the container first lets a theme change run this again without
        // duplicating rows.
        textLayouter.clear();
        contentContainer.removeAllViews();

        titleText.setText((essayDetail.title == null) ? "" : essayDetail.title);
        //布局图片
        GlideRequest<Drawable> request = GlideApp.with(this)
                .load(Uri.parse("http://read-pic.essay-images.example/" + articleId + "-big-pic.jpg"));
        RequestOptions placeholderOptions = new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.default_image);
        request.apply(placeholderOptions).apply(RequestOptions.bitmapTransform(new ImageTransformation())).into(coverImage);

        //按段落拆分成适合宽度的行
        for (String paragraph : englishTexts) {
            // Greedy wrapping: words are added to line until it is wider than textWidth. The line
            // as it was before the last word is then stored, and that word starts a new line. For
            // example, with room for "a b c", adding "d" stores "a b c" and leaves "d".
            wordsInLine = TextUtils.split(paragraph, " "); //按空格分割单词
            StringBuffer line = new StringBuffer();

            for (int wordIndex = 0; wordIndex < wordsInLine.length; wordIndex++) {

                //处理换行符 \r\n
                int newLineIndex = wordsInLine[wordIndex].indexOf("\r\n");
                if (newLineIndex == -1) {     //不包含换行符
                    String lineStr = line.toString();

                    //是起始词
                    if (wordIndex == 0)
                        line.append(wordsInLine[wordIndex]);
                    else
                        line.append(" " + wordsInLine[wordIndex]); //往同一行添加单词

                    float width = measureTextWidth(textPaint, line.toString(), boardChar); //计算宽度
                    if (width > textWidth) { //超出边界
                        textLayouter.lines.add(lineStr); //添加行
                        line = new StringBuffer(wordsInLine[wordIndex]);
                    }
                } else {
                    // A token that starts with a break adds an empty line, which gives a blank
                    // row.
                    if (newLineIndex == 0) { //起始字符为换行符
                        textLayouter.lines.add("");
                    }
                    // Each piece before the last break ends a line. It is joined to the pending
                    // line when both fit; otherwise the two are stored as separate lines. For
                    // example, "end.\r\nNext" closes the line with "end." and leaves "Next" to
                    // start the next line.
                    String[] sublines = TextUtils.split(wordsInLine[wordIndex], "\r\n");
                    for (int s = 0; s < sublines.length - 1; s++) { //结尾单词不另成单行
                        if (measureTextWidth(textPaint, line.toString() + " " + sublines[s], boardChar) > textWidth) {
                            if (line.toString().length() > 0)
                                textLayouter.lines.add(line.toString());
                            textLayouter.lines.add(sublines[s]); //添加当前段落行
                            line = new StringBuffer();
                        } else {
                            if (line.toString().length() > 0)
                                textLayouter.lines.add(line.toString() + " " + sublines[s]);
                            else
                                textLayouter.lines.add(line.toString() + sublines[s]);
                            line = new StringBuffer();
                        }
                    }
                    line = new StringBuffer(sublines[sublines.length - 1]); //最后一段作为新行的开头
                }
            }
            //段落末尾添加标记
            if (measureTextWidth(textPaint, line.toString() + "[1z)]", boardChar) > textWidth) {
                textLayouter.lines.add(line.toString());
                textLayouter.lines.add(" [1z)]");
            } else
                textLayouter.lines.add(line.append("[1z)]").toString());
        }

        //逐行显示
        for (int v = 0; v < textLayouter.lines.size(); v++) {
            addParagraphView(v);
        }

        /*完成按键及其监听，向服务器post*/
        finishButton.setOnClickListener(view -> {
            readDuration += (System.currentTimeMillis() - readStartTime);
            readStartTime = System.currentTimeMillis();
            if (readDuration / 1000 < essayDetail.wordCount / 7 ) { //平均7个单词/s
                ToastUtils.showShortToast(ArticleDetailsActivity.this, "阅读时间过短，请认真阅读");
                AnalyticsEvents.logEssay(this, "完成阅读-时间过短");
                return;
            }
            if (!NetworkMonitor.getInstance().isConnected()) {        //若无网络时，提示网络链接
                ToastUtils.showShortToast(ArticleDetailsActivity.this, getResources().getString(R.string.network_not_connected));
                AnalyticsEvents.logEssay(this, "完成阅读-网络未连接");
                return;
            }

            // A logged-in user is marked read locally and synced. Otherwise login opens with
            // request code 256, and onActivityResult completes the finish.
            if (UserPreferences.isLogin()) {
                EssayManager.getInstance().setRead(articleId, (int)readDuration / 1000);
                syncReadRecord();
                AnalyticsEvents.logEssay(this, "完成阅读-同步");
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 256);
                AnalyticsEvents.logEssay(this, "完成阅读-跳转登录");
            }
        });

        // The helper's click dispatcher delivers tap messages to wordHandler, which is the
        // MessageHandler built in onCreate.
        textLayouter.getClickDispatcher().setHandler(wordHandler);
    }

    //将文章内容拆分为英文段与中文翻译
    private void parseContent() {
        // Clearing both lists first keeps a reload from appending to the previous article.
        this.englishTexts.clear();
        chineseTexts.clear();

        // Content is split on "$$$" into sections and each section on "###", with parts
        // alternating English and Chinese. For example, "A###甲###B" gives English [A, B] and
        // Chinese [甲]. The dollar signs are escaped because TextUtils.split takes a regular
        // expression.
        String[] sections = TextUtils.split(essayDetail.content, "\\$\\$\\$");
        this.sections = sections;
        for (String sec : sections) {
            sentenceParts = TextUtils.split(sec, "###");
            for (int parts = 0; parts < sentenceParts.length; ) {
                englishTexts.add(sentenceParts[parts++]);

                if (parts < sentenceParts.length) {
                    chineseTexts.add(sentenceParts[parts++]);
                }
            }
        }

        // Reading time restarts once the content is ready, so time spent waiting for the network
        // does not count.
        readStartTime = System.currentTimeMillis();
        readDuration = 0;

        EssayManager.getInstance().markAsOpened(articleId);
    }

    /**
     * 同步阅读记录，成功后跳转阅读分析页
     */
    private void syncReadRecord() {
        // If the sync returns true, the statistics screen opens with request code 264 and receives
        // the word count, seconds read and collected words. False or an error undoes the read mark
        // set just before, so the article can be finished again.
        SyncController.getInstance().sync(SyncController.SyncSource.FROM_OTHER)
                .compose(RxUtils.<Boolean>loadingDialog(this, "同步中..."))
                .compose(RxUtils.<Boolean>bindLifecycle(this))
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new CrashReportingObserver<Boolean>(true) {
                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull Boolean aBoolean) {
                        if (aBoolean) {
                            // The cast holds because collectedWords is created as an ArrayList and
                            // never reassigned.
                            EssayStatisticsActivity.start(ArticleDetailsActivity.this, essayDetail.wordCount, (int) readDuration / 1000, (ArrayList<WordBean>) collectedWords, 264);
                        } else {
                            Toast.makeText(ArticleDetailsActivity.this, "同步失败", Toast.LENGTH_SHORT).show();
                            EssayManager.getInstance().resetReadState(articleId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        EssayManager.getInstance().resetReadState(articleId);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != 100) {
            return;
        }
        switch (requestCode) {
            case 256: //请求登录码
                EssayManager.getInstance().setRead(articleId, (int)readDuration / 1000);
                EssayStatisticsActivity.start(this, essayDetail.wordCount, (int) readDuration / 1000, (ArrayList<WordBean>) collectedWords, 264);
                break;
            default: //请求分析码
                setResultData();
                finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reloadLayout: //加载文章
                loadArticle();
                break;
            case R.id.backImageView: //返回主页面
                finish();
                break;
            case R.id.settingsImageView:     //字号样式设置
                showPopupDimmed(settingsPopup);
                break;
            case R.id.lightImageView:     //亮度调节
                showPopupDimmed(brightnessPopup);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, which is why these calls come
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_details);

        // When the extra is missing, the field's current value, 0, is kept.
        articleId = getIntent().getLongExtra("articleId", articleId);

        textLayouter = new TextLayoutHelper();
        // The handler gets the same helper instance that layoutArticleText fills, so word indices
        // in messages match the laid-out words.
        wordHandler = new MessageHandler(this, textLayouter);

        initViews();
        setupViews();

        // Set after setupViews but before loadArticle, which measures and sizes text with these
        // values.
        textWidth = ScreenUtil.getScreenWidth(this) - ScreenUtil.dpToPx(30f);
        textSize = UserPreferences.getThemeType() * 3 + 17;
        typeface = ResourcesCompat.getFont(this, R.font.muli_semibold);

        // Called for its side effect of creating the word database instance before any word
        // lookup.
        WordDao.getInstance(); //初始化本地单词库

        setupExtras();

        setupFooter();

        loadArticle();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Releases the helper's lines and word items when the activity goes away.
        textLayouter.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // If more than 5 minutes passed since readStartTime, for example while the app was in the
        // background, the summed time is dropped. Either way a new stretch starts now.
        long duration = (System.currentTimeMillis() - readStartTime) / 1000;
        if (duration > 5 * 60) {
            readDuration = 0;
        }

        readStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //累计阅读时长
        readDuration += (System.currentTimeMillis() - readStartTime);
        readStartTime = System.currentTimeMillis();
    }

    //计算文本宽度，每个段落末尾标记按图标宽度计算
    private float measureTextWidth(TextPaint textPaint, String text, int chLength) {
        String regex = "\\[1z\\)\\]";       //段落末尾标记
        Pattern pat = Pattern.compile(regex);
        Matcher mat = pat.matcher(text);

        int chCount = 0;
        while (mat.find()) {
            chCount++;
        }
        text = text.replaceAll(regex, "");

        float textWidth = textPaint.measureText(text + " ");
        textWidth += chLength * chCount;

        return textWidth;
    }

    @Override
    protected void setupTitleBar() {
        // The base activity's title bar is hidden because this screen draws its own header.
        setTitleBarVisible(false);
    }

    /*设置背景透明度*/
    private void setWindowAlpha(float alpha) {
        // Lowers or restores the whole window's alpha; showPopupDimmed uses 0.5 while a popup is
        // open.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 显示PopupWindow为暗背景
     */
    private void showPopupDimmed(PopupWindow popup) {
        // The background drawable, focus and outside touch let a back press or a tap outside close
        // the popup. The dismiss listener then restores full window alpha.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.update();
        popup.setFocusable(true);  //返回&点击外部时关闭
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(settingsButton);
        popup.setOnDismissListener(() -> setWindowAlpha(1.0f));  //恢复透明
        setWindowAlpha(0.5f);
    }

    /**
     * 改变主题Style
     */
    private void setThemeStyle(int themeStyle) {
        // Uses the same 17 + 3 × style formula as onCreate, saves the style, and lays the text out
        // again only if an article is loaded.
        textSize = 17 + themeStyle * 3;
        UserPreferences.setThemeType(themeStyle);
        if (essayDetail != null) {
            layoutArticleText();
        }
    }

    /**
     * 设置系统屏幕的亮度
     */
    private void setScreenBrightness(Context context, int value) {
        Window localWindow = ((Activity) context).getWindow();
        WindowManager.LayoutParams attrParams = localWindow.getAttributes();
        // -1 makes the window follow the system brightness. 0 is raised to 1 so the window never
        // turns fully dark; for example, 128 gives 128 / 255 ≈ 0.50.
        if (value == -1) {
            attrParams.screenBrightness = -1;
        } else {
            if (value <= 0)
                value = 1;
            float realValue = value / 255f;
            attrParams.screenBrightness = realValue;
        }
        localWindow.setAttributes(attrParams);
    }

    /**
     * 向屏幕添加一段模块
     */
    private void addParagraphView(int v) {
        //获取onePartLayout模板
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflates one row, fixes its width to textWidth, resolves three theme colors, and has the
        // helper render line v into the row's TextViewWithImages before appending it.
        View onePartLayout = inflater.inflate(R.layout.item_article_onepart, null);
        TextViewWithImages textView = (TextViewWithImages) onePartLayout.findViewById(R.id.text_article_onepart);

        //设置LayoutParam的宽为textWidth
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        onePartLayout.setLayoutParams(viewParam);
        textView.setTypeface(typeface);
        //读取主题颜色
        int textColor = ColorUtils.INSTANCE.resolveThemeColor(this, R.attr.text_primarySize, R.color.text_color_primarySize);
        int highlightColor = ColorUtils.INSTANCE.resolveThemeColor(this, R.attr.colorPrimary, R.color.WordsNet_D_Color_primary);
        int selectedColor = ColorUtils.INSTANCE.resolveThemeColor(this, R.attr.background, R.color.screen_brightness_bar);
        textLayouter.layout(textView, textSize, v, textColor, highlightColor, selectedColor, textColor);
        contentContainer.addView(onePartLayout); //将新建的onePartLayout放入container
    }

    //从本地读取单词信息
    private WordBean findWordInfo(String word) {
        WordBean bean = null;
        // Strips one punctuation character at each end; for example, "\"hello," becomes "hello,"
        // and then "hello".
        word = word.trim().replaceAll("^[\\p{P}]", "").trim();
        word = word.replaceAll("[\\p{P}]$", "").trim();
        //查找单词
        bean = WordDao.getInstance().findWordByLemma(word);
        // Without an exact lemma match, falls back to the word whose id getPrototypeWordId returns
        // for it. The result is null if both lookups fail.
        if (bean == null) {
            bean = WordDao.getInstance().getWordById(WordDao.getInstance().getPrototypeWordId(word));
        }
        return bean;
    }

    private void setupExtras() {

    }

    private void setupFooter() {

    }

}
