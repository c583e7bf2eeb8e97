/*
 * Screen shown after a check-in, displaying the stored check-in count, share buttons and the share
 * reward total. Clicking a share button maps its view id to a share way and hands it to
 * ShareHelper. The activity registers with ShareRewardManager, and onEarnZmd adds qualifying share
 * rewards to the stored total and refreshes the count. Setup also loads an ad when ads are
 * enabled, adds a small-class button, computes a score and may show a reward dialog. The
 * registration made in initData is undone in onDestroy.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.enums.AdStaticData;
import cn.edu.garmero.wordsnet_d.bean.enums.Enums;
import cn.edu.garmero.wordsnet_d.bean.enums.UserWealthEarnEnum;
import cn.edu.garmero.wordsnet_d.db.AppSettings;
import cn.edu.garmero.wordsnet_d.db.UserInfoDao;
import cn.edu.garmero.wordsnet_d.listener.AdLoadListener;
import cn.edu.garmero.wordsnet_d.listener.EarnZmdListener;
import cn.edu.garmero.wordsnet_d.manager.ShareRewardManager;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.MySmallClassActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassHomeActivity;
import cn.edu.garmero.wordsnet_d.ui.view.RiseNumTextView;
import cn.edu.garmero.wordsnet_d.util.ActivityUtil;
import cn.edu.garmero.wordsnet_d.util.Analytics;
import cn.edu.garmero.wordsnet_d.util.ImageViewUtil;
import cn.edu.garmero.wordsnet_d.util.RewardDialogUtil;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;
import cn.edu.garmero.wordsnet_d.util.ad.AdLoader;
import cn.edu.garmero.wordsnet_d.util.ad.AdUtil;
import cn.edu.garmero.wordsnet_d.util.share.ShareHelper;

import com.youdao.sdk.nativeads.YouDaoNative;

/**
 * 打卡完成Activity
 */

public class PunchOutCompleteActivity extends BaseActivity2 implements View.OnClickListener, EarnZmdListener{
	
	private RiseNumTextView timesView;
	private View shareQqView, shareWechatView, shareWeiboView, shareQzoneView, shareWechatZoneView;
	private TextView adTextView;
	private YouDaoNative adView;

