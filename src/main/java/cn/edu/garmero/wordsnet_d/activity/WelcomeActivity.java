/*
 * Splash screen that runs app startup work off the main thread while showing an advert image.
 * onCreate sets a full-screen layout, builds a SplashController over it, registers for push only
 * in the main process, starts initTask and sets the analytics channel. initTask runs initApp in
 * the background, which sends SplashController message 0 at the start and 3 at the end, and
 * returns the elapsed milliseconds. onPostExecute then schedules message 1 after a delay computed
 * from that time. Adverts come from cached URIs through loadAdBitmap or are downloaded on new
 * threads, and adHandler on the main thread shows only the first bitmap that arrives.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.controller.SplashController;
import cn.edu.garmero.wordsnet_d.data.data_word.WordDataManager;
import cn.edu.garmero.wordsnet_d.data.manager.DataManager;
import cn.edu.garmero.wordsnet_d.db.ExtraDatabase;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.exam.ExamDataLoader;
import cn.edu.garmero.wordsnet_d.lock.LockService;
import cn.edu.garmero.wordsnet_d.storage.AudioFileHelper;
import cn.edu.garmero.wordsnet_d.storage.SettingsHelper;
import cn.edu.garmero.wordsnet_d.util.AdImage;
import cn.edu.garmero.wordsnet_d.util.CalendarUtil;
import cn.edu.garmero.wordsnet_d.util.ChannelUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

// 启动页
public class WelcomeActivity extends Activity {
    /**
     * Fixed milliseconds added to every splash delay in onPostExecute.
     */
    private final int splashDelayMillis = 2000;
    private final String imageBaseUrl = "http://www.vocab.example/mobile/image/";
    /**
     * What codes used by adHandler: a loaded bitmap, possibly null, or a failed download.
     */
    private final int msgAdLoaded = 100;
    private final int msgAdFailed = 101;

    private LinearLayout splashLayout;
    private TextView titleView;
    private SplashController splashController;

    private boolean adShown = false;
    /**
     * Limits the null-bitmap fallback to one random ad, so a random ad that also yields null does
     * not retry forever.
     */
    private boolean adFallbackTried = false;

    /**
     * Created during construction on the main thread, so its messages are handled on the main
     * thread even when loadAdBitmap runs from initApp in the background.
     */
    Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null bitmap falls back to a random ad once; a failure message always tries a
            // random ad.
            switch (msg.what) {
                case msgAdLoaded:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        showAd(bitmap);
                    } else if (!adFallbackTried) {
                        adFallbackTried = true;
                        showRandomAd();
                    }
                    break;
                case msgAdFailed:
                    showRandomAd();
                    break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.block_welcome);

        splashLayout = (LinearLayout) findViewById(R.id.welcomeLayout);
        titleView = (TextView) findViewById(R.id.textView_second_title);
        splashController = new SplashController(this, splashLayout, titleView);

// mipush
        if (isMainProcess()) {
            // Push registration runs only in the main process, so other processes of the app do
            // not register again.
            MiPushClient.registerPush(this, getResources().getString(R.string.mi_push_app_id), getResources().getString(R.string.mi_push_app_key));
        }
        Logger.log("regId:" + MiPushClient.getRegId(this));

