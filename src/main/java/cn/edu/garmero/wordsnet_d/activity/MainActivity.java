/*
 * Hosts the app's main screen: a swipeable pager of pages with a four-tab bottom bar. Its own
 * onCreate, onNewIntent and onResume each first check that an account is logged in and that at
 * least one book id is set, and finish the activity otherwise. While the pager scrolls, the tab
 * label colours and icons follow the scroll offset: they cross-fade on Honeycomb and later, and on
 * older releases they switch visibility to whichever page is nearer. On each resume after the
 * first, a background thread syncs new words at most every few minutes and posts the reply to a
 * handler. The activity also offers double-back-to-exit, recreation of all pages and sharing to
 * several social channels.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.BroadcastReceiver.AlarmReceiver;
import cn.edu.garmero.wordsnet_d.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.adapter.MainPageAdapter;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ShareChannel;
import cn.edu.garmero.wordsnet_d.util.share.ShareHelper;
import cn.edu.garmero.wordsnet_d.view.MyViewPager;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity  {
	
	
	/** 显示组 */
	MyViewPager viewPager;
	MainPageAdapter pageAdapter;
	private LinearLayout tab0Layout;
	private TextView tab0Label;
	private ImageView tab0IconOn;
	private ImageView tab0IconOff;

	private LinearLayout tab1Layout;
	private TextView tab1Label;
	private ImageView tab1IconOn;
	private ImageView tab1IconOff;

	private LinearLayout tab3Layout;
	private TextView tab3Label;
	private ImageView tab3IconOn;
	private ImageView tab3IconOff;

	private LinearLayout tab2Layout;
	private TextView tab2Label;
	private ImageView tab2IconOn;
	private ImageView tab2IconOff;

	private View rootView;
	private ImageView tipIconLeft;
	private ImageView tipIconRight;
	
	/** 重启应用相关 */
	private static Context appContext;
	/**
	 * Set only after both login checks pass and the layout is inflated, so getInstance returns
	 * null until a fully built MainActivity exists.
	 */
	private static MainActivity currentInstance;  
	/**
	 * Time of the last back press that showed the exit toast; starts at 0, so the first press
	 * always toasts.
	 */
	private long lastBackPressTime;
	
	/** 界面中辅助后台任务相关 */
	JSONObject serverResponse;
	String pendingAction;
	private long lastSyncTime;
	long resumeTime;
	/**
	 * Zero until the first onResume after onCreate; that first resume only sets it to 1, so no
	 * sync runs straight after launch.
	 */
	private int resumeCount;

	String settingStrA;
	String settingStrB;
	int settingIntC;
	String settingStrD;
	int settingIntE;
	String settingStrF;
	int settingIntG;
	String settingStrH;
	int settingIntI;
	final String shareTitle = "学习助手";
	/**
	 * Image URL passed to every ShareHelper built below, together with shareTitle.
	 */
	public String shareImageUrl = "http://www.sharesite.example/mobile/image/share_logo.png";
	
	
	public MainActivity() {
	}
	
	/**
	 * Starts MainActivity from any context, then closes the guide screen if one is still open.
	 */
	public static void launch(Context context) {
		Logger.log("调用MainActivity.startActivity()");
		context.startActivity(new Intent(context, MainActivity.class));
		if(GuideActivity.instance != null)
			GuideActivity.instance.close();
	}

	public void selectPage(int index) {
		viewPager.setCurrentItem(index);
	}
	
	/**
	 * Returns null before initViewPager has built the adapter; otherwise asks the adapter for the
	 * page at that index.
	 */
	public Fragment getPageFragment(int key) {
		if(pageAdapter != null)
			return pageAdapter.getItem(key);
		else
			return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appContext = MainActivity.this;
		
		//①重启后，在onCreate()就判断SettingsHelper.getLoginAccount(this)是否为“”，防止没有登录就进入MainActivity,
		//②防止未使用引导，登录重启后没有之前设置的词库信息就不让进
		if("".equals(SettingsHelper.getLoginAccount(this)))
		{
			Log.e("not login", "not login");
			finish();
		}
		else if(SettingsHelper.getFirstBookId(this) == -1 && SettingsHelper.getSecondBookId(this) == -1)
		{
			Log.e("not set book", "not set book");
			finish();
		}
		else
		{
			setContentView(R.layout.activity_main);
			currentInstance = this;
			
			bindViews();
			initViewPager();
			
			resumeCount = 0;
			resumeTime = System.currentTimeMillis();
			// Schedules the reminder alarm off the main thread; onResume later cancels any pending
			// reminder while the screen is in front.
			new Thread(new Runnable() {
				public void run() {
					AlarmReceiver.createReminderAlarm(MainActivity.this);
				}
			}).start();
		}

	}

	@SuppressLint("NewApi")
	private void bindViews() {
		
		/** pageview */
		viewPager = (MyViewPager) findViewById(R.id.main_pager);
		
		/** tabs */
		tab0Layout = (LinearLayout) findViewById(R.id.main_bottombar_tab0);
		tab0IconOn = (ImageView) findViewById(R.id.main_bottombar_tab0_icon_on);
		tab0IconOff = (ImageView) findViewById(R.id.main_bottombar_tab0_icon_off);
		tab0Label = (TextView) findViewById(R.id.main_bottombar_tab0_label);

		
		tab1Layout = (LinearLayout) findViewById(R.id.main_bottombar_tab1);
		tab1IconOn = (ImageView) findViewById(R.id.main_bottombar_tab1_icon_on);
		tab1IconOff = (ImageView) findViewById(R.id.main_bottombar_tab1_icon_off);
		tab1Label = (TextView) findViewById(R.id.main_bottombar_tab1_label);

		tab3Layout = (LinearLayout) findViewById(R.id.main_bottombar_tab3);
		tab3IconOn = (ImageView) findViewById(R.id.main_bottombar_tab3_icon_on);
		tab3IconOff = (ImageView) findViewById(R.id.main_bottombar_tab3_icon_off);
		tab3Label = (TextView) findViewById(R.id.main_bottombar_tab3_label);

		tab2Layout = (LinearLayout) findViewById(R.id.main_bottombar_tab2);
		tab2IconOn = (ImageView) findViewById(R.id.main_bottombar_tab2_icon_on);
		tab2IconOff = (ImageView) findViewById(R.id.main_bottombar_tab2_icon_off);
		tab2Label = (TextView) findViewById(R.id.main_bottombar_tab2_label);

		rootView = (View) findViewById(R.id.root);
		tipIconLeft = (ImageView) findViewById(R.id.main_bottombar_tip_left);
		tipIconRight = (ImageView) findViewById(R.id.main_bottombar_tip_right);

	}
	
	/**
	 * Interpolates each 8-bit ARGB channel linearly and repacks it. For fraction 0.5 from #05bf8d
	 * to #999999 (both fully opaque): R 5+(int)(0.5*148)=79, G 191+(int)(0.5*-38)=172, B
	 * 141+(int)(0.5*12)=147.
	 */
	public Object evaluateColor(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;   // alpha, 透明度
        int startR = (startInt >> 16) & 0xff;   // reds, 红色
        int startG = (startInt >>  8) & 0xff;   // greens, 绿色
        int startB = (startInt >>  0) & 0xff;   // blues, 蓝色

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >>  8) & 0xff;
        int endB = (endInt >>  0) & 0xff;

        return (int)((startA + (int)(fraction * (endA - startA))) << 24) |
                (int)((startR + (int)(fraction * (endR - startR))) << 16) |
                (int)((startG + (int)(fraction * (endG - startG))) << 8) |
                (int)((startB + (int)(fraction * (endB - startB))) << 0);
    }

	/**
	 * Cross-fades the tab at position into the tab of the next page as positionOffset goes from 0
	 * to 1. The current tab moves from green to grey and its on-icon fades out, while the next tab
	 * does the reverse. Position 3 has no next page, so nothing is changed there.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateTabColors(int position, float positionOffset){
		int startColorValue = Color.parseColor("#05bf8d");
		int endColorValue = Color.parseColor("#999999");
		
		int iconOnColor = (Integer) evaluateColor(positionOffset, startColorValue,endColorValue);
		int iconOffColor = (Integer) evaluateColor(positionOffset, endColorValue,startColorValue);
		
		switch (position) {
		case 0:
			tab0Label.setTextColor(iconOnColor);
			tab0IconOn.setAlpha(1-positionOffset);
			tab0IconOff.setAlpha(positionOffset);
			
			//change other tab icons to click status
			tab1Label.setTextColor(iconOffColor);
			tab1IconOff.setAlpha(1-positionOffset);
			tab1IconOn.setAlpha(positionOffset);
			break;
		case 1:
			tab1Label.setTextColor(iconOnColor);
			tab1IconOn.setAlpha(1-positionOffset);
			tab1IconOff.setAlpha(positionOffset);
			
			//change other tab icons to click status
			tab3Label.setTextColor(iconOffColor);
			tab3IconOff.setAlpha(1-positionOffset);
			tab3IconOn.setAlpha(positionOffset);
			break;

		case 2:
			tab3Label.setTextColor(iconOnColor);
			tab3IconOn.setAlpha(1-positionOffset);
			tab3IconOff.setAlpha(positionOffset);
			
			//change other tab icons to click status
			tab2Label.setTextColor(iconOffColor);
			tab2IconOff.setAlpha(1-positionOffset);
			tab2IconOn.setAlpha(positionOffset);
			break;

		default:
			break;
		}
	}
	
	public void initViewPager() {
		pageAdapter = new MainPageAdapter(getSupportFragmentManager());
		pageAdapter.notifyDataSetChanged();
		viewPager.setAdapter(pageAdapter);
		// A limit of 4 is more than the four pages the tabs switch between, so no page is torn
		// down and rebuilt while swiping.
		viewPager.setOffscreenPageLimit(4);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Once the scroll passes halfway between page 1 and page 2 (for example position
				// 1, offset 0.6 gives 1.6), the background turns white and both tip icons show;
				// below that, the grey background returns and the tips hide.
				if((position + positionOffset) > (double)1.5)
				{
					rootView.setBackgroundColor(0xffffffff);
					
					tipIconLeft.setVisibility(View.VISIBLE);
					tipIconRight.setVisibility(View.VISIBLE);
				}
				else
				{
					rootView.setBackgroundColor(0xfff1f1f1); 
					tipIconLeft.setVisibility(View.GONE);
					tipIconRight.setVisibility(View.GONE);
				}
				
				// setAlpha on views is only available from Honeycomb, so older releases fall back
				// to hard visibility switches.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
					updateTabColors(position, positionOffset);
				}else{
					// Before Honeycomb, the highlighted tab snaps to the next page once the scroll
					// is more than halfway across it.
					if(positionOffset > 0.5){
						updateTabVisibility(position + 1);
					}else{
						updateTabVisibility(position);
					}
				}
			}

			@Override
			public void onPageSelected(int i) {
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
			
		});
		// On older releases nothing is highlighted until the first scroll, so page 0's tab is
		// marked at startup.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			updateTabVisibility(0);
		}
		

		 tab0Layout.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 viewPager.setCurrentItem(0);
			 }
		 });
		 
		 tab1Layout.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 viewPager.setCurrentItem(1);
			 }
		 });
		 
		 tab3Layout.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 viewPager.setCurrentItem(2);
			 }
		 });

		 tab2Layout.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 viewPager.setCurrentItem(3);
			 }
		 });

	}

	/**
	 * Resets all four tabs to grey with their off icons showing, then marks only the tab for
	 * position. Positions 2 and 3 map to the tab3 and tab2 views respectively, and any other value
	 * leaves every tab grey.
	 */
	final void updateTabVisibility(int position) {
		tab0Label.setTextColor(Color.parseColor("#999999"));
		tab0IconOn.setVisibility(View.GONE);
		tab0IconOff.setVisibility(View.VISIBLE);

		tab1Label.setTextColor(Color.parseColor("#999999"));
		tab1IconOn.setVisibility(View.GONE);
		tab1IconOff.setVisibility(View.VISIBLE);

		tab3Label.setTextColor(Color.parseColor("#999999"));
		tab3IconOn.setVisibility(View.GONE);
		tab3IconOff.setVisibility(View.VISIBLE);

		tab2Label.setTextColor(Color.parseColor("#999999"));
		tab2IconOn.setVisibility(View.GONE);
		tab2IconOff.setVisibility(View.VISIBLE);

		switch (position){
		case 0:
			tab0Label.setTextColor(Color.parseColor("#05bf8d"));
			tab0IconOn.setVisibility(View.VISIBLE);
			tab0IconOff.setVisibility(View.GONE);
			break;
		case 1:
			tab1Label.setTextColor(Color.parseColor("#05bf8d"));
			tab1IconOn.setVisibility(View.VISIBLE);
			tab1IconOff.setVisibility(View.GONE);
			break;
		case 3:
			tab2Label.setTextColor(Color.parseColor("#05bf8d"));
			tab2IconOn.setVisibility(View.VISIBLE);
			tab2IconOff.setVisibility(View.GONE);
			break;
		case 2:
			tab3Label.setTextColor(Color.parseColor("#05bf8d"));
			tab3IconOn.setVisibility(View.VISIBLE);
			tab3IconOff.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Same reset-then-highlight as updateTabVisibility, with the same position-to-tab mapping, but
	 * it uses alpha 0 or 1 instead of visibility, so later cross-fades in updateTabColors start
	 * from matching values.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void updateTabAlpha(int position) {
		tab0Label.setTextColor(Color.parseColor("#999999"));
		tab0IconOn.setAlpha((float) 0);
		tab0IconOff.setAlpha((float) 1);

		tab1Label.setTextColor(Color.parseColor("#999999"));
		tab1IconOn.setAlpha((float) 0);
		tab1IconOff.setAlpha((float) 1);

		tab3Label.setTextColor(Color.parseColor("#999999"));
		tab3IconOn.setAlpha((float) 0);
		tab3IconOff.setAlpha((float) 1);

		tab2Label.setTextColor(Color.parseColor("#999999"));
		tab2IconOn.setAlpha((float) 0);
		tab2IconOff.setAlpha((float) 1);
		
		switch (position){
		case 0:
			tab0Label.setTextColor(Color.parseColor("#05bf8d"));
			tab0IconOn.setAlpha((float) 1);
			tab0IconOff.setAlpha((float) 0);
			break;
		case 1:
			tab1Label.setTextColor(Color.parseColor("#05bf8d"));
			tab1IconOn.setAlpha((float) 1);
			tab1IconOff.setAlpha((float) 0);
			break;
		case 3:
			tab2Label.setTextColor(Color.parseColor("#05bf8d"));
			tab2IconOn.setAlpha((float) 1);
			tab2IconOff.setAlpha((float) 0);
			break;
		case 2:
			tab3Label.setTextColor(Color.parseColor("#05bf8d"));
			tab3IconOn.setAlpha((float) 1);
			tab3IconOff.setAlpha((float) 0);
			break;
		}
	}

	/** 而在当前已经启动 MainActivity 时，就会调用 onNewIntent() */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if("".equals(SettingsHelper.getLoginAccount(this)))
		{
			Log.e("not login", "not login");
			finish();
		}
		else if(SettingsHelper.getFirstBookId(this) == -1 && SettingsHelper.getSecondBookId(this) == -1)
		{
			Log.e("not set book", "not set book");
			finish();
		}
		else
		{
		
			Log.i("onNewIntent","onNewIntent");
			// Replaces the stored intent so that openExamIfRequested reads the extras of this new
			// intent rather than those of the launching one.
			setIntent(intent); // 将intent更新
	
			// 打开考试
			openExamIfRequested();
		}
    }
	
	void openExamIfRequested()
	{
		// A missing start_mode extra reads as 0, so only an intent that carries exactly 1 opens
		// the exam screen.
		int mode = this.getIntent().getIntExtra("start_mode", 0);
		if (mode == 1) {
			ExamRunActivity.start(appContext, 10, 0);
		}
	}
	
	/**
	 * Created on the main thread with the activity, so replies that the sync thread posts here are
	 * handled on the UI thread. A reply that fails to parse is logged and leaves the previous
	 * serverResponse unchanged.
	 */
	Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// 后台同步返回的数据
        	if (msg.obj != null) {
				try {
					serverResponse = new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        }
    };

	@Override
	protected void onResume() {
		super.onResume();
		
		if("".equals(SettingsHelper.getLoginAccount(this)))
		{
			Log.e("not login", "not login");
			finish();
		}
		else if(SettingsHelper.getFirstBookId(this) == -1 && SettingsHelper.getSecondBookId(this) == -1)
		{
			Log.e("not set book", "not set book");
			finish();
		}
		else
		{
		
			MobclickAgent.onResume(this);
	
			AlarmReceiver.cancelReminder(this); // 取消提醒
			if (resumeCount == 0) {
				// 第一次打开
				resumeCount = 1;
			} else {
				lastSyncTime = SettingsHelper.getLastSyncTime(this);
				resumeTime = System.currentTimeMillis();
			    Log.i("time",lastSyncTime + "," + resumeTime);
				// A stored time of -1 always syncs. Otherwise the gap is truncated to whole
				// minutes: 359,000 ms gives 5 and no sync, while 360,000 ms gives 6 and a sync.
				if (lastSyncTime == -1 || (resumeTime - lastSyncTime) / 1000 / 60 > 5) {//5分钟同步一次
					// 上次与现在的时间相隔5分钟，就去从后台拉数据
					new Thread(new Runnable() {
						public void run() {
							NewWordsTask.syncNewWordsInBackground(MainActivity.this,
									messageHandler);
						}
					}).start();
				}
			}
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public static MainActivity getInstance() {
		return currentInstance;
	}
	public static Context getAppContext() {
		return appContext;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second press within 3000 ms of the toast finishes the activity. Back is always
			// consumed here, so the superclass never sees it.
			if (System.currentTimeMillis() - lastBackPressTime > 3000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Marks every page for re-initialisation, then recreates the activity. Its onCreate re-checks
	 * login and book and rebuilds the layout and pager, whose pages come back as fresh fragments.
	 */
	public void restart() {
		pageAdapter.markAllNeedsInit();
		
		recreate();
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Each share method decodes the same thumbnail and builds a ShareHelper for its channel with
	 * the shared title and image URL; no reference to the helper is kept.
	 */
	public void shareToWechat(String activityUrl, String shareContent) {
		Bitmap shareThumb = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_share_to);
		new ShareHelper(this, ShareChannel.wechat, shareThumb, shareImageUrl,
				shareTitle, activityUrl, shareContent);
	}
	
	public void shareToWechatTimeline(String activityUrl, String shareContent) {
		Bitmap shareThumb = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_share_to);
		new ShareHelper(this, ShareChannel.wechatTimeline, shareThumb, shareImageUrl,
				shareTitle, activityUrl, shareContent);
	}

	public void shareToQQ(String activityUrl, String shareContent) {
		Bitmap shareThumb = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_share_to);
		new ShareHelper(this, ShareChannel.QQ, shareThumb, shareImageUrl,
				shareTitle, activityUrl, shareContent);
	}

	public void shareToQZone(String activityUrl, String shareContent) {
		Bitmap shareThumb = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_share_to);
		new ShareHelper(this, ShareChannel.QZone, shareThumb, shareImageUrl,
				shareTitle, activityUrl, shareContent);
	}	

	public void shareToWeibo(String activityUrl, String shareContent) {
		Bitmap shareThumb = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_share_to);
		new ShareHelper(this, ShareChannel.weibo, shareThumb, shareImageUrl,
				shareTitle, activityUrl, shareContent);
	}

	/**
	 * Hides both tips regardless of the page; the next onPageScrolled call sets them again from
	 * the scroll position.
	 */
	public void hideTipIcons () {
		tipIconLeft.setVisibility(View.GONE);
		tipIconRight.setVisibility(View.GONE);
	}

}