	private LinearLayout shareLayout;
	private TextView		earnCountView;		// 分享奖励单词斗
	private TextView		rewardHintView;		// 奖励提示
	private ShareRewardManager rewardHelper;
	private int score;
	private int punchCount = 0;		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punch_out);
		initViews();
		initData();
	}
	@Override
	public void onResume(){
		super.onResume();
		// The current theme is applied again on each resume.
		ScreenUtil.applyTheme(mContext, ThemeUtil.getCurrentTheme());
	}
	
	private void initViews() {
		timesView		= (RiseNumTextView) findViewById(R.id.punch_out_times);
		shareLayout		= (LinearLayout) findViewById(R.id.punch_share_layout);
		adTextView 		= (TextView) findViewById(R.id.punch_ad_tv);
		shareQqView		= shareLayout.findViewById(R.id.share_qq);
		shareWechatView	= shareLayout.findViewById(R.id.share_wechat);
		shareWeiboView	= shareLayout.findViewById(R.id.share_weibo);
		shareQzoneView	= shareLayout.findViewById(R.id.share_qq_zone);
		shareWechatZoneView = shareLayout.findViewById(R.id.share_wechat_zone);
		earnCountView	= (TextView) shareLayout.findViewById(R.id.share_earn_zmd_count);
		rewardHintView	= (TextView) findViewById(R.id.punch_complete_reward_hint_tv);
	}
	private void initData() {
		// Read once at creation. It feeds both the count shown and computeScore.
		punchCount = UserInfoDao.getInstance(mContext).getPunchCount();
		
		timesView.setText("" + punchCount);
		ImageViewUtil.setClickListener(PunchOutCompleteActivity.this, 
				shareQqView, shareWechatView, shareWeiboView, shareQzoneView, shareWechatZoneView);
		ImageViewUtil.applyStyle(shareQqView, shareWechatView, shareWeiboView, shareQzoneView, 
				shareWechatZoneView, rewardHintView);
		rewardHintView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ActivityUtil.start(PunchOutCompleteActivity.this, PunchSlamActivity.class);
			}
		});

		// Registration is needed for onEarnZmd to be called and is undone in onDestroy.
		ShareRewardManager.register(this);		// 监听分享赚取单词斗的事件
		rewardHelper = ShareRewardManager.getInstance();
		// Fills the earn count view as soon as the screen opens.
		rewardHelper.showEarnCount(this, earnCountView);

		// The ad is loaded only when ads are enabled. Its label stays hidden until onAdLoaded.
		if(AdUtil.isAdEnabled()){		// 显示有道广告
			loadAd();
		}
		setupSmallClassButton();
		computeScore();
		// The dialog helper gets the "key_earn_zmd" extra, which defaults to false.
		RewardDialogUtil.show(this, getIntent().getBooleanExtra("key_earn_zmd", false));
	}
	private void computeScore(){		// 计算得分
		// Score = floor(100 * sqrt(count / 365)), using float division so counts below 365 do not
		// become 0. For example, 100 gives sqrt(0.274) ≈ 0.523, so the score is 52; 365 gives 100
		// before the cap.
		score = (int) Math.floor(100*Math.sqrt(punchCount/365f));
		// Capped so 365 or more check-ins score 99, never 100.
		score = score >= 100 ? 99 : score;		// 这里强制最高得分为99分
	}

	private void setupSmallClassButton(){
		// A class id of -1 means no class has been joined. The id is checked again on click, so
		// the target follows the current setting even if the label is stale.
		setRightButton(AppSettings.getSmallClassId() == -1 ? "小班首页" : "我的小班",
				new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						Analytics.logEvent(mContext, "打卡完成页-->我的小班");
						if(AppSettings.getSmallClassId() == -1){
							SmallClassHomeActivity.launch(mContext);
						}else{
							MySmallClassActivity.launch(mContext, AppSettings.getSmallClassId());
						}
					}
		});
	}
	public void loadAd(){
		// The label is made visible only after the ad has actually loaded.
		AdLoadListener adListener= new AdLoadListener(){
			@Override
			public void onAdLoaded(){
				adTextView.setVisibility(View.VISIBLE);
				AdUtil.setupAdLabel(adTextView);
			}
		};
		new AdLoader(this, adView, adTextView, findViewById(R.id.ad_layout), adListener,
				AdStaticData.AdPositionEnum.PUNCH).load();
	}
	@Override
	public void onClick(View v){		// 分享按钮点击事件
		Enums.ShareWay way;
		// Any id not listed falls back to WeChat sharing.
		switch (v.getId()) {
		case R.id.share_qq_zone:
			way = Enums.ShareWay.QZone;
			break;
		case R.id.share_qq:
			way = Enums.ShareWay.QQ;
			break;
		case R.id.share_wechat:
			way = Enums.ShareWay.wechat;
			break;
		case R.id.share_weibo:
			way = Enums.ShareWay.weibo;
			break;
		case R.id.share_wechat_zone:
			way = Enums.ShareWay.wechatTimeline;
			break;
		default:
			way = Enums.ShareWay.wechat;
			break;
		}
		new ShareHelper().share(this, way, Enums.ShareFrom.afterPunchOut);
	}
	
	@Override
	public void onDestroy(){
		// Errors during cleanup are caught so super.onDestroy always runs.
		try{
			if(adView != null){
				adView.destroy();
			}
			ShareRewardManager.unregister(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onEarnZmd(int itemPos, int zmdCount) {
		// Only WeChat moments, QQ zone and Weibo rewards count here; other earn types are ignored.
		if(itemPos == UserWealthEarnEnum.share_weixin_zone.type ||
				itemPos == UserWealthEarnEnum.share_qq_zone.type ||
				itemPos == UserWealthEarnEnum.share_weibo.type){
			// The running total is stored in AppSettings before the view is updated. For example,
			// a stored 10 plus a reward of 5 saves and shows 15.
			int newZmdCount = AppSettings.getShareEarnZmdCount() + zmdCount;
			AppSettings.setShareEarnZmdCount(newZmdCount);
			rewardHelper.updateEarnCount(this, earnCountView, newZmdCount);
		}
	}
}
