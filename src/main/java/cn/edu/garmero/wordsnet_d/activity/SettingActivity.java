/*
 * Shows the settings screen as a fixed list of options and reacts to taps on each row. Each row's
 * position constant also serves as its adapter index, so onItemClick can branch on the tapped
 * position. Some taps open choice dialogs; those set pendingRefresh so that onResume redraws the
 * list later. Sync is gated by checkUpdateGuarded, which shows a tip popup unless it was hidden,
 * and then checkUpdate hands updateHandler to the loader. A single MediaPlayer is reused for
 * ringtone previews and is released in onDestroy.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.adapter.base.IndexedListAdapter;
import cn.edu.garmero.wordsnet_d.config.SettingsHelper;
import cn.edu.garmero.wordsnet_d.data.DebugUtil;
import cn.edu.garmero.wordsnet_d.download.DownloadUtil;
import cn.edu.garmero.wordsnet_d.sync.ExamDataLoader;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

import java.io.IOException;

public class SettingActivity extends WordBaseActivity implements
		OnItemClickListener {
	public static boolean running = false;
	// 设置选项
	private ListView settingList;
	// 顶部间隔
	private final int itemHeaderTop = 0;
	// 同步
	private final int itemSync = 1;
	// 复习模式，选择题或者经典认记
	private final int itemReviewMode = 2;
	// 语音包下载
	private final int itemVoicePack = 3;
	// 自动发音
	private final int itemAutoPronounce = 4;
	// 第一个间隔
	private final int itemSpacerOne = 5;
	// 单词学习计划
	private final int itemStudyPlan = 6;
	// 短语课程计划
	private final int itemShortPhrasePlan = 7;
	// 第二个间隔
	private final int itemSpacerTwo = 8;
	// 学习提醒
	private final int itemReminder = 9;
	// 提醒铃声，选择自定义铃声或者静音与否
	private final int itemRingtone = 10;
	// 第三个间隔
	private final int itemSpacerThree = 11;
	// 锁屏复习单词
	private final int itemLockReview = 12;
	// 锁屏复习单词个数
	private final int itemLockReviewCount = 13;
	// 锁屏壁纸更换
	private final int itemLockWallpaper = 14;
	// 第四个间隔
	private final int itemSpacerFour = 15;
	// 帮助中心
	private final int itemHelpCenter = 16;
	// 意见反馈
	private final int itemFeedback = 17;
	// 第五个间隔
	private final int itemSpacerFive = 18;
	// 检查更新
	private final int itemCheckUpdate = 19;
	// 关于
	private final int itemAbout = 20;
	// 第六个间隔
	private final int itemSpacerSix = 21;
	// 设置提醒铃声
	private final int ringtoneRequestCode = 111;

	// 选项列表adapter
	IndexedListAdapter<String> optionAdapter = new SettingOptionAdapter(this);
	
	// 检查更新时使用的下载器
	private DownloadUtil voicePackDownloader;
	// 弹窗的锚点
	View anchorView;
	// 同步提示弹窗
	PopupWindow tipPopup;
	/**
	 * Set to true by refreshFeedbackState when SettingsHelper reports unread feedback, just before
	 * the list is redrawn.
	 */
	boolean needsRefresh = false;
	/**
	 * Set after a choice dialog is opened from onItemClick; cleared only by refreshList, which
	 * onResume calls while the flag is set.
	 */
	private boolean pendingRefresh = false;

	/**
	 * Created on first use by playPreview and reused for every later preview; released in
	 * onDestroy if it was ever created.
	 */
	MediaPlayer player;

	public static void launch(Context context) {
		context.startActivity(new Intent(context, SettingActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHeaderMode(1);
		this.setHeaderTitle("设置");

		setContentView(R.layout.setting);

		DownloadUtil.init(this);

		anchorView = findViewById(R.id.head_root);

		settingList = (ListView) findViewById(R.id.setting_list);
		settingList.setAdapter(optionAdapter);
		settingList.setOnItemClickListener(this);

		// Each index constant is also the position onItemClick compares against, so rows must be
		// filled in constant order. Spacer rows get empty labels and have no click branch.
		optionAdapter.setItem(itemHeaderTop, "");
		optionAdapter.setItem(itemSync, "同步");
		optionAdapter.setItem(itemReviewMode, "修改熟词巩固模式");
		optionAdapter.setItem(itemVoicePack, "下载语音包");
		optionAdapter.setItem(itemAutoPronounce, "学习过程中自动发音");
		optionAdapter.setItem(itemSpacerOne, "");
		optionAdapter.setItem(itemStudyPlan, "更换单词学习计划");
		optionAdapter.setItem(itemShortPhrasePlan, "更换短语学习计划");
		optionAdapter.setItem(itemSpacerTwo, "");
		optionAdapter.setItem(itemReminder, "学习提醒");
		optionAdapter.setItem(itemRingtone, "提醒铃声");
		optionAdapter.setItem(itemSpacerThree, "");
		optionAdapter.setItem(itemLockReview, "锁屏复习单词");
		optionAdapter.setItem(itemLockReviewCount, "锁屏复习单词个数");
		optionAdapter.setItem(itemLockWallpaper, "锁屏壁纸更换");
		optionAdapter.setItem(itemSpacerFour, "");
		optionAdapter.setItem(itemHelpCenter, "帮助中心");
		optionAdapter.setItem(itemFeedback, "意见反馈");
		optionAdapter.setItem(itemSpacerFive, "");
		optionAdapter.setItem(itemCheckUpdate, "检查更新");
		optionAdapter.setItem(itemAbout, "关于");
		optionAdapter.setItem(itemSpacerSix, "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redraws rows whose labels depend on settings changed through the dialogs, then resets
		// the flag.
		if (pendingRefresh) {
			refreshList();
		}

		refreshFeedbackState();
	}

	/**
	 * When no unread feedback is stored, it syncs the default feedback conversation and lets
	 * FeedbackSyncListener handle the result. Otherwise it flags the state and redraws the list
	 * straight away.
	 */
	private void refreshFeedbackState() {
		if (!SettingsHelper.hasUnreadFeedback(this)) {
			FeedbackAgent agent = new FeedbackAgent(this);
			Conversation conversation = agent.getDefaultConversation();
			conversation.sync(new FeedbackSyncListener(this));
		} else {
			needsRefresh = true;
			optionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null)
			player.release();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions without a branch below do nothing here: spacers, auto-pronounce, reminder and
		// lock-screen review.
		if (parent.equals(settingList)) {
			if (position == itemReviewMode) {
				// A stored mode of -1 checks the first choice (index 0). Any other value is used
				// directly as the checked index.
				final int mode = SettingsHelper.getReviewMode(this);
				new AlertDialog.Builder(this)
						.setTitle("修改熟词巩固模式")
						.setSingleChoiceItems(
								new String[] { "选择题模式", "经典认记模式" },
								mode == -1 ? 0 : mode, new ReviewModeChoiceListener(this))
						.setNegativeButton("取消", null).show();
				pendingRefresh = true;
			} else if (position == itemStudyPlan) {
				SettingPlanActivity.launchWithMode(this, 1);
			} else if (position == itemShortPhrasePlan) {
				SettingDYPlanActivity.launch(this);
			} else if (position == itemVoicePack) {
				DownloadVoicePackActivity.start(this, 0);
			} else if (position == itemRingtone) {
				// The checked entry comes from getRingtoneType, so the four labels must stay in
				// the same order as its 0 to 3 codes. The dismiss listener is attached to the
				// dialog that show() returns.
				new AlertDialog.Builder(this)
						.setTitle("设置 提醒铃声")
						.setSingleChoiceItems(
								new String[] { "静音", "默认铃声", "使用系统默认通知铃声",
										"选取系统铃声" }, getRingtoneType(),
								new RingtoneChoiceListener(this)).setNegativeButton("确定", null)
						.show().setOnDismissListener(new RingtoneDialogDismissListener(this));
				pendingRefresh = true;
			} else if (position == itemLockReviewCount) {
				// Counts 1, 3, 5, 7 and 9 map to indexes 0 to 4 through (count - 1) / 2. For
				// example, 7 gives (7 - 1) / 2 = 3, which is "复习7个单词".
				new AlertDialog.Builder(this)
						.setTitle("锁屏复习单词个数")
						.setSingleChoiceItems(
								new String[] { "复习1个单词", "复习3个单词",
										"复习5个单词", "复习7个单词", "复习9个单词" },
								(SettingsHelper.getLockReviewCount(this) - 1) / 2,
								new LockReviewCountChoiceListener(this))
						.setNegativeButton("取消", null).show();
				pendingRefresh = true;
			} else if (position == itemLockWallpaper) {
				LockWallpaperSelectActivity.start(this);
			} else if (position == itemHelpCenter) {
				HelpCenterActivity.start(this);
			} else if (position == itemFeedback) {
				new FeedbackAgent(this);
				Intent intent = new Intent();
				intent.setClass(this, FeedBackForUMengActivity.class);
				this.startActivity(intent);
			} else if (position == itemCheckUpdate) {
				// Starts a DownloadUtil in check-update mode anchored on the header view, then
				// also runs DebugUtil.checkVersion.
				this.startVoicePackDownload();
				DebugUtil.checkVersion(this);
			} else if (position == itemAbout) {
				startActivity(new Intent(this, AboutUsActivity.class));
			} else if (position == itemSync) {
				// 判断用户是否已登录
				ExamDataLoader loader = ExamDataLoader.getInstance(this);
				// A user who is not logged in is sent to registration with mode 2; a logged-in
				// user goes through the sync tip gate.
				if (!loader.isLoggedIn()) {
					RegisterActivity.launch(this, 2);
				} else {
					checkUpdateGuarded();
				}
			}
		}
	}

	/**
	 * Maps the stored ringtone string to a dialog index. The literal "null" gives 0, silent. The
	 * app's raw base resource URI gives 1. The system default notification URI keeps 2. Anything
	 * else, including a Java null, gives 3, custom.
	 */
	private int getRingtoneType() {
		int type = 2;
		String currentUri = SettingsHelper.getReminderRingtone(this);
		String defaultUri = "android.resource://" + this.getPackageName() + "/"
				+ R.raw.base;
		String systemUri = RingtoneManager.getDefaultUri(
				RingtoneManager.TYPE_NOTIFICATION).toString();
		if ("null".equals(currentUri)) {
			type = 0;
		} else if (defaultUri.equals(currentUri)) {
			type = 1;
		} else if (!systemUri.equals(currentUri)) {
			type = 3;
		}
		return type;
	}

	/**
	 * Builds the ringtone row's label from the type code. For types 2 and 3 it appends the
	 * ringtone's title, and a null stored URI falls back to "默认铃声".
	 */
	final String getRingtoneLabel() {
		int type = getRingtoneType();
		String label = "默认铃声";
		switch (type) {
		case 0:
			label = "静音";
			break;
		case 1:
			label = "默认铃声";
			break;
		case 2: {
			String uri = SettingsHelper.getReminderRingtone(this);
			label = uri == null ? "默认铃声" : "系统通知铃声  " + getRingtoneTitle(uri);
			break;
		}
		case 3: {
			String uri = SettingsHelper.getReminderRingtone(this);
			label = uri == null ? "默认铃声" : "自定义铃声  " + getRingtoneTitle(uri);
			break;
		}
		}
		return label;
	}

	/**
	 * Returns an empty title when RingtoneManager cannot resolve the URI.
	 */
	private String getRingtoneTitle(String uri) {
		if (uri == null)
			return null;
		Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(uri));
		return ringtone == null ? "" : ringtone.getTitle(this);
	}

	/**
	 * A playing preview is paused and stopped first. reset() then returns the player to its idle
	 * state, which setDataSource requires. prepare() is synchronous, and any failure is only
	 * printed, so no sound plays.
	 */
	private void playPreview(Uri uri) {
		if (player == null)
			player = new MediaPlayer();
		else if (player.isPlaying()) {
			player.pause();
			player.stop();
		}
		try {
			player.reset();
			player.setDataSource(this, uri);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始同步
	 */
	void checkUpdate() {
		// Message 0 is posted to updateHandler before the loader's sync starts with that same
		// handler.
		updateHandler.sendMessage(updateHandler.obtainMessage(0));
		ExamDataLoader loader = ExamDataLoader.getInstance(this);
		loader.sync(updateHandler);
	}

	/**
	 * Syncs at once if the tip was hidden; otherwise it shows the tip popup, whose confirm
	 * listener receives the "never" checkbox.
	 */
	void checkUpdateGuarded() {
		boolean isSet = SettingsHelper.isSyncTipHidden(this);
		if (isSet) {
			checkUpdate();
		} else {
			// 先弹出同步提示
			final View view = LayoutInflater.from(this).inflate(
					R.layout.setting_update_tip, null);
			// The popup and its listeners are built only on the first call; later calls reshow the
			// same popup.
			if (tipPopup == null) {
				TextView button = (TextView) view.findViewById(R.id.update_tip_btn_ok);
				final CheckBox cb = (CheckBox) view
						.findViewById(R.id.update_tip_never);
				button.setOnClickListener(new SyncTipConfirmListener(this, cb));
				tipPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				tipPopup.setFocusable(true);
				tipPopup.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.abc_list_pressed_holo_light));
				tipPopup.setOnDismissListener(new SyncTipDismissListener(this));
			}
			// The popup is centered on anchorView, so the anchor is made visible first.
			anchorView.setVisibility(View.VISIBLE);
			tipPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		}
	}

	Handler updateHandler = new SyncHandler(this);

	void startVoicePackDownload() {
		voicePackDownloader = new DownloadUtil(this, DownloadUtil.MODE_CHECK_UPDATE);
		voicePackDownloader.start(anchorView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Saves only when the ringtone request returns OK. String.valueOf turns a null picked URI
		// into "null", which getRingtoneType reads as silent.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == ringtoneRequestCode) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// 保存选取的铃声uri
			SettingsHelper.setReminderRingtone(this, String.valueOf(uri));
		}
	}

	/**
	 * Redraws every row and clears the flag, so onResume does not redraw again until another
	 * dialog sets it.
	 */
	final void refreshList() {
		optionAdapter.notifyDataSetChanged();
		pendingRefresh = false;
	}
}
