/*
 * Runs a lock-screen activity that pages through vocabulary words over a wallpaper, with a clock,
 * date and battery bar. onCreate inflates the main page, then initLayout registers broadcast
 * receivers and a call-state listener and builds the pagers in a fixed order: words, then the
 * horizontal unlock pager, then the vertical pager that contains it. Static TextViews and the
 * static updateTime, updateDate and updateBattery methods let code outside the instance refresh
 * the info bar. The static lockShown flag decides whether an answered call closes the screen.
 * finishLock unregisters the receivers before finishing.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.BroadcastReceiver.CloseSystemDialogsReceiver;
import cn.edu.garmero.wordsnet_d.BroadcastReceiver.TimeChangeReceiver;
import cn.edu.garmero.wordsnet_d.adapter.WordDetailForLockAdapter;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.fragments.WordDetailForLockFragment;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;
import cn.edu.garmero.wordsnet_d.util.BitmapUtil;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.view.HorizontalViewPager;
import cn.edu.garmero.wordsnet_d.view.PageControl;
import cn.edu.garmero.wordsnet_d.view.UnlockViewPager;
import cn.edu.garmero.wordsnet_d.view.VerticalViewPager;

import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Hosts the word lock screen and keeps its views and pager lists in fields so the helper listener
 * and adapter classes, which are all given this activity, can reach them.
 */
public class LockActivity extends FragmentActivity {
	boolean isEnabled = true;

	int currentPage = 1, lastPage = 0;
	int selectedIndex = 0;
	PageControl pageControl;
	private TelephonyManager telephonyManager;
	List<OneWord> words;
	private VerticalViewPager verticalPager;
	ArrayList<View> verticalViews;
	HorizontalViewPager wordPager;
	ArrayList<View> horizontalViews;
	private View mainPage;
	public static Context appContext;
	private TimeChangeReceiver timeReceiver;
	private CloseSystemDialogsReceiver dismissReceiver;
	private LinearLayout infoBar;
	private ImageView maskImage, backgroundImage;
	private static boolean lockShown;

	FragmentStatePagerAdapter wordAdapter;

	boolean wasShown = false;
	private UnlockViewPager unlockPager;
	private ArrayList<Fragment> wordFragments;
	float screenBrightness = -1;

	/**
	 * Only the off-hook state acts: when a call is picked up while lockShown is false, the lock
	 * screen closes. Idle and ringing are ignored.
	 */
	private PhoneStateListener phoneListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (!lockShown) {
					finishLock();
				}
				break;

			case TelephonyManager.CALL_STATE_RINGING:

