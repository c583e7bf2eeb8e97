/*
 * Runs app start-up work on RxJava threads. startInit builds a single-emission stream that runs
 * the core steps on an IO thread, then initialises the Flutter plugin on the main thread, and
 * replays its one result to later subscribers. Nothing runs until a caller calls connect() on the
 * returned ConnectableObservable. Part of the work is handed off by scheduleStartupTasks to the
 * main thread, an IO thread and WorkManager without waiting for it. preInitUmeng and
 * initUmengAsync are separate entry points not reached from startInit.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordsDatabase;
import cn.edu.garmero.wordsnet_d.service.LockService;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.EmptyObserver;
import cn.edu.garmero.wordsnet_d.util.ad.AdManager;
import cn.edu.garmero.wordsnet_d.util.ConfigStringReader;
import cn.edu.garmero.wordsnet_d.works.UpdateResourceWorker;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.common.YoudaoSDK;

import io.reactivex.annotations.NonNull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;

/**
 * 负责 App 启动时的初始化。
 */
public class AppInitializer {

    private final Context appContext;

    public AppInitializer(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * 启动流程的入口，返回执行初始化的流。
     */
    public ConnectableObservable<Context> startInit() {
        // t is captured when startInit is called, so the logged duration also includes any delay
        // before connect().
        long t = System.currentTimeMillis();
        // Emits appContext once. replay(1) keeps that emission, so a subscriber arriving after
        // initialisation gets the context at once instead of re-running the steps.
        ConnectableObservable<Context> connectable = Observable.just(appContext)
                .subscribeOn(Schedulers.io())
                .doOnNext(c -> {
                    // These steps run in this order on one IO thread; each finishes before the
                    // next starts, and all of them finish before the Flutter step.
                    ConfigStringReader.init();
                    DeviceUtil.restoreSetting();
                    AppContainer.getInstance();
                    initWordDb();
                    WebViewInitializer.INSTANCE.initWebView(c);

                    // Returns after posting work, so the tasks it starts may still be running when
                    // the stream emits.
                    scheduleStartupTasks();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(c -> FlutterBridge.initFlutterPlugin((Application) c.getApplicationContext()))
                .observeOn(Schedulers.io())
                .replay(1, Schedulers.io());
        // Subscribed before the stream is returned, so this observer sees the result as soon as a
        // caller connects; on success it turns on crash logging in the application object.
        connectable.subscribe(new CrashReportingObserver<Context>() {
            @Override
            public void onResult(@NonNull Context context) {
                ((ZMApplication) context.getApplicationContext()).crashLogEnabled = true;
                System.out.println("===>initApp耗时:" + (System.currentTimeMillis() - t));
            }
        });

        return connectable;
    }

    /**
     * 在主线程和 IO 线程上分别执行启动任务，并提交资源更新任务。
     */
    private void scheduleStartupTasks() {
        // Lock-screen work, the Youdao SDK and, from Android O on, notification channels are set
        // up on the main thread.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (UserPreferences.isLockScreen()) LockService.scheduleLockWork(appContext);
            initYoudao();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannels.createAllChannels(appContext);
            }
        });
        Schedulers.io().scheduleDirect(() -> {
            // The user level is refreshed only when the experiment index is -1.
            if (UserPreferences.getExperimentIndex() == -1) {
                UserLevelHelper.INSTANCE.refreshLevel();
            }
            initDeferredData();
            AdManager.refreshAds();
        });
        // The resource update is enqueued once per start, with no constraints.
        WorkManager.getInstance(appContext)
                .enqueue(OneTimeWorkRequest.from(UpdateResourceWorker.class));
    }

    /**
     * 已登录时执行的初始化。
     */
    private void initDeferredData() {
        // Runs only for a logged-in user; the punch-status result is discarded by EmptyObserver.
        if (UserAccount.INSTANCE.isLoggedIn()) {
            UserAccount.INSTANCE.registerDeviceToken();
            PunchUtil.fetchPunchStatus().subscribe(new EmptyObserver<>());
        }
    }

    /** Umeng 全量初始化。 */
    private void initUmeng(Context context) {
        // The policy-grant result is submitted before init is called.
        UMConfigure.submitPolicyGrantResult(context, true);
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannelName(context),
                UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(false);
        // Crash reports are tagged with the student id converted to a string.
        UMCrash.registerUMCrashCallback(() -> UserPreferences.getStudentId() + "");
    }

    /** 数据库首次访问 + 日志。 */
    private void initWordDb() {
        long t = System.currentTimeMillis();
        WordsDatabase.getInstance();
        Logger.logInfo("===>initWordDB end,耗时:" + (System.currentTimeMillis() - t));
    }

    /** 预初始化 Umeng。 */
    public void preInitUmeng() {
        UMConfigure.preInit(appContext, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannelName(appContext));
    }

    /**
     * 初始化有道 SDK，并关闭其调试和信息收集选项。
     */
    public void initYoudao() {
        // All options are set before YoudaoSDK.init so that they apply from the start.
        YouDaoAd.getYouDaoOptions().setDebugMode(false);
        YouDaoAd.getYouDaoOptions().setAllowSubmitInstalledPackageInfo(false);
        YouDaoAd.getYouDaoOptions().setAppListEnabled(false);
        YouDaoAd.getYouDaoOptions().setPositionEnabled(false);
        YouDaoAd.getYouDaoOptions().setSdkDownloadApkEnabled(false);
        YouDaoAd.getYouDaoOptions().setDeviceParamsEnabled(false);
        YouDaoAd.getYouDaoOptions().setSdkBrowserOpenLandpageEnabled(false);
        YoudaoSDK.init(appContext.getApplicationContext());
    }

    /** 在主线程上初始化 Umeng。 */
    public void initUmengAsync(Context context) {
        // initUmeng runs later on the main thread, not during the caller's call.
        AndroidSchedulers.mainThread().scheduleDirect(() -> initUmeng(context));
    }
}
