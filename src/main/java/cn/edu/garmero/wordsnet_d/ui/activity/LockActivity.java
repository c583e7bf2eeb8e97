/*
 * Lock-screen activity shown over the keyguard with word cards in a pager, the clock, date and
 * battery text, a stored wallpaper and an optional text ad. onCreate sets the window flags before
 * the base onCreate runs. It then finds the views, wires the pager and wallpaper, registers the
 * time, battery and phone-state listeners, and requests an ad. The activity finishes itself when
 * LockService.screenOff is false, both at creation and on every resume. Swiping the root view up
 * or down, or a ringing or active call, closes it; swiping right opens word search. onDestroy
 * removes the listeners that registerReceivers added.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.IMulProcessSharedPreferences;
import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.WordCardPagerAdapter;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants;
import cn.edu.garmero.wordsnet_d.bean.json.CustomAdItem;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.broadcast.SystemTimeReceiver;
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequest;
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.ipc.ServiceBinder;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.service.LockService;
import cn.edu.garmero.wordsnet_d.ui.view.LockScreenRootView;
import cn.edu.garmero.wordsnet_d.ui.view.PageControl;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.ImageUtils;
import cn.edu.garmero.wordsnet_d.util.RomUtil;
import cn.edu.garmero.wordsnet_d.util.ad.AdManager;
import cn.edu.garmero.wordsnet_d.util.rx.ErrorToastObserver;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.youdao.sdk.nativeads.YouDaoNative;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LockActivity extends BaseActivity {

    private SystemTimeReceiver timeReceiver;
    private TelephonyManager telephonyManager;

    private LockScreenRootView rootView;
    private ImageView wallpaperView;
    private TextView dateView;
    private TextView lunarView;
    private TextView timeView;
    private ViewPager viewPager;
    private PageControl pageControl;
    private ImageView wallpaperBadge;
    private TextView adView;

    private YouDaoNative nativeAd;
    /**
     * -1 matches no pager position, so the ad view stays hidden on every page until loadAds picks
     * slot 1 or 2.
     */
    private int adSlot = -1;

    /**
     * 监听电话，有来电时，自动finish
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Any other state, such as idle, falls through the switch and leaves the lock screen
            // open.
            switch (state) {
                // 来电，自动finish
                case TelephonyManager.CALL_STATE_RINGING:
                // Off-hook also finishes, so an outgoing or already answered call closes the lock
                // screen too.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Show-when-locked and dismiss-keyguard are requested before the base onCreate and before
        // the content view is set; on Android 8.0 and later the keyguard manager is also asked to
        // dismiss, and on 8.1 and later setShowWhenLocked is used.
        setupWindowFlags();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        findViews();
        setupViews();
        registerReceivers();
        loadAds();
        // If the screen-off flag is false at creation, the activity is torn down right after
        // setup, so its onDestroy still runs and removes the listeners.
        if (!LockService.screenOff) {
            finish();
        }
    }

    private void findViews() {
        rootView = (LockScreenRootView) findViewById(R.id.lock_activity_view_root);
        wallpaperView = (ImageView) findViewById(R.id.lock_activity_image_wallpaper);
        dateView = (TextView) findViewById(R.id.lock_activity_text_date);
        lunarView = (TextView) findViewById(R.id.lock_activity_text_lunar);
        timeView = (TextView) findViewById(R.id.lock_activity_text_time);
        viewPager = (ViewPager) findViewById(R.id.lock_activity_view_pager);
        pageControl = (PageControl) findViewById(R.id.lock_activity_view_page_control);
        wallpaperBadge = (ImageView) findViewById(R.id.lock_activity_image_wallpaper_badge);
        adView = (TextView) findViewById(R.id.lock_activity_ad_view);
    }

    private void setupViews() {
        // A vertical swipe out closes the lock screen, while a swipe to the right opens
        // SearchActivity and leaves this activity running.
        rootView.setScrollOutListener((toRight, toTop, toBottom) -> {
            if (toTop || toBottom) {
                finish();
            } else if (toRight) {
                AnalyticsEvents.logSearch(LockActivity.this, "搜索单词-锁屏");
                startActivity(new Intent(LockActivity.this, SearchActivity.class));
                // The root view is put back 100 ms after the search screen is started.
                AndroidSchedulers.mainThread().scheduleDirect(() -> rootView.resetScroll(), 100L, TimeUnit.MILLISECONDS);
            }
        });
        loadWallpaper();
        dateView.setText(DateUtil.getCurrentHourMinute());
        lunarView.setText(DateUtil.getFormattedDateWithWeekday());
        setupViewPager();
    }

    private void setupViewPager() {
        rootView.setViewPager(viewPager);
        // The first word is marked with updateTimeLock here because ViewPager does not report
        // onPageSelected for the initial page 0 when the adapter is set.
        final List<WordBean> words = WordDao.getInstance().getLockScreenWords();
        viewPager.setAdapter(new WordCardPagerAdapter(words));
        pageControl.setPointCount(words.size());
        pageControl.bindViewPager(viewPager, pageControl, null);
        WordDao.getInstance().updateTimeLock(words.get(0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageSelected(int position) {
                WordDao.getInstance().updateTimeLock(words.get(position));
                // The ad text shows only on the page equal to adSlot; for example with adSlot 2 it
                // is visible on page 2 and hidden on pages 0, 1 and 3.
                adView.setVisibility(position == adSlot ? View.VISIBLE : View.GONE);
                AnalyticsEvents.logLockPage(LockActivity.this, position);
            }
            @Override public void onPageScrollStateChanged(int state) { }
        });
    }

    private void loadAds() {
        // The ad request is passed as a callback to AdManager.showIfAllowed. The random ad is
        // fetched off the main thread and handled on the main thread, bound to this activity's
        // lifecycle.
        AdManager.showIfAllowed(() -> AdManager.getRandomAd(AdConstants.POSITION_TEXT)
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(customAd -> {
                    // The slot is picked before the company check, so it is set even when the
                    // response carries no ad and the view has nothing to show.
                    adSlot = Math.random() < 0.5 ? 1 : 2;
                    // company id -999 means a YouDao native ad, -1000 means no ad
                    if (customAd.getCompanyId() == AdConstants.COMPANY_YOUDAO) {
                        // The ad view is passed as a WeakReference; the loaded native ad is kept
                        // in nativeAd so that onDestroy can destroy it.
                        AdManager.loadYouDaoNative(
                                LockActivity.this,
                                new WeakReference<>(adView),
                                null,
                                AdConstants.AdPositionEnum.LOCK.position
                        )
                                .compose(RxUtils.bindLifecycle(LockActivity.this))
                                .subscribe(ad ->  nativeAd = ad, Throwable::printStackTrace);
                    } else if (customAd.getCompanyId() != AdConstants.COMPANY_NONE) {
                        // Custom text ads show only if pickAdItem returns an item; null leaves the
                        // view empty.
                        CustomAdItem item = AdManager.pickAdItem(customAd, false);
                        if (item != null) {
                            AdManager.showTextAd(
                                    LockActivity.this,
                                    item,
                                    adView,
                                    null,
                                    AdConstants.AdPositionEnum.LOCK.position
                            );
                        }
                    }
                }, Throwable::printStackTrace));
    }

    private void registerReceivers() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the current
        // battery level right away and the battery text fills without waiting for a change.
        timeReceiver = new SystemTimeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(timeReceiver, intentFilter);
        // As wired here, dateView shows the hour and minute refreshed each minute, lunarView the
        // date with weekday, and timeView the battery percent.
        timeReceiver.setListener(new SystemTimeReceiver.TimeEventListener() {
            @Override public void onBatteryChanged(String percent) { timeView.setText(percent); }
            @Override public void onTimeTick() { dateView.setText(DateUtil.getCurrentHourMinute());}
            @Override public void onDateChanged() { lunarView.setText(DateUtil.getFormattedDateWithWeekday()); }
        });
        // Telephony is obtained from the application context; the listener is removed with
        // LISTEN_NONE in unregisterReceivers.
        telephonyManager = (TelephonyManager) ZMApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void loadWallpaper() {
        // subscribeOn(Schedulers.io()) moves the whole upstream, so both map steps (the
        // cross-process preference reads and building the Glide request) run on an io thread; only
        // into() is moved back to the main thread.
        Single.just(0)
                .map(i -> {
                    IMulProcessSharedPreferences preferences = ServiceBinder.getInstance().getService();
                    String uri = preferences.getString("lock_screen_wallpaper", "default");
                    return new Pair<>(preferences, uri);
                })
                .subscribeOn(Schedulers.io())
                .map(prefPair -> {
                    IMulProcessSharedPreferences preferences = prefPair.first;
                    String uri = prefPair.second;
                    GlideRequest<Drawable> request;
                    // "default" loads a bundled asset, falling back to the first entry of
                    // DefaultWallpaperSelectActivity.WALLPAPERS; "system" loads the device
                    // wallpaper drawable; any other value is treated as an image URI, skipping the
                    // memory cache and caching all data on disk.
                    if (uri.equals("default")) {
                        String defaultFile = preferences.getString("default_wallpaper_image", DefaultWallpaperSelectActivity.WALLPAPERS[0]);
                        request = GlideRequestManagers.withFragmentActivity(LockActivity.this).loadUri(Uri.parse("file:///android_asset/"+defaultFile));
                    } else if (uri.equals("system")) {
                        BitmapDrawable drawable = ImageUtils.getWallpaperDrawable(LockActivity.this, true);
                        request = GlideRequestManagers.withFragmentActivity(LockActivity.this).loadDrawable(drawable);
                    } else {
                        request = GlideRequestManagers.withFragmentActivity(LockActivity.this)
                                .load(uri)
                                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL));
                    }
                    return new Pair<>(request, uri);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorToastObserver<Pair<GlideRequest<Drawable>, String>>() {
                    @Override
                    public void onSuccess(Pair<GlideRequest<Drawable>, String> pair) {
                        pair.first.into(wallpaperView);
                        // The badge is shown for any wallpaper other than the bundled default,
                        // including "system".
                        if (!pair.second.equals("default")) {
                            wallpaperBadge.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void setupWindowFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            manager.requestDismissKeyguard(this, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        }
    }

    private void unregisterReceivers() {
        // The try block covers unregistering twice or after a failed register; setting
        // timeReceiver to null also makes a second call skip this block.
        try {
            if (timeReceiver != null) {
                unregisterReceiver(timeReceiver);
                timeReceiver.clearListener();
                timeReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The phone listener is detached here; otherwise the telephony service would keep calling
        // back into a destroyed activity.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        rootView.clearScrollOutListener();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only on the ROMs checked here, pausing the lock screen records lock_screen_permissions
        // as 1 in the cross-process preferences, on a computation thread, with failures printed
        // and ignored.
        if (RomUtil.isMiui() || RomUtil.isFlyme() || RomUtil.isOppo() || RomUtil.isVivo()) {
            Schedulers.computation().scheduleDirect(() -> {
                try {
                    IMulProcessSharedPreferences service = ServiceBinder.getInstance().getService();
                    service.putInt("lock_screen_permissions", 1);
                } catch (Exception e) { e.printStackTrace(); }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the screen-off check so the activity closes if it comes back to the front while
        // the screen is on.
        if (!LockService.screenOff) {
            finish();
        }
    }
}
