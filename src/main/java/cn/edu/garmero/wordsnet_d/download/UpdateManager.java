/*
 * Checks a server's version.xml for a newer app version and asks the user whether to download it.
 * checkUpdateInfo starts CheckUpdateThread, which tests connectivity, parses the version tag, and
 * posts the code to mHandler. mHandler compares it with the static curVersionCode filled by
 * loadCurVersion and, if the server's code is higher, runs showUpdate, which picks a prompt by
 * network type. Confirming the prompt starts UpdateService and sets the static showWindowFlag to
 * false, so later checks only show a "downloading" toast. autoCheckUpdateFlag marks the silent
 * daily check: it shows no loading window and no "latest" or network toasts, and it stores the
 * check date.
 */
package cn.edu.garmero.wordsnet_d.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.core.config.UpdateConfig;
import cn.edu.garmero.wordsnet_d.datapersistent.AppPreference;
import cn.edu.garmero.wordsnet_d.db.WordFactory;
import cn.edu.garmero.wordsnet_d.handler.LoadWindowHandler;
import cn.edu.garmero.wordsnet_d.net.Client;
import cn.edu.garmero.wordsnet_d.service.UpdateService;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * 检查更新版本的类
 * 
 */
public class UpdateManager {

    // 当前应用所在的contex
    private Context mContext;
    /**
     * Receives message 0 before and message 1 after a manual check.
     */
    Handler loadWindowHandler;
    
    //判断用户的网络情况
	private JudgeNetwork jNetwork;
	// 版本的code常量
	private static final int MSG_VERSION_CODE = 1;
	// 正在下载的消息
	private static final int DOWNLOADING = 2;
	private static final int BAD_NETWORK = 4;
	// 当前版本号
	public static int curVersionCode = 0;
	// 当前版本名称
	public static String curVersionName = null;

	/**
	 * Written on the worker thread and read in its finally block; 0 means no version was parsed.
	 */
	int newVersionCode;
	String newVersionName = "";
	String newVersionDescription = "";
	
	
	
	private TextView confirmButton;
	private TextView cancleButton;
	/**
	 * Static, so it is shared by every instance: once any prompt is confirmed, later prompts are
	 * replaced by the DOWNLOADING toast.
	 */
	public static boolean showWindowFlag = true;
	/**
	 * Set only for mobile networks, and reset after each prompt is shown.
	 */
	private boolean changeRemind = false;
	private boolean autoCheckUpdateFlag = false;
	
	private PopupWindow mUpdateWindow;
	private PopupWindow mUpdateAskWindow;
	private TextView updateHideButton;
	private ProgressBar updateProgressBar;
	private TextView updateProgressText;
	
	
	/**
	 * Set in checkUpdateInfo; it is shown behind each popup, hidden on dismiss, and used as the
	 * anchor for showAtLocation.
	 */
	private View mMask;

	/**
	 * Created without a Looper, so it runs on the thread that constructed the UpdateManager. The
	 * cast requires mContext to be an Activity, and messages are dropped once that Activity is
	 * finishing.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if(!((Activity)mContext).isFinishing()) {
				switch (msg.what) {
				case MSG_VERSION_CODE:
					newVersionCode = (Integer) msg.obj;
					// For example, a server code of 12 against a current code of 11 shows the
					// prompt, while equal codes only give the toast during manual checks.
					if (newVersionCode > curVersionCode) {
						mHandler.post(showUpdate);
					} else {
						if(!autoCheckUpdateFlag) {
							Toast.makeText(mContext, "您用的是最新版", Toast.LENGTH_SHORT)
									.show();
						}
					}
					// The date is stored whether or not a newer version exists, so autoCheckUpdate
					// skips the rest of that day.
					if(autoCheckUpdateFlag) {
						AppPreference.setAutoCheckUpdateDate(mContext, WordFactory.getDate());
					}
					break;
				case DOWNLOADING:
					Toast.makeText(mContext, "新版本正在下载...", Toast.LENGTH_SHORT)
							.show();
					break;
				case BAD_NETWORK:
					if(!autoCheckUpdateFlag) {
						Toast.makeText(mContext, "请确认网络是否连接", Toast.LENGTH_LONG)
								.show();
					}
					break;
				}
			}
		}
	};

	private Runnable showUpdate = new Runnable() {
		public void run() {
			showRemindAboutNetwork();
		}
	};

	public UpdateManager(Context context, int curVersionCode) {
		this.mContext = context;
		loadWindowHandler = new LoadWindowHandler(mContext);
	}
	
	public UpdateManager(Context context, int curVersionCode, boolean autoCheckUpdateFlag) {
		this(context, curVersionCode);
		this.autoCheckUpdateFlag = autoCheckUpdateFlag;
	}
	
	/**
	 * If the package is not found, the static fields keep their earlier values, which start as 0
	 * and null.
	 */
	public static void loadCurVersion(Context mContext){
    	try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo("cn.edu.garmero.wordsnet_d", 0);
			curVersionCode = packageInfo.versionCode;
	    	curVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    }
	