// start initialization
        new initTask().execute();

        // 友盟分析 - 设置渠道
        AnalyticsConfig.setChannel(ChannelUtil.getChannel(this));
    }

    // 判断当前是否运行在主进程
    private boolean isMainProcess() {
        // The main process is the one whose pid matches ours and whose process name equals the
        // package name.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }

        return false;
    }

    private class initTask extends AsyncTask<Void, Object, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread; onPostExecute receives the returned elapsed
            // milliseconds on the main thread.
            return initApp();
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // For example, initialization taking 500 ms gives 1200 - 500 = 700, plus 2000 is 2700
            // ms, plus 1000 if any ad URI is cached gives 3700; taking 1500 ms gives a negative
            // value clamped to 0, so 2000 ms.
            long minDelay = 1200 - result;
            if (minDelay < 0) {
                minDelay = 0;
            }
            minDelay += splashDelayMillis;
            Logger.log("initialize cost: " + result);
            if (SettingsHelper.getAd1Uri(WelcomeActivity.this) != null || SettingsHelper.getAd2Uri(WelcomeActivity.this) != null ||
                    SettingsHelper.getAd3Uri(WelcomeActivity.this) != null || SettingsHelper.getPriorityAdUri(WelcomeActivity.this) != null) {
                minDelay += 1000;
            }
            // Drops any message 3 still queued before scheduling message 1.
            splashController.removeMessages(3);
            splashController.sendEmptyMessageDelayed(1, minDelay);

        }
    }


    final long initApp() {
        // Tells the splash controller that initialization started; message 3 at the end reports it
        // finished.
        splashController.sendEmptyMessage(0);

        long initTime = System.currentTimeMillis();

        splitWordBook();
        initAdConfig();

        WordDatabase.getInstance(this);// init database
        ExtraDatabase.getInstance(this);
        // Audio preparation starts only while the marker file is absent, and runs on its own
        // thread.
        if (!AudioFileHelper.fileExists(".audio_absent_in_old")) {
            prepareAudio(this);
        }
        // Sound defaults to enabled and the upgrade flag to false, but only when they were never
        // stored, so user choices are kept.
        if (!SettingsHelper.hasSoundSetting(this)) {
            SettingsHelper.setSoundEnabled(this, true);
        }

        if (!SettingsHelper.hasUpgradeFlag(WelcomeActivity.this)) {
            SettingsHelper.setUpgradeFlag(WelcomeActivity.this, false);
        }

        // A stored state of -1 triggers word data initialization.
        if (SettingsHelper.getWordDataState(this) == -1) {
            WordDataManager.getInstance().initWordData(this);
        }

        // Once per day the exam data refresh runs, followed by the daily word data update.
        if (SettingsHelper.needsDailyUpdate(this)) {
            refreshAudioOnDayChange(this);
            WordDataManager.getInstance().updateDaily(this);
        }

        if (SettingsHelper.getExtraBookId(this) != -1) {
            DataManager.getInstance().loadBookData(this);
        }

        // The sum of learning, review and mastered counts is used only in the log line below.
        int count = WordDatabase.getInstance(this).getLearningCount() + WordDatabase.getInstance(this).getReviewCount()
                + WordDatabase.getInstance(this).getMasteredCount();
        new WelcomeWorkerThread(this).start();

        checkAudioDownload();

        long totalTime = System.currentTimeMillis();
        Log.e("inittime", (totalTime - initTime) + "" + ",words count:" + count);
        splashController.sendEmptyMessage(3);
        return totalTime - initTime;
    }

    private void checkAudioDownload() {
        // Exam data loads only when its loader is enabled and the stored state is still -1.
        if (ExamDataLoader.getInstance(this).isEnabled() && SettingsHelper.getExamDataState(this) == -1) {
            ExamDataLoader.getInstance(this).loadData();
        }
    }

    private void splitWordBook() {
        // Splits only when a book is chosen and neither split book id is set, passing the four
        // stored counts.
        if (SettingsHelper.getBookId(this) != -1 && SettingsHelper.getFirstSplitBookId(this) == -1
                && SettingsHelper.getSecondSplitBookId(this) == -1) {
            Logger.log("开始拆分单词书");
            int bookID = SettingsHelper.getBookId(this);
            int n1 = SettingsHelper.getFirstBookCount(this);
            int n2 = SettingsHelper.getSecondBookCount(this);
            int n3 = SettingsHelper.getThirdBookCount(this);
            int n4 = SettingsHelper.getFourthBookCount(this);

            WordDataManager.getInstance().splitWordBook(this, bookID, n1, n2, n3, n4);
            Logger.log("拆分单词书结束");
        }
    }

    final void movePhraseFile() {

        Logger.log("调用movePhraseFile()");
        AudioFileHelper.movePhraseFile();

    }

    protected void refreshAudioOnDayChange(Context _context) {
        int today = CalendarUtil.getToday();
        int lastUseDay = SettingsHelper.getLastAudioUpdateDay(_context);

        // Refreshes only when the loader is enabled and the last recorded update day differs from
        // today; message 0 is sent to imageHandler before the refresh starts.
        if (ExamDataLoader.getInstance(this).isEnabled() && lastUseDay != today) {
            imageHandler.sendMessage(imageHandler.obtainMessage(0));
            ExamDataLoader.getInstance(_context).refresh(imageHandler);
        }
    }

    Handler imageHandler = new WelcomeUpdateHandler(this);


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Starts LockService each time this screen pauses.
        LockService.start(this);
    }

