/*
 * Builds the "me" page: the user's avatar, nickname, student number, level and experience, a grid
 * of six menu entries, and rows for settings, messages, downloads, the slide-menu guide and
 * rating. onAttach stores the activity, and onActivityCreated then finds the views, wires the
 * listeners, fills the menu and resizes the header on tablets. Every onResume re-reads the profile
 * from SettingsHelper, ExamDataLoader and WordDatabase, blurs the avatar into the header
 * background and starts a MineInfoThread. A message id stored in SettingsHelper is compared with
 * incoming ids to show or clear the unread dot. The menu adapter, the handler and the touch and
 * click listeners are separate classes built with this fragment.
 */
package cn.edu.garmero.wordsnet_d.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.activity.PersonalAccountActivity;
import cn.edu.garmero.wordsnet_d.activity.RegisterActivity;
import cn.edu.garmero.wordsnet_d.activity.SettingActivity;
import cn.edu.garmero.wordsnet_d.activity.ShowRegularActivity;
import cn.edu.garmero.wordsnet_d.activity.WebViewActivity;
import cn.edu.garmero.wordsnet_d.data.DebugUtil;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.download.DownloadUtil;
import cn.edu.garmero.wordsnet_d.service.ExamDataLoader;
import cn.edu.garmero.wordsnet_d.service.OrderService;
import cn.edu.garmero.wordsnet_d.util.BitmapUtil;
import cn.edu.garmero.wordsnet_d.util.ChannelUtil;
import cn.edu.garmero.wordsnet_d.util.GuideType;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.TextUtil;
import cn.edu.garmero.wordsnet_d.view.CircleImageView;
import cn.edu.garmero.wordsnet_d.view.CustomDialog;
import cn.edu.garmero.wordsnet_d.view.GuideView;
import cn.edu.garmero.wordsnet_d.wordmark.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends Fragment implements View.OnClickListener{
	/**
	 * Set in onAttach; the settings reads, activity launches, toasts and dialogs in this class all
	 * pass it, so they rely on the fragment being attached.
	 */
	Activity activity;
	private CircleImageView avatarView;
	private ImageView blurredBackground;
	private TextView nicknameView;
	private TextView studentIdView;
	private TextView levelView;
	private TextView levelNameView;
	private TextView expText;
	private ProgressBar expProgress;
	TextView zhiMiDouText;
	private LinearLayout rankLayout;
	private RelativeLayout headerLayout;
	private ImageView settingsButton;
	private ImageView messageButton;
	private ImageView messageIcon;
	private GridView menuGrid;
	private MineMenuAdapter menuAdapter;
	private LinearLayout downloadLayout;
	private LinearLayout slideMenuLayout;
	private LinearLayout rateLayout;
	TextView studyDaysText;
	TextView wordCountText;
	TextView rankText;
	
	private ImageView messageDot;
	/**
	 * Latest message id known to the page. It starts from the stored id, is replaced by
	 * updateMessageBadge, and is written back to storage when the message centre is opened.
	 */
	private int savedMessageId;
	public int newMessageCount; // 消息中心未读消息数
	/**
	 * Set to true in setupViews and whenever an avatar is loaded, and cleared after a blur
	 * succeeds, so the background follows the current avatar on every resume.
	 */
	public boolean avatarBlurPending;
	
	// 级别经验阈值: 布衣, 童生, 秀才, 举人, 进士, 探花, 榜眼, 状元, 学士, 翰林
	public final int[] levelThresholds = { 5000, 25000, 50000, 100000, 200000,
			300000, 500000, 750000, 1000000 };
	/**
	 * Ten names against nine thresholds: index i names the level held while exp is below
	 * levelThresholds[i], and index 9 is the level past the last threshold. Every result of
	 * levelForExp (0 to 9) is therefore a valid index here.
	 */
	public final String[] levelNames = { "布衣", "童生", "秀才", "举人", "进士",
			"探花", "榜眼", "状元", "学士", "翰林" };
	/**
	 * Page opened in WebViewActivity when the message button is clicked; setMessageUrl replaces
	 * it.
	 */
	private String messageUrl = "http://m.vocabapp.example/app/message.html";

	// 菜单列表
	List<MineMenuItem> menuItems = new ArrayList<MineMenuItem>();
	// 子菜单Icons
	private int[] menuIcons = { R.drawable.icon_word, R.drawable.icon_stages,
			R.drawable.icon_statistics, R.drawable.icon_register,
			R.drawable.icon_notes, R.drawable.icon_notes };
	// 子菜单Titles
	private String[] menuTitles = { "单词本", "短语本", "学习统计",
			"打卡日历", "自定义词表", "" };

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mine_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findViews has to run first because setupViews and applyHeaderHeight dereference the
		// fields it fills. Running from onActivityCreated means getView() is non-null and activity
		// is already set by onAttach.
		findViews();
		setupViews();
		applyHeaderHeight();
	}

	private void findViews() {
		avatarView = (CircleImageView) getView().findViewById(R.id.mine_img_avatar);
		blurredBackground = (ImageView) getView().findViewById(R.id.mine_blurred_background);
		nicknameView = (TextView) getView().findViewById(R.id.mine_tv_nickname);
		studentIdView = (TextView) getView().findViewById(R.id.mine_tv_stu_id);
		levelView = (TextView) getView().findViewById(R.id.mine_tv_level);
		levelNameView = (TextView) getView().findViewById(R.id.mine_tv_level_name);
		rankLayout = (LinearLayout) getView().findViewById(R.id.mine_rank_item);
		expText = (TextView) getView().findViewById(R.id.mine_tv_exp);
		expProgress = (ProgressBar) getView().findViewById(R.id.mine_pb_exp);
		zhiMiDouText = (TextView) getView().findViewById(R.id.mine_tv_zhimidou);
		headerLayout = (RelativeLayout) getView().findViewById(R.id.mine_header);
		settingsButton = (ImageView) getView().findViewById(R.id.mine_settings);
		messageButton = (ImageView) getView().findViewById(R.id.mine_message);
		messageIcon = (ImageView) getView().findViewById(2131296751);
		menuGrid = (GridView) getView().findViewById(R.id.mine_submenu);
		downloadLayout = (LinearLayout) getView().findViewById(R.id.mine_download_item);
		slideMenuLayout = (LinearLayout) getView().findViewById(R.id.mine_slide_menu_item);
		rateLayout = (LinearLayout) getView().findViewById(R.id.mine_rate_item);
		studyDaysText = (TextView) getView().findViewById(R.id.mine_tv_study_days);
		wordCountText = (TextView) getView().findViewById(R.id.mine_tv_word_count);
		rankText = (TextView) getView().findViewById(R.id.mine_tv_rank);
		messageDot = (ImageView) getView().findViewById(2131296751);
	}

	private void setupViews() {
		// qudao5 渠道不显示评分
		if (ChannelUtil.getChannel(activity).equals("qudao5"))
			rateLayout.setVisibility(View.GONE);
		
		avatarView.setOnClickListener(this);
		rankLayout.setOnClickListener(this);
		zhiMiDouText.setOnClickListener(this);
		
		// 初始化submenu
		for (int i = 0; i < 6; i++) {
			// One item per index from the parallel arrays menuTitles and menuIcons, which both
			// have six entries; the sixth title is empty.
			MineMenuItem sub_item = new MineMenuItem(this);
			sub_item.setTitle(menuTitles[i]);
			sub_item.setIcon(menuIcons[i]);
			menuItems.add(sub_item);
		}
		// The adapter is created only after menuItems holds all six entries.
		menuAdapter = new MineMenuAdapter(this);
		menuGrid.setAdapter(menuAdapter);
		menuGrid.setOnItemClickListener(new MineMenuClickListener(this));
		
		// touchListener is a field initializer further down, so it already exists when the
		// fragment is constructed, before this line runs.
		settingsButton.setOnTouchListener(touchListener);
		messageButton.setOnTouchListener(touchListener);
		downloadLayout.setOnTouchListener(touchListener);
		slideMenuLayout.setOnTouchListener(touchListener);
		rateLayout.setOnTouchListener(touchListener);
		settingsButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		slideMenuLayout.setOnClickListener(this);
		rateLayout.setOnClickListener(this);
		
		messageDot.setVisibility(View.GONE);
		// Seeding savedMessageId from storage makes the badge comparisons start out equal. Setting
		// avatarBlurPending makes the first refreshUserInfo blur the avatar.
		savedMessageId = SettingsHelper.getMessageId(activity);
		avatarBlurPending = true;
		newMessageCount = 0;
	}
	
	/**
	 * -1 means no id and changes nothing. Any other id is remembered, and if it differs from the
	 * stored id the dot is shown, the unread count rises and MainActivity hides its tip icons.
	 * Example: stored 12, call with 13 gives dot visible and count 1, a second call with 13 gives
	 * count 2, and a call with 12 only records the id.
	 */
	public void updateMessageBadge(int newMessageId) {
		if (newMessageId != -1) {
			savedMessageId = newMessageId;
			if (activity != null && newMessageId != SettingsHelper.getMessageId(activity)) {
				messageDot.setVisibility(View.VISIBLE);
				newMessageCount ++;
				
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().hideTipIcons();
				}
			}
		}
	}
	
	public void setMessageUrl(String url) {
		messageUrl = url;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_img_avatar:
		case R.id.mine_header:
			if (ExamDataLoader.getInstance(activity).isLoggedIn())
				PersonalAccountActivity.launch(activity, 1);
			else
				RegisterActivity.launch(activity, 5);
			break;
		case R.id.mine_settings:
			SettingActivity.launch(activity);
			break;
		case R.id.mine_message:
			// The count drops only while the remembered id differs from the stored one. Saving
			// savedMessageId right after makes later comparisons equal until a new id arrives.
			if (activity != null && savedMessageId != SettingsHelper.getMessageId(activity))
				newMessageCount --;
			WebViewActivity.launch(activity, messageUrl, "消息中心", false);
			
			// 保存当前消息 id
			SettingsHelper.setMessageId(activity, savedMessageId);
			
			messageDot.setVisibility(View.GONE);
			if (MainActivity.getInstance() != null) {
				MainActivity.getInstance().hideTipIcons();
			}
			break;
		case R.id.mine_download_item:
			DownloadUtil.showDownloadPage(activity);
			break;
		case R.id.mine_slide_menu_item:
			// Constructing the GuideView for the slideMenu type is the whole action; the instance
			// is not kept.
			new GuideView(activity, GuideType.slideMenu);
			break;
		case R.id.mine_rate_item:
			gotoRate();
			break;
		case R.id.mine_rank_item:
			ShowRegularActivity.launch(activity, 2);
			break;
		case R.id.mine_tv_zhimidou:
			ShowRegularActivity.launch(activity, 4);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the app market first, then records the rating click through DebugUtil.
	 */
	private void gotoRate() {
		DownloadUtil.gotoMarket(activity);
		DebugUtil
				.logRateClick(activity,
						"在‘我’里面点击 给个好评(不确定是否真的给了好评论)");
	}
	
	/**
	 * Fills the header from stored settings. A logged-in user gets level, experience and bean
	 * count, and the info rows are shown while the sign-up row is hidden; a logged-out user gets
	 * zeroed texts and the opposite visibility. The method then updates the blurred background and
	 * starts a new MineInfoThread, so each call starts one more thread.
	 */
	private void refreshUserInfo() {
		// 头像更新
		String avatarPath = SettingsHelper.getAvatarPath(activity);
		if (avatarPath != null) {
			Uri uri = Uri.parse(avatarPath);
			// Clearing the URI first makes ImageView reload the file even when the path is
			// unchanged, because it ignores a URI equal to the current one.
			avatarView.setImageURI(null);
			avatarView.setImageURI(uri);
			avatarBlurPending = true;
		} else {
			avatarView.setImageResource(R.drawable.default_avatar);
		}

		// 昵称更新
		String nickname = SettingsHelper.getNickname(activity);
		if (nickname != null) {
			nicknameView.setSingleLine(true);
			nicknameView.setText(TextUtil.ellipsize(nickname, 12));
		} else {
			nicknameView.setSingleLine(false);
			nicknameView.setText("点击登录,可同步记录");
		}
		
		studentIdView.setText("学号: 11" + SettingsHelper.getUserId(activity));

		if (ExamDataLoader.getInstance(activity).isLoggedIn()) {
			// 经验更新
			int exp = SettingsHelper.getExp(activity);
			// Example: exp 30000 gives level 2, so the texts read "Lv.2" and levelNames[2], the
			// bar max is levelThresholds[2] = 50000, and the label reads "30000/50000".
			int level = levelForExp(exp);
			levelView.setText("Lv." + level);
			levelNameView.setText(levelNames[level]);
			if (level < 9)
				expProgress.setMax(levelThresholds[level]);
			else
				expProgress.setMax(268435455);
			expProgress.setProgress(exp);
			zhiMiDouText.setText("知米豆 " + WordDatabase.getInstance(activity).getBeanCount());
			if (level < 9) {
				expText.setText(exp + "/" + expProgress.getMax());
				expProgress.setVisibility(View.VISIBLE);
			} else {
				expText.setText(exp + "");
				expProgress.setVisibility(View.GONE);
			}
			
			getView().findViewById(R.id.mine_info).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.mine_zhimidou).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.mine_tv_signup).setVisibility(View.GONE);
		} else {
			levelView.setText("Lv.0");
			levelNameView.setText("");
			expProgress.setProgress(0);
			zhiMiDouText.setText("知米豆 0");
			expText.setText("经验：0");
			
			getView().findViewById(R.id.mine_info).setVisibility(View.GONE);
			getView().findViewById(R.id.mine_zhimidou).setVisibility(View.GONE);
			getView().findViewById(R.id.mine_tv_signup).setVisibility(View.VISIBLE);
		}
		
		// 头像模糊显示
		if (avatarPath != null) {
			// The blur runs only when flagged. The drawable is cast to BitmapDrawable, and any
			// exception is printed and leaves avatarBlurPending true, so the next resume tries
			// again.
			if (avatarBlurPending) {
				try {
					BitmapDrawable bd = (BitmapDrawable) avatarView.getDrawable();
					Bitmap avatarBitmap = bd.getBitmap();
					Bitmap blurredBitmap = BitmapUtil.blur(activity,
							avatarBitmap, 80);
					blurredBackground.setImageDrawable(new BitmapDrawable(
							blurredBitmap));
					avatarBlurPending = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			blurredBackground.setImageResource(R.drawable.bg_mine_default);
		}
		
		new MineInfoThread(this).start();
	}
	
	/**
	 * Created with the fragment, so it exists before registerUpdateHandler passes it to
	 * OrderService.
	 */
	Handler uiHandler = new MineHandler(this);
	
	void registerUpdateHandler() {
		OrderService.getInstance(activity).registerHandler(uiHandler);
	}
	
	@Override
	public void onResume() {
		Logger.log("调用MineFragment的onResume");
		super.onResume();
		// Refreshing on every resume brings changes made on the account, settings or register
		// pages back into the header.
		refreshUserInfo();
	}
	
	/**
	 * Returns the first index whose threshold exp is below, else 9. Examples: 4999 gives 0, 5000
	 * gives 1, 1000000 gives 9.
	 */
	private int levelForExp(int exp) {
		for (int i = 0; i < 9; i++) {
			if (exp < levelThresholds[i])
				return i;
		}
		return 9;
	}
	
	private View.OnTouchListener touchListener = new MineTouchListener(this);
	
	/**
	 * On tablets only, the header height is set to 260dp converted to pixels, and one extra view
	 * in the layout is made visible.
	 */
	private void applyHeaderHeight() {
		if (ScreenUtil.isTablet(activity)) {
			// 平板上调整头部高度
			ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
			params.height = ScreenUtil.dip2px(activity, 260);
			headerLayout.setLayoutParams(params);
			getView().findViewById(2131296748).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	/**
	 * Starting at 0 makes the first call fall into the reset branch, because the gap since time 0
	 * is far above 1000 ms.
	 */
	long lastClickTime = 0;
	int clickCount = 0;
	
	/**
	 * 连续快速点击触发的彩蛋
	 */
	final void triggerEasterEgg() {
		// Calls less than 1000 ms apart increment clickCount, and a longer gap resets it to 0. The
		// toast check reads the count before the update. For a rapid run the count goes 0, 1, 2,
		// 3; the fifth call sees 3 and shows the toast, and the eighth call reaches 7 and opens
		// the dialog.
		if (clickCount == 3) {
			Toast.makeText(activity,
					"知米小班即将上线，大家一起来学习啊",
					Toast.LENGTH_SHORT).show();
		}
		
		if (System.currentTimeMillis() - lastClickTime < 1000) {
			clickCount++;
			lastClickTime = System.currentTimeMillis();
		} else {
			clickCount = 0;
			lastClickTime = System.currentTimeMillis();
		}
		// Resetting before showing the dialog makes the next easter egg need another full run of
		// rapid calls.
		if (clickCount >= 7) {
			clickCount = 0;
			View view = View.inflate(activity, R.layout.dialog_egg, null);
			CustomDialog dialog = new CustomDialog(activity, view,
					R.style.Dialog_Fullscreen, true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			DebugUtil.logEasterEgg(activity, "找到彩蛋啦");
		}
	}
	
}