  //检测版本信息
    public static void autoCheckUpdate(Context mContext, View mMask) {
        int today = WordFactory.getDate();
    	int lastStudyDate = AppPreference.getAutoCheckUpdateDate(mContext);
    	// A value of -1 means no check has been recorded; otherwise a check runs only when the
    	// stored date is lower than today.
    	if(lastStudyDate == -1 || lastStudyDate < today) {
    		loadCurVersion(mContext);
        	new UpdateManager(mContext, curVersionCode, true).checkUpdateInfo(mMask);
    	}
    }
    
	// 检查更新信息
	public void checkUpdateInfo(View mMask) {
		this.mMask = mMask;
		System.out.println("在checkUpdateInfo中");
		new CheckUpdateThread().start();
	}
	
	/**
	 * 根据网络状况判断是否弹窗
	 * 如果是wifi状态，自动弹窗
	 * 如果是移动网络的弹窗提示用户
	 */
	private void showRemindAboutNetwork(){
		// jNetwork is set by CheckUpdateThread before the version message is posted. Wi-Fi gives
		// the plain prompt, mobile adds a data warning, and with showWindowFlag false either
		// network only gives a toast. With no connection, nothing happens.
		if(jNetwork.isWifiConnected() && showWindowFlag){
			
			showAskDownloadWindow();
		} else if(jNetwork.isMobileConnected() && showWindowFlag){
			changeRemind = true;
			showAskDownloadWindow();
		}else if((jNetwork.isMobileConnected() && !showWindowFlag) 
				|| (jNetwork.isWifiConnected() && !showWindowFlag)){
			mHandler.sendMessage(mHandler.obtainMessage(DOWNLOADING));
		}
		
	}
	
