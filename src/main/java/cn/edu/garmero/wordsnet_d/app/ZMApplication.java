/*
 * Sets up process-wide services when the app starts. A static block installs a global RxJava error
 * handler and turns on compat vector resources. onCreate stores the static contexts, applies the
 * night mode, and registers the lifecycle observers and activity tracker. It then prepares Umeng,
 * the icon font, Flutter and Universal Image Loader, and finally calls initForProcess.
 * initForProcess does nothing until UserPreferences.isShowPrivacyDialog() returns true; the main
 * process then starts the backend initialization only once, and the ":LOCK" process sets up
 * WebView. The memory callbacks clear or trim Glide's caches.
 */
package cn.edu.garmero.wordsnet_d.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;

import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.util.ActivityTracker;
import cn.edu.garmero.wordsnet_d.util.AppInitializer;
import cn.edu.garmero.wordsnet_d.util.ProcessUtils;
import cn.edu.garmero.wordsnet_d.util.FlutterBridge;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.WebViewInitializer;
import cn.edu.garmero.wordsnet_d.util.WordsIconFont;
import cn.edu.garmero.wordsnet_d.util.app_observer.AppObserver;
import cn.edu.garmero.wordsnet_d.util.app_observer.SyncAppObserver;

import com.umeng.umcrash.UMCrash;

import io.reactivex.functions.Consumer;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.plugins.RxJavaPlugins;

import androidx.multidex.MultiDex;

import com.mikepenz.iconics.Iconics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ZMApplication extends Application {

    static {
        // With a handler installed, errors that RxJava cannot deliver come here rather than being
        // thrown on the current thread, which would crash the app.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // instance is null until onCreate runs, so errors raised earlier fail the
                // instanceof check and are dropped without logging.
                if (instance instanceof ZMApplication && ((ZMApplication) instance).crashLogEnabled) {
                    UMCrash.generateCustomLog(throwable, "DEFAULT");
                }
            }
        });
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Holds the connectable stream returned by startInit; once it is non-null, the main process
     * has already started its initialization.
     */
    public ConnectableObservable<Context> appBackend;

    public static Context instance;
    public static Context appContext;
    private AppInitializer bootstrap;
    public boolean crashLogEnabled;

    private void applyBootstrap() {
        // Umeng's async init needs bootstrap, which onCreate creates, and the same preference
        // check that gates initForProcess.
        if (bootstrap != null && UserPreferences.isShowPrivacyDialog()) {
            bootstrap.initUmengAsync(this);
        }
    }

    /**
     * Synchronized, so concurrent calls cannot both find appBackend null and start the backend
     * twice.
     */
    public synchronized void initForProcess() {
        if (!UserPreferences.isShowPrivacyDialog())
            return;
        applyBootstrap();
        String processName = ProcessUtils.getProcessName();
        // Only the main process has a name equal to the package name; other processes carry a
        // ":suffix".
        if (TextUtils.equals(getPackageName(), processName)) {
            if (appBackend != null)
                return;
            appBackend = bootstrap.startInit();
            // connect() starts the initialization stream; everything subscribed to appBackend
            // shares that single run.
            appBackend.connect();
        } else if (TextUtils.equals(processName, getPackageName() + ":LOCK")) {
            WebViewInitializer.INSTANCE.initWebView(this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Runs before onCreate, so classes in secondary dex files can be loaded before any other
        // app code needs them.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeManager.INSTANCE.refreshIfSystem(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Setting instance here lets the static Rx error handler check crashLogEnabled from now
        // on.
        instance = this;
        appContext = getApplicationContext();
        ThemeManager.INSTANCE.applyNightMode();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new SyncAppObserver());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppObserver());
        registerActivityLifecycleCallbacks(new ActivityTracker());
        // bootstrap must exist before initForProcess runs, because that method calls startInit on
        // it.
        bootstrap = new AppInitializer(this);
        bootstrap.preInitUmeng();
        // icon font setup
        Iconics.init(this);
        Iconics.registerFont(WordsIconFont.INSTANCE);
        FlutterBridge.initFlutterContainer(this);
        // the arena's avatar loads through Universal Image Loader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        initForProcess();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GlideRequestManagers.withApplication(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the app's UI is no longer visible, Glide's memory cache is cleared entirely; every
        // level, this one included, is then passed on to trimMemory.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            GlideRequestManagers.withApplication(this).clearMemory();
        }
        GlideRequestManagers.withApplication(this).trimMemory(level);
    }
}