// ad

    // init ad config information, if avail, show priority ad
    private void initAdConfig() {
        int nowDay = CalendarUtil.getToday();
        int lastDay = SettingsHelper.getLastAdDay(this);
        // On a new day all cached ad URIs are cleared, the priority ad is downloaded and today is
        // recorded; on the same day a cached priority ad is shown, otherwise a random one.
        if (nowDay != lastDay) {
            // 清空之前缓存图片的Uri
            SettingsHelper.setAd1Uri(this, null);
            SettingsHelper.setAd2Uri(this, null);
            SettingsHelper.setAd3Uri(this, null);
            SettingsHelper.setPriorityAdUri(this, null);
            showPriorityAd();
            SettingsHelper.setLastAdDay(this, nowDay);

        } else {
            // 使用同一天的图片,已缓存则显示，否则则随机显示一次
            String uri = SettingsHelper.getPriorityAdUri(this);
            if (uri != null) {
                loadAdBitmap(Uri.parse(uri));
            } else {
                showRandomAd();
            }
        }

    }

    final void showRandomAd() {
        // 随机显示广告
        int random = (int) (Math.random() * 3);
        switch (random) {
            case 0:
                String uri0 = SettingsHelper.getAd1Uri(this);
                if (uri0 != null) {
                    loadAdBitmap(Uri.parse(uri0));
                } else {
                    downloadAd(imageBaseUrl + "ad1.jpg", AdImage.ad1);
                }
                break;
            case 1:
                String uri1 = SettingsHelper.getAd2Uri(this);
                if (uri1 != null) {
                    loadAdBitmap(Uri.parse(uri1));
                } else {
                    downloadAd(imageBaseUrl + "ad2.jpg", AdImage.ad2);
                }
                break;
            case 2:
                String uri2 = SettingsHelper.getAd3Uri(this);
                if (uri2 != null) {
                    loadAdBitmap(Uri.parse(uri2));
                } else {
                    downloadAd(imageBaseUrl + "ad3.jpg", AdImage.ad3);
                }
                break;
        }
    }

    private void showPriorityAd() {
        downloadAd(imageBaseUrl + "ad_priority.jpg", AdImage.adPro);
    }

    private void showAd(Bitmap bm) {
        // The first bitmap to reach this sets adShown, and every later one is ignored, so the
        // image and fade animation are applied once.
        if (!adShown) {
            synchronized (this) {
                if (!adShown) {
                    adShown = true;
                    ImageView iv = (ImageView) findViewById(R.id.imageView_feature);
                    iv.setImageBitmap(bm);
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_splash_ad);
                    findViewById(R.id.imageView_feature).startAnimation(anim);
                }
            }
        }
    }

    private void loadAdBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            // Either exception leaves bitmap null; the message is still sent, so adHandler takes
            // its fallback path.
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        adHandler.obtainMessage(msgAdLoaded, bitmap).sendToTarget();
    }

    private void downloadAd(final String url, final AdImage saveTo) {
        // Each download runs on a new thread, keeping network work off the caller's thread.
        new Thread(new AdDownloadRunnable(this, url, saveTo)).start();
    }


    // prepare audio data
    public void prepareAudio(Context context) {

        new Thread(new AudioPrepareRunnable(this, context)).start();
    }
}