	private void showAskDownloadWindow(){
    	// Reusing the existing popup's view keeps the listeners attached once, while the texts are
    	// refreshed on every call.
    	View v = mUpdateAskWindow != null ? mUpdateAskWindow.getContentView() : LayoutInflater.from(mContext).inflate(R.layout.window_ask_update, null);
    	TextView remind1 = (TextView)v.findViewById(R.id.updateRemind1);
    	TextView remind2 = (TextView)v.findViewById(R.id.updateRemind2);
    	TextView title = (TextView)v.findViewById(R.id.title);
    	TextView description = (TextView)v.findViewById(R.id.description);
    	title.setText("发现新版本 " + newVersionName);
    	description.setText(newVersionDescription);
    	if(changeRemind) {
    		remind1.setText("您的手机正在使用非wifi网络，可能会耗费较多的流量");
    		remind2.setText("确定继续更新版本吗？");
    	}else {
    		remind1.setText("当前网络连接正常");
    		remind2.setText("点击确定开始更新版本");
    	}
    	
    	if(mUpdateAskWindow == null){
    		confirmButton = (TextView)v.findViewById(R.id.update_read_confirm_button);
        	cancleButton = (TextView)v.findViewById(R.id.update_read_cancle_button);
        	confirmButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mUpdateAskWindow.dismiss();
					Intent in = new Intent(mContext,UpdateService.class);
					mContext.startService(in);
					// Static, so this instance and any other stop prompting from now on.
					showWindowFlag = false;
				}
    		});
        	cancleButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mUpdateAskWindow.dismiss();
				}
    		});
        	mUpdateAskWindow = new PopupWindow(v, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    		mUpdateAskWindow.setFocusable(true);
        	mUpdateAskWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent_bg_drawable));
        	mUpdateAskWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					mMask.setVisibility(View.GONE);
				}
        	});
    	}
    	mMask.setVisibility(View.VISIBLE);
    	mUpdateAskWindow.showAtLocation(mMask, Gravity.CENTER, 0, 0);
    	// Reset so the next prompt uses the Wi-Fi wording unless showRemindAboutNetwork sets this
    	// flag again.
    	changeRemind = false;
	}
	
	/**
	 * Builds the progress window once and reuses it; mMask must already be set.
	 */
	private void showDownloadDialog(){
		if(mUpdateWindow == null){
			View v = LayoutInflater.from(mContext).inflate(R.layout.window_update_progress, null);
			updateHideButton = (TextView)v.findViewById(R.id.update_hide_button);
			updateProgressBar = (ProgressBar)v.findViewById(R.id.update_progress_bar);
			updateProgressText = (TextView)v.findViewById(R.id.update_progress_text);
			updateHideButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mUpdateWindow.dismiss();
				}
			});
			mUpdateWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			mUpdateWindow.setFocusable(true);
			mUpdateWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent_bg_drawable));
			mUpdateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					mMask.setVisibility(View.GONE);
				}
			});
		}
		mMask.setVisibility(View.VISIBLE);
		mUpdateWindow.showAtLocation(mMask, Gravity.CENTER, 0, 0);
	}
	
	
	public class CheckUpdateThread extends Thread {

		public void run() {
			// This field is later read on the handler thread by showRemindAboutNetwork.
			jNetwork = JudgeNetwork.getInstance(mContext);
			System.out.println("在这里mobileConnected=" + jNetwork.isMobileConnected() + ",wifiConnected=" + jNetwork.isWifiConnected());
			if (jNetwork.isMobileConnected() || jNetwork.isWifiConnected()) {
				if(!autoCheckUpdateFlag) {
					loadWindowHandler.sendMessage(loadWindowHandler.obtainMessage(0));
				}
				InputStream in = null;
				try {
					URL xmlUrl;
						xmlUrl = new URL(new StringBuilder().append(Client.BASE_URL).append("version.xml").toString());
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlPullParser xpp = factory.newPullParser();
					in = xmlUrl.openStream();
					xpp.setInput(in, null);
					// -1 matches no case, so the first pass only calls next, which moves past the
					// document start.
					int eventType = -1;
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						// 标签开始
						case XmlPullParser.START_TAG:
							// 只处理第一个标签
							if (xpp.getName().equals("version")) {
								String vc = xpp.getAttributeValue(null,
										"version_code");
								newVersionCode = Integer.valueOf(vc);
								UpdateConfig.apkFileName = xpp.getAttributeValue(null,
										"apk_file_name");
								newVersionName = xpp.getAttributeValue(null,
										"version_name");
								newVersionDescription = xpp.getAttributeValue(null,
										"version_description");
								//描述中用#分隔各行，这里替换成换行符
								newVersionDescription  = newVersionDescription.replace('#', '\n');
								mHandler.sendMessage(Message.obtain(mHandler,
										MSG_VERSION_CODE, newVersionCode));
							}
							// Returns at the first start tag, whatever its name, so version must
							// be the root element; the finally block still runs.
							return;
						}
						eventType = xpp.next();
					}
				} catch (MalformedURLException e1) {
					System.out.println("MalformedURLException");
					e1.printStackTrace();
				} catch (XmlPullParserException e) {
					System.out.println("XmlPullParserException");
					e.printStackTrace();
				} catch (IOException e) {
					System.out.println("IOException");
					e.printStackTrace();
				} catch (Exception e){
					System.out.println("Exception");
					e.printStackTrace();
				}finally {
					if(in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(!autoCheckUpdateFlag) {
					loadWindowHandler.sendMessage(loadWindowHandler.obtainMessage(1));
					}
					// Any outcome that leaves the code at 0 (a parse error, an IO failure or a
					// different root tag) is reported as a bad network.
					if(newVersionCode ==0){
						mHandler.sendMessage(mHandler.obtainMessage(BAD_NETWORK));
					} 
				}
			}else {
				// Neither mobile nor Wi-Fi is connected.
				mHandler.sendMessage(mHandler.obtainMessage(BAD_NETWORK));
			}
		}

	}

}
