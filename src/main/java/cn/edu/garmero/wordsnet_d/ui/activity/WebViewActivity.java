/*
 * Shows a web page full-screen inside an AppWebView, taking the URL and title from intent extras.
 * Either static starter builds the intent; onCreate normalizes the URL, configures the view and
 * either restores saved state or loads the page. The activity forwards pause, resume, stop, save
 * and back-key events to the view and tears it down in onDestroy. A Handler given to the view lets
 * it switch screen orientation, and a WebViewCallback lets it open login or close this activity.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.callback.WebViewCallback;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.ui.view.AppWebView;
import cn.edu.garmero.wordsnet_d.util.UrlUtil;
import cn.edu.garmero.wordsnet_d.util.ViewUtil;

public class WebViewActivity extends FragmentActivity {
	
	private AppWebView view;
	
	private String url;
	// 打开新的WebViewActivity
	public static void startWebView(Context context, String url, String title, boolean mobclick) {
		Intent it = new Intent(context, WebViewActivity.class);
    	it.putExtra("webview_url", url);			// 网址
    	it.putExtra("webview_title", title);		// 标题
		it.putExtra("mobclick", mobclick);
		if (!(context instanceof Activity))	                            		// 非Activity上下文需新建任务栈
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(it);
	}
	public static void startWebViewWithOptions(Context context, String url,
                             String title, boolean mobclick, boolean moreBtnVisible) {
		Intent it = new Intent(context, WebViewActivity.class);
		it.putExtra("webview_url", url);			// 网址
		it.putExtra("webview_title", title);		// 标题
		it.putExtra("mobclick", mobclick);
		it.putExtra("more_btn_visiblity", moreBtnVisible);
		if (!(context instanceof Activity))	                            		// 非Activity上下文需新建任务栈
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}


	/**
	 * The view receives this handler through setHandler; message what 0 requests landscape, 1
	 * requests portrait, and any other value is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int screenOrientation = msg.what;
			if (screenOrientation == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else if(screenOrientation == 1){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		};
	};

	private WebViewCallback callback;
	private boolean moreBtnVisible;
	private boolean mobclick;


	private void initCallback() {
		callback = new WebViewCallback() {

			@Override
			public void login() {
				Log.d("WebViewActivity", "login()");
				LoginActivity.start(WebViewActivity.this);
				WebViewActivity.this.finish();
			}

			@Override
			public void finish() {
				WebViewActivity.this.finish();
			}
		};
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The callback must exist before AppWebView is constructed, because it is passed into the
		// constructor.
		initCallback();
		
		View layout = LayoutInflater.from(this).inflate(R.layout.layout_webview, null);
		view = new AppWebView(this, layout, callback);
		
		setContentView(view.getLayout());

		ViewUtil.setStatusBarStyle(this, ContextCompat.getColor(this, R.color.theme_color), false);
		
		WebViewActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | 
			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		url = getIntent().getStringExtra("webview_url");
		url = UrlUtil.normalize(url);
		setTitle(getIntent().getStringExtra("webview_title"));


		// Defaults to true when the extra is absent, and the button is hidden only when a caller
		// explicitly passed false.
		moreBtnVisible = getIntent().getBooleanExtra("more_btn_visiblity", true);
		mobclick = getIntent().getBooleanExtra("mobclick", false);

		view.setHandler(handler);
		view.setMobclick(mobclick);
		if(!moreBtnVisible){
			view.setMoreBtnVisiblity(View.GONE);
		}

		// After recreation the view restores its saved state instead of reloading the URL; this
		// pairs with saveState in onSaveInstanceState.
		if (savedInstanceState != null) {
			view.restoreState(savedInstanceState);
		}else{
			view.loadUrl(url);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the layout from its parent, clears the view, points it at about:blank and
		// destroys it, then nulls the field. The null checks in onPause, onResume and onStop rely
		// on that.
		if (view != null) {
			((ViewGroup)view.getLayout().getParent()).removeAllViews();
			view.removeAllViews();
			view.setTag(null);
			view.clearHistory();
			view.clearCache(true);
			view.loadUrl("about:blank");
			view.freeMemory();
			view.destroy();
			view = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 网页视图可处理返回键时交由其处理
		if (keyCode == KeyEvent.KEYCODE_BACK && view.canHandleBack()) {
			// The key event is consumed only when the view reports it can handle back; otherwise
			// the default back behavior closes the activity.
			view.handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (view != null)
			view.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (view != null)
			view.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		view.saveState(outState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Loading stops whenever the activity leaves the screen.
		if (view != null)
			view.stopLoading();
	}
	
}
