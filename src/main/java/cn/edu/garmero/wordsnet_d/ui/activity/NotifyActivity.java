/*
 * Shows notifications as tabs backed by a ViewPager and NotifyPagerAdapter. A web view URL from
 * the launch intent is passed to the adapter. Opening the screen cancels the system notification
 * with id 123 and resets MainActivity.notifyCount. The PERSONAL_NORIFICATION extra picks the first
 * tab, and the adapter is released in onDestroy.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.NotifyPagerAdapter;
import cn.edu.garmero.wordsnet_d.callback.OnTabChangedListener;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;

public class NotifyActivity extends BaseActivity2 implements OnTabChangedListener{
		//	通知界面
	private TabLayout tabLayout;
	private ViewPager pager;
	private NotifyPagerAdapter pagerAdapter;
	private String webviewUrl;
	
	
	/**
	 * The URL travels as the "webview_url" extra, which onCreate reads.
	 */
	public static void launch(Context context, String url){
		Intent intent = new Intent(context, NotifyActivity.class);
		intent.putExtra("webview_url", url);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setHeaderTitle("通知");
		// Read before the views exist and passed to the adapter at the end of initPager.
		webviewUrl = getIntent().getStringExtra("webview_url");
		setContentView(R.layout.activity_notify);
		initViews();
		initPager();
		// An exception here is only printed, so setting up the screen still completes.
		try{		// 点击进入通知列表之后，自动取消掉通知的图标
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(123);
			MainActivity.notifyCount = 0;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void initViews() {
		tabLayout	= (TabLayout) findViewById(R.id.notify_indicator);
		pager = (ViewPager)findViewById(R.id.notify_pager);
	}
	private void initPager() {
		pagerAdapter = new NotifyPagerAdapter(this);
		pager.setAdapter(pagerAdapter);
		pagerAdapter.setTabChangeListener(this);
		// TabLayout takes its tabs from the adapter's pages and follows the pager's position.
		tabLayout.setupWithViewPager(pager);
		boolean p = false;
		try{
			p = getIntent().getBooleanExtra("PERSONAL_NORIFICATION", false);
		}catch (Exception e){
			e.printStackTrace();
		}
		// A true personal-notification extra opens tab 0; a missing or false extra opens tab 1.
		if (p){
			pager.setCurrentItem(0, true);
		} else {
			pager.setCurrentItem(1, true);
		}
		pagerAdapter.setWebviewUrl(webviewUrl);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onTabChanged(int newTabIndex) {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the adapter free whatever it holds for its pages when the screen goes away.
		pagerAdapter.release();
	}
}
