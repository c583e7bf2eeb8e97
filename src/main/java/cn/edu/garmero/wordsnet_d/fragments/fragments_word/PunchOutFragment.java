/*
 * Shows the punch-out result page inside ExamRunActivity. It reads the punch day count from
 * DbManager, marks the punch action as done in PrefsManager, and wires the share icons and
 * leaderboard text to onClick. onAttach must run before onCreateView, because onCreateView casts
 * the stored host activity to ExamRunActivity. Each share click goes through shareTo, which builds
 * a message, a link and an image from today's study figures and passes them to ShareHelper for the
 * chosen ShareChannel.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_word;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.activity.LeaderboardActivity;
import cn.edu.garmero.wordsnet_d.data.DebugUtil;
import cn.edu.garmero.wordsnet_d.db.DbManager;
import cn.edu.garmero.wordsnet_d.manager.PrefsManager;
import cn.edu.garmero.wordsnet_d.download.DownloadManager2;
import cn.edu.garmero.wordsnet_d.util.ActionCodes;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.ShareImageType;
import cn.edu.garmero.wordsnet_d.util.ShareChannel;
import cn.edu.garmero.wordsnet_d.util.share.ShareHelper;
import cn.edu.garmero.wordsnet_d.view.RiseNumTextView;
import cn.edu.garmero.wordsnet_d.view.ShareImageBuilder;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;

public class PunchOutFragment extends Fragment implements OnClickListener {
	private View rootView; // fragment的根view
	private RiseNumTextView riseNumView; // 滚动增长的打卡天数
	private ImageView qqIcon, wechatIcon, weiboIcon; // 分享按钮
	private ImageView topImage, titleImage;
	/**
	 * Cast from hostActivity in onCreateView; the DbManager, DownloadManager2 and leaderboard
	 * calls use it as their context.
	 */
	ExamRunActivity examActivity;
	private LinearLayout bottomBar; // 底部排行榜和完成按钮条
	private TextView actionText, leaderboardText; // 排行榜和完成按钮
	private Activity hostActivity;
	/**
	 * Read once in setupViews for display; shareTo reads the day count from DbManager again
	 * instead of using this field.
	 */
	private int punchDays = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's layout params are not resolved against
		// the container.
		rootView = inflater.inflate(R.layout.fragment_punchout, null);
		
		/** 声明变量 */
		examActivity = (ExamRunActivity) hostActivity;
		
		/** 绑定view */
		bindViews();
		
		/** 设置显示 */
		setupViews();
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setupViews() {
		
		/** 设置天数 */
		punchDays = DbManager
				.getInstance(examActivity).getPunchDays();
		riseNumView.setText("" + punchDays);

		/** 设置分享按钮 */
		qqIcon.setOnClickListener(this);
		wechatIcon.setOnClickListener(this);
		weiboIcon.setOnClickListener(this);
		rootView.findViewById(R.id.fragment_punchout_qzone).setOnClickListener(
				this);
		rootView.findViewById(R.id.fragment_punchout_wechatTimeline)
				.setOnClickListener(this);
		
		leaderboardText.setOnClickListener(this);
		
		// The action button is handled by PunchOutActionClickListener, which receives this
		// fragment; the other clickable views route through onClick.
		actionText.setOnClickListener(new PunchOutActionClickListener(this));
		
		// Records the punch action code as true each time the view is built, including when it is
		// re-created.
		PrefsManager.getInstance(hostActivity)
		.setActionState(hostActivity, ActionCodes.punch.code, true);
	}

	/** 从布局文件中绑定view */
	private void bindViews() {
		riseNumView = (RiseNumTextView) rootView
				.findViewById(R.id.fragment_punchout_riseNum);
		qqIcon = (ImageView) rootView.findViewById(R.id.fragment_punchout_qq);
		wechatIcon = (ImageView) rootView
				.findViewById(R.id.fragment_punchout_wechat);
		weiboIcon = (ImageView) rootView
				.findViewById(R.id.fragment_punchout_weibo);
		topImage = (ImageView) rootView
				.findViewById(R.id.fragment_punchout_topImage);
		titleImage = (ImageView) rootView
				.findViewById(R.id.fragment_punchout_titleImage);
		bottomBar = (LinearLayout) rootView
				.findViewById(R.id.fragment_punchout_bottomBar);
		actionText = (TextView) rootView
				.findViewById(R.id.fragment_punchout_actionText);
		leaderboardText = (TextView) rootView
				.findViewById(R.id.fragment_punchout_leaderboardText);
	}

	@Override
	public void onClick(View v) {
		// Both leaderboard ids share one branch; ids not listed fall to default and do nothing.
		switch (v.getId()) {
		case R.id.fragment_punchout_qq:
			shareTo(ShareChannel.QQ);
			break;
		case R.id.fragment_punchout_wechat:
			shareTo(ShareChannel.wechat);
			break;
		case R.id.fragment_punchout_weibo:
			shareTo(ShareChannel.weibo);
			break;
		case R.id.fragment_punchout_qzone:
			shareTo(ShareChannel.QZone);
			break;
		case R.id.fragment_punchout_wechatTimeline:
			shareTo(ShareChannel.wechatTimeline);
			break;
		case R.id.punchout_leaderboardEntry:
		case R.id.fragment_punchout_leaderboardText:
			// Opens the leaderboard only when Wi‑Fi or mobile data is reported connected;
			// otherwise a short toast asks the user to check the network.
			if (DownloadManager2.getInstance(examActivity).isWifiConnected()
					|| DownloadManager2.getInstance(examActivity).isMobileConnected()) {
				LeaderboardActivity.start(examActivity);
			} else {
				Toast.makeText(examActivity, "请确认网络是否连接", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the payload in three steps: the default text and bundled drawable, then a link
	 * carrying nickname, days, words, total experience and an avatar flag, then per-channel
	 * overrides.
	 */
	private void shareTo(final ShareChannel channel) {
		String logoUrl = "http://www.share-host.example/mobile/image/share_logo.png";
		Activity activity = hostActivity;

		int days;
		int wordCount;
		Bitmap imageBmp;
		String text;
		String url;
		String urlTmp;

		days = DbManager
				.getInstance(activity).getPunchDays();
		// Today's word count is new words plus review words, e.g. 20 new and 35 reviewed give 55.
		wordCount = SettingsHelper
				.getTodayNewWords(activity)
				+ SettingsHelper.getTodayReviewWords(activity);
		imageBmp = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.share_wechat);
		text = "第" + days + "天打卡，学习了" + wordCount + "个单词，获得了"
				+ SettingsHelper.getTodayExp(activity) + "经验值，我们一起刷单词吧！";
		String nickName = SettingsHelper.getNickName(activity);
		// Falls back to the user name when no nickname is stored; "guest" or an empty string
		// becomes "Guest".
		if (nickName == null) {
			nickName = SettingsHelper.getUserName(activity);
		}
		if (nickName.equals("guest") || nickName.equals("")) {
			nickName = "Guest";
		}

		// 构造分享链接
		urlTmp = "http://www.share-host.example/mobile/m.share.php" + "?str="
				+ nickName + "%23" + days + "%23" + wordCount + "%23"
				+ SettingsHelper.getTotalExp(activity) + "%23";
		if (SettingsHelper.getAvatarPath(activity) == null) {
			urlTmp += "0";
		} else {
			urlTmp += "1";
		}
		url = ScreenUtil.encodeUrl(urlTmp);
		// Each case logs a channel-specific DebugUtil event; QQ and QZone keep the default text,
		// image and link.
		switch (channel) {
		case wechat:
			DebugUtil.onEvent(activity, "打卡分享--微信");
			text = "第" + days + "天打卡，学习了" + wordCount + "个单词，获得了"
					+ SettingsHelper.getTodayExp(activity) + "经验值，我们一起刷单词吧！";
			break;
		case wechatTimeline:
			DebugUtil.onEvent(activity, "打卡分享--微信朋友圈");
			text = "第" + days + "天打卡，学习了" + wordCount + "个单词，获得了"
					+ SettingsHelper.getTodayExp(activity) + "经验值，我们一起刷单词吧！";
			break;
		case QQ:
			DebugUtil.onEvent(activity, "打卡分享--QQ");
			break;
		case QZone:
			DebugUtil.onEvent(activity, "打卡分享--QQ空间");
			break;
		case weibo:
			DebugUtil.onEvent(activity, "打卡分享--微博");
			// The weibo channel replaces the generated link with a fixed short link and the image
			// with one rendered by ShareImageBuilder.
			url = "http://t.cn/RzZc3Tt";
			String slogan[] = {
					"以前我总是记不住单词，绝望是那么的触手可及，但是现在，我是傲视一切的单词小英雄，我感觉人生巅峰已离我不远了。你也想吗，那就一起背单词吧。",
					"我背单词从来都不是为了炫耀，我只希望自己能徜徉在英文经典的海洋，漫步在异国他乡的街头，让自己的心得到升华。我们一起背单词吧。",
					"我一直在坚持，只为心中的梦想，I am a slow walker，but I never walk backwards ，fighting! ",
					"The first step is as good as half over。第一步是最关键的一步，迈出了关键的一步，就已经成功了一半！我们一起背单词吧。" };
			// Math.random() * 4 truncated to int gives an index from 0 to 3, e.g. 0.6 gives 2.4
			// and picks slogan[2]; the multiplier must match the four-entry array.
			int i = (int) (Math.random() * ((3 - 0) + 1));
			text = "我正在使用#LexiApp#学习，今天是第" + days + "天打卡，学习了"
					+ wordCount + "个单词，获得了" + SettingsHelper.getTodayExp(activity)
					+ "经验值。" + slogan[i] + "@LexiStudio";
			imageBmp = ScreenUtil.toBitmap(
					new ShareImageBuilder(activity, ShareImageType.forPunchout).build(),
					activity);
			break;
		}

		// Hands the image, logo link, fixed title, text and link to a new ShareHelper for the
		// selected channel.
		new ShareHelper(activity, channel, imageBmp, logoUrl, "打卡当学霸", text,
				url);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored because onCreateView casts it and shareTo uses it as the context for every
		// settings lookup.
		hostActivity = activity;
	}
}