				break;
			}
		}
	};
	/**
	 * Static so the static update methods can write to them; they stay null until initClockView
	 * has run, and each update method needs them set.
	 */
	private static TextView dateText;
	private static TextView timeText;
	private static TextView batteryText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored in a static field so getAppContext can return this activity to callers without a
		// reference to it.
		appContext = this;
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_lock);

		// Must run before initLayout and loadWallpaper: createMainView fills pageControl, infoBar,
		// wordPager, maskImage and backgroundImage, which both of those read.
		initVerticalPager(); // 设置竖直方向上的pager
		initLayout(); // 初始化视图内容
		loadWallpaper();
		ScreenUtil.setup(this);
	}

	private void initVerticalPager() {
		verticalPager = (VerticalViewPager) findViewById(R.id.vf);
		createMainView();
	}

	/**
	 * Inflates the main page without a parent; it is attached later as the first page of the
	 * horizontal unlock pager.
	 */
	public View createMainView() {
		mainPage = View.inflate(this, R.layout.m_lock_main, null);
		wordPager = (HorizontalViewPager) mainPage
				.findViewById(R.id.autolock_word_pager);
		infoBar = (LinearLayout) mainPage.findViewById(R.id.autolock_info_bar);
		maskImage = (ImageView) mainPage.findViewById(R.id.autolock_mask);
		backgroundImage = (ImageView) mainPage.findViewById(R.id.autolock_bg);
		pageControl = (PageControl) mainPage.findViewById(R.id.pagecontrol);
		return mainPage;
	}

	private void initLayout() {
		registerReceivers();

		telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE); // 监听电话
		// The same setting also sets how many word fragments initWordPages builds, so the
		// indicator dots and the pages stay in step.
		int count = SettingsHelper.getLockWordCount(this);
		pageControl.setPointCount(count);
		initClockView();
		initWordPages();
		// Horizontal pages must be built before vertical pages, since initVerticalPages puts the
		// unlockPager created here into its list; in the other order that list would hold null.
		initHorizontalPages();
		initVerticalPages();

		// The slide hint is shown only once: the setting is cleared right after the hint is
		// displayed.
		if (SettingsHelper.isShowLockHint(appContext)) {
			showSlideHint();
			SettingsHelper.setShowLockHint(appContext, false);
		}
	}

	/**
	 * The setting is either "default", "system", or a URI string for a content resolver. A URI
	 * that cannot be opened is logged and leaves the background unchanged. Any value other than
	 * "default" also reveals the mask image over the wallpaper.
	 */
	void loadWallpaper() {
		String path = SettingsHelper.getLockWallpaper(this);
		if (path.equals("default")) {
			// 默认图片
			backgroundImage.setImageDrawable(getResources().getDrawable(
					SettingsHelper.getDefaultWallpaperRes(this)));
		} else if (path.equals("system")) {
			backgroundImage.setImageDrawable(BitmapUtil.getSystemWallpaper(this, true));
		} else {
			try {
				InputStream in = getContentResolver().openInputStream(Uri.parse(path));
				try {
					// A sample size of 2 halves both dimensions, so a 1080x1920 image decodes to
					// 540x960, which at 2 bytes per pixel is 1,036,800 bytes.
					Bitmap bitmap = BitmapFactory.decodeStream(in, null,
							createDecodeOptions(2));
					backgroundImage.setImageBitmap(bitmap);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (!path.equals("default"))
			maskImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds decode options for a full decode downscaled by sampleSize. RGB_565 uses 2 bytes per
	 * pixel instead of 4, and the 100 KB array is scratch space the decoder works in.
	 */
	private Options createDecodeOptions(int sampleSize) {
		Options options = new Options();
		options.inJustDecodeBounds = false;
		options.inTempStorage = new byte[100 * 1024];
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inSampleSize = sampleSize;
		return options;
	}

	/**
	 * Adds the hint to lock_hints_bar, which is looked up in the activity layout and not in
	 * mainPage. The remove button hides both arrows, starts the exit animation and then empties
	 * the bar.
	 */
	private void showSlideHint() {
		final LinearLayout slideHintBar = (LinearLayout) findViewById(R.id.lock_hints_bar);
		View slideContainer = View.inflate(this, R.layout.m_lock_slide_hint,
				null);
		final ImageView topArrow = (ImageView) slideContainer
				.findViewById(R.id.lock_hint_arrow_top);
		final ImageView bottomArrow = (ImageView) slideContainer
				.findViewById(R.id.lock_hint_arrow_bottom);
		final Button removeBtn = (Button) slideContainer
				.findViewById(R.id.lock_hint_remove);
		final LinearLayout arrowContainer = (LinearLayout) slideContainer
				.findViewById(R.id.lock_hint_arrow_container);
		final Animation in = AnimationUtils
				.loadAnimation(this, R.anim.move_in);
		final Animation out = AnimationUtils.loadAnimation(this,
				R.anim.move_out);
		arrowContainer.startAnimation(in);
		removeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				topArrow.setVisibility(View.GONE);
				bottomArrow.setVisibility(View.GONE);
				arrowContainer.startAnimation(out);
				removeBtn.setVisibility(View.GONE);
				slideHintBar.removeAllViews();
			}
		});
		slideHintBar.addView(slideContainer);
		slideHintBar.setVisibility(View.VISIBLE);
	}

	@SuppressLint({ "SimpleDateFormat" })
	private void initClockView() {
		View clockView = View.inflate(this, R.layout.m_view_widget, null);
		timeText = (TextView) clockView.findViewById(R.id.widget_time);
		dateText = (TextView) clockView.findViewById(R.id.widget_date);
		batteryText = (TextView) clockView.findViewById(R.id.widget_battery);
		updateTime();
		updateDate();
		updateBattery("");
		infoBar.addView(clockView);
	}

	private void initWordPages() {
		// The loop reads the first count entries, so getLockWords must return at least as many
		// words as the lock word count setting; fewer throws IndexOutOfBoundsException.
		words = WordDatabase.getInstance(this).getLockWords(this);
		wordFragments = new ArrayList<Fragment>();
		int count = SettingsHelper.getLockWordCount(this);
		for (int i = 0; i < count; i++) {
			WordDetailForLockFragment detailFragment = new WordDetailForLockFragment(
					words.get(i));
			wordFragments.add(detailFragment);
		}
		wordAdapter = new WordDetailForLockAdapter(this,
				getSupportFragmentManager(), wordFragments);
		wordPager.setAdapter(wordAdapter);
		wordPager.setCurrentItem(0);

		// Resets the shared lockShown flag for this session, so an answered call closes the screen
		// until setShown(true) is called.
		setShown(false);
		// Only the first word, which is on screen at once, is marked here; the page-change
		// listener receives count to handle the later pages.
		WordDatabase.getInstance(this).markWordShown(words.get(0));

		// Keeps up to 8 pages on each side of the current one alive, so with the usual small word
		// counts every fragment stays in memory while paging.
		wordPager.setOffscreenPageLimit(8);
		wordPager.setOnPageChangeListener(new LockWordPageChangeListener(this, count));

		wordPager.setOnTouchListener(new LockWordTouchListener(this));
	}

	/**
	 * Builds a two-page vertical list: the unlock pager first, then an empty View.
	 */
	private void initVerticalPages() {
		View view = new View(this);
		verticalViews = new ArrayList<View>();
		verticalViews.add(unlockPager);
		verticalViews.add(view);
		verticalPager.setAdapter(new LockVerticalPagerAdapter(this));
		verticalPager.setOnPageChangeListener(new LockVerticalPageChangeListener(this));
	}

	/**
	 * The unlock pager pages horizontally between mainPage and an empty View; the vertical pager
	 * uses it as its first page.
	 */
	private void initHorizontalPages() {
		unlockPager = new UnlockViewPager(this);

		View view = new View(this);
		horizontalViews = new ArrayList<View>();
		horizontalViews.add(mainPage);
		horizontalViews.add(view);

		unlockPager.setAdapter(new LockHorizontalPagerAdapter(this));
		unlockPager.setOnPageChangeListener(new LockHorizontalPageChangeListener(this));
	}

	/**
	 * "100%" shows the full-battery text, any other non-empty value is shown after the charging
	 * prefix (for example "57%" gives "正在充电57%"), and "" blanks the field. A null argument would
	 * throw at text.equals.
	 */
	public static void updateBattery(String text) {
		if (text.equals("100%")) {
			batteryText.setText("电量已满");
		} else {
			if (!text.equals("")) {
				batteryText.setText("正在充电" + text);
			} else {
				batteryText.setText("");
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static void updateDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		Date date = new Date();
		String str = sdf.format(date);
		String week = String.valueOf(Calendar.getInstance()
				.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(week)) {
			week = "日";
		} else if ("2".equals(week)) {
			week = "一";
		} else if ("3".equals(week)) {
			week = "二";
		} else if ("4".equals(week)) {
			week = "三";
		} else if ("5".equals(week)) {
			week = "四";
		} else if ("6".equals(week)) {
			week = "五";
		} else if ("7".equals(week)) {
			week = "六";
		}
		str = str + "  星期" + week;

		dateText.setText(str);
	}

	@SuppressLint("SimpleDateFormat")
	public static void updateTime() {
		// HH is the 24-hour field, so half past two in the afternoon shows as "14:30".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date date = new Date();
		String str = sdf.format(date);
		timeText.setText(str);
	}

	@Override
	public void onAttachedToWindow() {
		// These window flags let the activity appear over the system keyguard and dismiss it,
		// which the lock screen relies on to be seen at all.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, menu and search are consumed and do nothing, so they cannot leave the lock screen;
		// every other key goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			} else {
				if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops call-state callbacks so the listener no longer fires against a destroyed activity.
		// The broadcast receivers are unregistered in finishLock.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Receivers are unregistered before finish() is called. Calling this again is harmless because
	 * unregisterReceivers nulls each receiver after releasing it.
	 */
	public void finishLock() {
		Log.i("finish LockActivity", "success");
		unregisterReceivers();
		finish();
	}

	private void registerReceivers() {
		// 接收关闭系统对话框（如按下Home键）的广播
		this.dismissReceiver = new CloseSystemDialogsReceiver();
		IntentFilter dismissFilter = new IntentFilter(
				"android.intent.action.CLOSE_SYSTEM_DIALOGS");
		// CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, for example when the Home
		// key is pressed.
		registerReceiver(dismissReceiver, dismissFilter);
		// 接收系统时间、日期和电量变化的广播
		timeReceiver = new TimeChangeReceiver();
		IntentFilter filter = new IntentFilter();
		// TIME_TICK is delivered only to receivers registered in code, which is why it is
		// registered here and not in the manifest. It arrives once a minute and drives the clock.
		filter.addAction("android.intent.action.TIME_TICK");
		filter.addAction("android.intent.action.DATE_CHANGED");
		filter.addAction("android.intent.action.BATTERY_CHANGED");
		registerReceiver(timeReceiver, filter);
	}

	private void unregisterReceivers() {
		// Each receiver is released only if its field is still set and is then nulled, so a
		// repeated call skips it. An unregister failure is logged and not rethrown, but it also
		// skips any receiver after it.
		try {
			if (dismissReceiver != null) {
				unregisterReceiver(dismissReceiver);
				dismissReceiver = null;
			}
			if (timeReceiver != null) {
				unregisterReceiver(timeReceiver);
				timeReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the static flag, so the value is shared by every LockActivity instance and read by
	 * the call-state listener.
	 */
	public void setShown(boolean lockShown) {
		LockActivity.lockShown = lockShown;
	}
}
