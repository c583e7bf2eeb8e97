/*
 * Runs the arena lobby. On every resume it checks the login flag, then requests the player's arena
 * profile for the field derived from the current word or phrase book. parseProfile turns the reply
 * into an ArenaUserProfiles, and showProfiles spreads it over the level, stars, score, rank, prize
 * boxes, HP/ATK slider, field image and season countdown. The profile sits in one shared field
 * that the click handlers, dialogs and slider listener read and change, so most actions need a
 * profile to have loaded first. Box opening, field change, HP/ATK balance and game start each send
 * a request through RequestBuilder, mostly behind a single loading dialog. Starting a game first
 * loads the inventory into LinkGameActivity's static tool arrays and only then launches
 * StartGameActivity.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.FieldListAdapter;
import cn.edu.garmero.wordsnet_d.bean.game.ArenaUserProfiles;
import cn.edu.garmero.wordsnet_d.bean.game.InventoryItemBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.game.LinkGameActivity;
import cn.edu.garmero.wordsnet_d.listener.OpenVipListener;
import cn.edu.garmero.wordsnet_d.url.UrlConstants;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RechargeActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.WebViewActivity;
import cn.edu.garmero.wordsnet_d.ui.view.PropView;
import cn.edu.garmero.wordsnet_d.util.AvatarLoader;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ImageViewHelper;
import cn.edu.garmero.wordsnet_d.util.StringUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.http.RequestBuilder;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.vip.event.VipEventBus;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ObjectUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * 竞技场：展示玩家等级、积分、排名和奖励宝箱
 */
public class ArenaActivity extends Activity implements View.OnClickListener{
	/**
	 * Display names indexed by arena level, so level n shows levelNames[n]; showProfiles clamps
	 * any level past the last index (10) down to 10 before reading this array.
	 */
	public static String[] levelNames = new String[] {"路人甲 ","跑龙套", "见习兵 ","雇佣兵 ","青铜剑士","白银剑士","黄金剑士","进阶骑士","圣殿骑士","圣骑士长","骑士领主"};
	
	private TextView countdownText,rankListText,gameRulesText,levelNameText,scoreText,rankingText,highestRankingText,promotionText,hpAtkText;
	private CheckBox bgmCheckBox;
	private TextView bgmText;
	private ImageView avatarView,startNormalView,startPromotionView,box1View,box2View,box3View,vipBadgeView,fieldView;
	private RelativeLayout avatarLayout;
	private LinearLayout starLayout,packageLayout;
	private SeekBar seekBar;
	private Context context;
	/**
	 * vipDialog is rebuilt by each showVipDialog call and dismissed from the purchase callbacks;
	 * loadingDialog holds the one loading overlay that showLoadingDialog replaces and
	 * dismissLoadingDialog hides.
	 */
	private Dialog vipDialog,loadingDialog;
	/**
	 * Last profile shown. showProfiles sets it, and clicks, dialogs and the slider listener read
	 * it, so it stays null until the first profile reply has been parsed.
	 */
	private ArenaUserProfiles profiles;
	/**
	 * Rank page address, rebuilt by buildRankUrl on each profile load and opened when the rank
	 * list text is tapped.
	 */
	private String rankUrl;
	/**
	 * Handle of the one-minute countdown timer; startCountdown replaces it and onDestroy cancels
	 * it.
	 */
	private Subscription timerSubscription;
	/**
	 * Absolute season end in epoch milliseconds, worked out once per profile so that each timer
	 * tick can recompute the remaining time.
	 */
	private long seasonEndTime;
	
	/**
	 * Box type codes sent as the type parameter of the open-box request: box1 sends 1, box3 sends
	 * 2 and box2 sends 3, and handleOpenBoxResponse maps the same codes back to those views.
	 */
	private final int optionOne = 1,optionTwo = 2,optionThree = 3;
	/**
	 * Unadjusted HP and ATK from the last profile; updateHpAtk sets them and the slider listener
	 * scales them by the slider offset.
	 */
	private int baseHp = 0,baseAtk = 0;
	
	/**
	 * The callback returns false for every message, so each message falls through to
	 * Handler.handleMessage, whose base version does nothing.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content has
		// been added throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_arena);
		context = this;
		// Views are looked up before setupViews, because it attaches listeners to them.
		findViews();
		setupViews();
	}
	/**
	 * 找控件id
	 */
	private void findViews(){
		countdownText = (TextView) findViewById(R.id.arena_countdown_tv);
		rankListText = (TextView) findViewById(R.id.arena_ranklist_tv);
		gameRulesText = (TextView) findViewById(R.id.arena_game_rules);
		avatarView = (ImageView) findViewById(R.id.arena_game_avatar);
		levelNameText = (TextView) findViewById(R.id.arena_level_name);
		starLayout = (LinearLayout) findViewById(R.id.arena_star_layout);
		promotionText = (TextView) findViewById(R.id.arena_promotion_tv);
		scoreText = (TextView) findViewById(R.id.arena_score);
		rankingText = (TextView) findViewById(R.id.arena_ranking);
		highestRankingText = (TextView) findViewById(R.id.arena_highest_ranking);
		box1View = (ImageView) findViewById(R.id.arena_box1);
		box2View = (ImageView) findViewById(R.id.arena_box2);
		box3View = (ImageView) findViewById(R.id.arena_box3);
		packageLayout = (LinearLayout) findViewById(R.id.arena_package);
		startNormalView = (ImageView) findViewById(R.id.arena_start_normal);
		startPromotionView = (ImageView) findViewById(R.id.arena_start_promotion);
		hpAtkText = (TextView) findViewById(R.id.arena_hp_atk_tv);
		seekBar = (SeekBar) findViewById(R.id.arena_seekbar);
		vipBadgeView = (ImageView) findViewById(R.id.arena_game_vip_badge);
		fieldView = (ImageView) findViewById(R.id.arena_field_view);
		avatarLayout = (RelativeLayout) findViewById(R.id.arena_avatar_layout);
		bgmCheckBox = (CheckBox) findViewById(R.id.bgm_cb);
		bgmText = (TextView) findViewById(R.id.bgm_text);
	}
	
	private void setupViews(){
		rankListText.setOnClickListener(this);
		gameRulesText.setOnClickListener(this);
		box1View.setOnClickListener(this);
		box2View.setOnClickListener(this);
		box3View.setOnClickListener(this);
		packageLayout.setOnClickListener(this);
		startNormalView.setOnClickListener(this);
		startPromotionView.setOnClickListener(this);
		fieldView.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		bgmText.setOnClickListener(this);
		// Every change of the checkbox, whether from tapping the box or tapping bgmText, stores
		// the choice and pushes it to LinkGameActivity so the game screen follows it.
		bgmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserPreferences.setArenaBgmOn(isChecked);
				LinkGameActivity.setPlayBgm(isChecked);
			}
		});
		ImageViewHelper.setPressScale(rankListText, 1.1f);
		ImageViewHelper.setPressScale(gameRulesText, 1.1f);
		ImageViewHelper.setPressScale(box1View, 1.2f);
		ImageViewHelper.setPressScale(box2View, 1.2f);
		ImageViewHelper.setPressScale(box3View, 1.2f);
		ImageViewHelper.setPressScale(packageLayout, 1.1f);
		ImageViewHelper.setPressScale(startNormalView, 1.05f);
		ImageViewHelper.setPressScale(startPromotionView, 1.05f);
		ImageViewHelper.setPressScale(fieldView, 1.05f);
		// 7dp is turned into pixels by DensityUtil and used as the slider's left and right
		// padding.
		int padding = DensityUtil.dpToPx(context, 7);
		seekBar.setPadding(padding, 0, padding, 0);
		initSeekBar();
		// Runs after the listener is registered, so when the stored value changes the box's state
		// the listener fires and also pushes the value to LinkGameActivity; CompoundButton does
		// not call it when the state stays the same.
		bgmCheckBox.setChecked(UserPreferences.isArenaBgmOn());
	}
	
	@Override
	public void onClick(View v) {
		if(v == rankListText){
			// rankUrl is null until the first profile reply has been shown.
			WebViewActivity.startWebView(this, rankUrl, "本季排行", false);
		}
		else if(v == gameRulesText){
			WebViewActivity.startWebView(this, "http://cdn-common-pic.vocab-app.example/html/beidanci/rules2.html", "游戏规则", false);
		}
		else if(v == box1View){
			//1:可以领取  0:已领取，等待刷新  -1：未达成
			Object o = box1View.getTag(R.id.arena_box1);
			// Only setBoxState sets this tag, so a box tapped before any profile has arrived has
			// no tag and the tap does nothing.
			if(o != null){
				int state = (Integer) o;
				if(state == 1)
					openBox(optionOne);
				else if(state == 0){
					ToastUtils.showToast("每日19:00刷新");
				}else{
					ToastUtils.showToast("升级到跑龙套以上才能领取");
				}
			}
		}
		else if(v == box2View){
			//1:可以领取  0:已领取，等待刷新  -1：未达成
			Object o = box2View.getTag(R.id.arena_box2);
			if(o != null){
				int state = (Integer) o;
				// The second box, the season prize, sends type code 3 in the request.
				if(state == 1)
					openBox(optionThree);
				else if(state == 0){
					ToastUtils.showToast("每周一00:00刷新");
				}else{
					ToastUtils.showToast("暂不符合领取条件");
				}
			}
		}
		else if(v == box3View){
			//1:可以领取  0:已领取，等待刷新(每天20:00)  -1：未达成
			Object o = box3View.getTag(R.id.arena_box3);
			if(o != null){
				int state = (Integer) o;
				// The third box, the VIP prize, sends type code 2 in the request.
				if(state == 1)
					openBox(optionTwo);
				else if(state == 0){
					ToastUtils.showToast("每日20:00刷新");
				}else{
					// A locked third box offers the VIP purchase dialog to non-VIP players; VIP
					// players who still can't claim it only get a notice.
					if(!profiles.isVip())
						showVipDialog();
					else
						ToastUtils.showToast("暂不符合领取条件");
				}
			}
		}
		else if(v == packageLayout){
			Intent intent = new Intent(this, InventoryActivity.class);
			startActivity(intent);
		}
		else if(v == startNormalView){
			// PEV is a static field on LinkGameActivity: 0 marks a normal match and 1 a promotion
			// match, and handleStartResponse turns it into the isLevelUp extra.
			LinkGameActivity.PEV = 0;
			requestStartGame();
		}
		else if(v == startPromotionView){
			// showProfiles stores a Boolean in this tag. With no tag yet, because no profile has
			// loaded, it defaults to false and the button stays locked.
			boolean isPromotion = ObjectUtils.defaultIfNull((Boolean)startPromotionView.getTag(R.id.arena_start_promotion), false);
			if(isPromotion){
				LinkGameActivity.PEV = 1;
				requestStartGame();
			}else{
				ToastUtils.showToast("现在还不能晋级PK哦~");
			}
		}
		else if(v == fieldView){
			showChangeFieldDialog();
		}
		else if(v == avatarView){
			if(!profiles.isVip())
				showVipDialog();
		}else if(v == bgmText){
			// Toggling the checkbox here runs its change listener, so tapping the label saves the
			// preference exactly as tapping the box does.
			if(bgmCheckBox.isChecked()){
				bgmCheckBox.setChecked(false);
			}else{
				bgmCheckBox.setChecked(true);
			}
		}
	}
	
	/**
	 * Fetches the player's inventory before a match. The reply's list is written into
	 * LinkGameActivity's tool arrays, and only after that is the start screen opened.
	 */
	private void requestStartGame() {
		// The loading dialog blocks other taps until the reply or the error listener dismisses it.
		showLoadingDialog();
		new RequestBuilder().url(UrlConstants.ARENA_INVENTORY)
							.param("t", UserPreferences.getUid())
							.listener(new Response.Listener<String>(){
								@Override
								public void onResponse(String response) {
									Logger.logInfo(response);
									dismissLoadingDialog();
									try {
										JSONObject jsonObject = new JSONObject(response);
										// A false success flag shows the network-error toast and
										// stays on this screen. A reply without list throws
										// JSONException, which ends the same way.
										if(jsonObject.getBoolean("success")){
											String list = jsonObject.getString("list");
											handleStartResponse(list);
										}else{
											showNetworkError();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										showNetworkError();
									}
								}
							})
							.errorListener(new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// A transport error only closes the dialog; no toast is shown
									// and no game starts.
									error.printStackTrace();
									dismissLoadingDialog();
								}
							})
							.send();
	}
	
	private void handleStartResponse(String result) {
		try {
			JSONArray jsonArray = new JSONArray(result);
			Gson gson = new Gson();
			// The string is first parsed by JSONArray, which throws unless it is a JSON array;
			// Gson then reads the re-serialised text into beans.
			List<InventoryItemBean> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<InventoryItemBean>>(){}.getType());
			for (InventoryItemBean itemBean : list) {
				// Item ids are shifted by 901 to get array indices, so id 901 fills slot 0 and id
				// 905 fills slot 4. An id outside the arrays' range throws into the catch below,
				// which shows the network error instead of starting.
				LinkGameActivity.tools[(int)(itemBean.getId() - 901)] = (int)itemBean.getAmount();
				LinkGameActivity.toolsPrice[(int)(itemBean.getId() - 901)] = (int)itemBean.getPrice();				
			}
			Intent intent = new Intent(this, StartGameActivity.class);
			// The profile travels to the start screen as an extra, including HpReal and AtkReal as
			// set by updateHpAtk or the slider; this overload of putExtra needs ArenaUserProfiles
			// to be Serializable or Parcelable.
			intent.putExtra("profiles", profiles);
			// isLevelUp is true only for a promotion match started from startPromotionView.
			intent.putExtra("isLevelUp", LinkGameActivity.PEV == 1);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showNetworkError();
		}
	}
	
	private void showNetworkError() {
		ToastUtils.showToast("网络不好,进入游戏失败,请稍后再试");
	}
	
	/**
	 * Runs on first start and on every return from another screen, so the profile, boxes and
	 * countdown reload after a game, an inventory visit or a recharge.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A logged-out user gets the login prompt, and no profile request is sent.
		if(!isLoggedIn()){
			showNotLoginDialog();
		}else{
			refreshArena();
		}
	}
	
	
	private boolean isLoggedIn() {
		return UserPreferences.isLogin();
	}
	
	/**
	 * 刷新竞技场
	 */
	private void refreshArena() {
		requestProfile();
	}
	
	/**
	 * Falls back from nickname to login id, and shows both the literal id guest and an empty name
	 * as Guest.
	 */
	private String getUserName() {
		String name = UserPreferences.getNickname();
		if(name == null) name = UserPreferences.getLoginId();
		if(name.equals("guest") || name.equals(""))
			name = "Guest";
		return name;
	}
	
	/**
	 * Builds the rank page address as a query string carrying the field, the avatar picture
	 * address (uid plus the suffix _h), the URL-encoded name, score, stars, rank, level, answer
	 * stats and match counts. The whole string then goes through StringUtils.encodeUrl.
	 */
	private void buildRankUrl(ArenaUserProfiles profiles) {
		rankUrl = "http://m.vocab-app.example/app/gameRank.html";
		rankUrl = rankUrl + "?field=" + profiles.getField();
		rankUrl = rankUrl + "&pic=" + "http://cdn-userlogo.vocab-app.example/" + UserPreferences.getUid() + "_h";
		rankUrl = rankUrl + "&name=" + StringUtils.urlEncode(getUserName());
		rankUrl = rankUrl + "&score=" + profiles.getScore();
		rankUrl = rankUrl + "&star=" + profiles.getStar();
		rankUrl = rankUrl + "&rank=" + profiles.getRank();
		rankUrl = rankUrl + "&level=" + profiles.getLevel();
		rankUrl = rankUrl + "&speed=" + profiles.getaModelSpeedPerSec();
		rankUrl = rankUrl + "&correct=" + profiles.getaModelCorrectCount();
		rankUrl = rankUrl + "&total=" + profiles.getaModelTotalCount();
		rankUrl = rankUrl + "&mwCount=" + profiles.getMatchCountWin();
		rankUrl = rankUrl + "&mtCount=" + profiles.getMatchCountTotal();
		rankUrl = StringUtils.encodeUrl(rankUrl);
	}
	
	/**
	 * Stores the profile and redraws every part of the lobby from it; parseProfile calls it for
	 * both a normal load and a field change.
	 */
	private void showProfiles(ArenaUserProfiles profiles) {
		this.profiles = profiles;
		// Clamps an overlarge level in the profile object itself, so later readers and the start
		// screen see the clamped value; for example, level 12 becomes 10, the last name.
		if(profiles.getLevel() >= levelNames.length){
			profiles.setLevel(levelNames.length-1);
		}
		levelNameText.setText("Lv" + profiles.getLevel() + ":" + levelNames[profiles.getLevel()]);
		scoreText.setText("赛季积分:" + profiles.getScore());
		if(profiles.getRank() < 0){//未上榜
			rankingText.setText("本季排名:未上榜");
		}else{
			rankingText.setText("本季排名:" + profiles.getRank());
		}
		if(profiles.getHighestRank() < 0){//未上榜
			highestRankingText.setText("历史最高排名:未上榜");
		}else{
			highestRankingText.setText("历史最高排名:" + profiles.getHighestRank());
		}
		
		buildRankUrl(profiles);
		// Must run after this.profiles is set, because updateHpAtk writes the adjusted values into
		// the stored profile.
		updateHpAtk(profiles.getHp(), profiles.getAtk(), profiles.getHpAtkPivot());
		showStars(profiles.getStar());
		//第三颗星亮了之后才可以晋级赛
		if(profiles.getStar() >= 3){
			promotionText.setVisibility(View.VISIBLE);
			startPromotionView.setImageDrawable(getResources().getDrawable(R.drawable.game_btn_start_promotion));
			// This Boolean tag is what onClick checks to decide whether a promotion match may
			// start.
			startPromotionView.setTag(R.id.arena_start_promotion, true);
		}else{
			promotionText.setVisibility(View.GONE);
			startPromotionView.setImageDrawable(getResources().getDrawable(R.drawable.game_btn_start_promotion_locked));
			startPromotionView.setTag(R.id.arena_start_promotion, false);
		}
		
		updateVipState(profiles.isVip());
		bindPrizeBoxes(profiles);//绑定3个奖励宝箱状态、是否可以领取
		loadFieldImage(profiles.getField());
		// Must be set before startCountdown, whose first tick runs at once and reads this value;
		// time left is treated as milliseconds, matching the countdown arithmetic.
		seasonEndTime = System.currentTimeMillis() + profiles.getSeason_time_left();
		startCountdown();
	}
	
	//每分钟刷新一次
	private void startCountdown() {
		// showProfiles runs on every resume, refresh and field change. Cancelling the old timer
		// first keeps a single countdown running. A profile that arrives after onDestroy starts none,
		// as nothing would stop it.
		if(isDestroyed()) return;
		if(timerSubscription != null && !timerSubscription.isUnsubscribed())
			timerSubscription.unsubscribe();
		// Schedules on a main-thread worker with zero initial delay, so the text fills in at once
		// and then refreshes every minute, and setText always runs on the UI thread.
		timerSubscription = AndroidSchedulers.mainThread().createWorker().schedulePeriodically(new Action0() {
			@Override
			public void call() {
				long time= seasonEndTime - System.currentTimeMillis();
				// Example: 185,700,000 ms left gives day 2 (172,800,000 ms). The 12,900,000 ms
				// remainder gives hour 3, and the last 2,100,000 ms give minute 35, shown as
				// 2天3时35分. The 1000L factors keep the day and hour products in long arithmetic.
				int day = (int) (time/(1000 * 60 * 60 *24));
				int hour = (int) ((time - day * 1000L * 60 * 60 *24)/(1000 * 60 * 60));
				int minute = (int) ((time - day * 1000L * 60 * 60 *24 - hour * 1000L * 60 * 60)/(1000 * 60));
				countdownText.setText("距本赛季结束:"+day +"天"+hour + "时"+minute + "分");
			}
		}, 0, 1, TimeUnit.MINUTES);
	}
	
	/**
	 * Loads the avatar with 10dp rounded corners and falls back to the default image for an empty
	 * or failed address. It then swaps the badge and frame drawables by VIP status.
	 */
	private void updateVipState(boolean isVip) {
		String url = AvatarLoader.getAvatarUrl();
		if(url != null){
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
																.showImageForEmptyUri(R.drawable.avatar_default)
																.showImageOnFail(R.drawable.avatar_default)
																.imageScaleType(ImageScaleType.EXACTLY)
																.displayer(new RoundedBitmapDisplayer(DensityUtil.dpToPx(context, 10)))
																.build();
			imageLoader.displayImage(url, avatarView, options);
		}else{
			//没有头像地址时显示默认头像
			avatarView.setImageResource(R.drawable.avatar_default);
		}
		
		if(isVip){
			vipBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.game_badge));
			avatarLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.game_avatar_frame));
		}else{
			vipBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.game_badge_unable));
			avatarLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.game_avatar_normal));
		}
	}
	
	/**
	 * The daily prize goes to box1, the season prize to box2 and the VIP prize to box3, matching
	 * the refresh messages in onClick.
	 */
	private void bindPrizeBoxes(ArenaUserProfiles profiles) {
		setBoxState(profiles.getPrizeDaily(), box1View, R.id.arena_box1);
		setBoxState(profiles.getPrizeSeason(), box2View, R.id.arena_box2);
		setBoxState(profiles.getPrizeVip(), box3View, R.id.arena_box3);
	}
	
	/**
	 * Sets both the image and the state tag that onClick reads. A value other than -1, 0 or 1
	 * changes neither, so the box keeps its previous image and tag.
	 */
	private void setBoxState(int price, ImageView imageView, int tagId){
		//1:可以领取  0:已领取，等待刷新  -1：不可领取
		if(price == -1){
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.game_box_unable));
			imageView.setTag(tagId, -1);
		}
		else if(price == 0){
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.game_box1_open));
			imageView.setTag(tagId, 0);
		}
		else if(price == 1){
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.game_box1_closed));
			imageView.setTag(tagId, 1);
		}
	}
	
	/**
	 * The server's pivot gives progress = pivot − 50 and offset = pivot − 100, so pivot 100 keeps
	 * the base values. Example: base HP 1000 and ATK 200 with pivot 120 give progress 70 and
	 * offset 20, so HP is 1000 × 0.8 = 800 and ATK is 200 × 1.2 = 240.
	 */
	private void updateHpAtk(int hp, int atk, int pivot) {
		baseHp = hp;
		baseAtk = atk;
		// setProgress fires onProgressChanged when the value changes; baseHp and baseAtk are
		// already set just above, so the text it writes uses the new base values before the final
		// setText overwrites it.
		seekBar.setProgress(pivot - 50);
		int offset = pivot - 100;
		// The int cast truncates, while onProgressChanged formats with %.0f, which rounds, so the
		// two texts can differ by one.
		int realHP = (int) (baseHp * (1 - (float)offset * 0.01f));
		int realATK = (int) (baseAtk*((float)offset * 0.01f + 1));
		profiles.setHpReal(realHP);
		profiles.setAtkReal(realATK);
		hpAtkText.setText("HP "+realHP+"  ATK "+realATK);
	}
	
	/**
	 * Picks drawable game_field<n> by name and pads it down so its vertical centre sits 30dp from
	 * the top. For example, with 30dp = 60px, an 80px image gets top padding 60 − 40 = 20, while a
	 * 140px image gives −10, clamped to 0.
	 */
	private void loadFieldImage(int field){
		// When no such drawable exists the id is 0, and getDrawable throws
		// Resources.NotFoundException, which parseProfile catches by leaving the arena.
		int resId = getResources().getIdentifier("game_field"+field, "drawable", context.getPackageName());
		Drawable d = getResources().getDrawable(resId);
		int top = (int) (DensityUtil.dpToPx(context, 30) - d.getIntrinsicHeight()/2f);
		fieldView.setPadding(0, top < 0 ? 0 : top, 0, 0);
		fieldView.setImageDrawable(d);
	}
	
	/**
	 * Asks for the profile of the field derived from the current books. A transport error finishes
	 * the activity, and any reply goes to parseProfile, which also closes the loading dialog.
	 */
	private void requestProfile() {
		showLoadingDialog();
		new RequestBuilder().url(UrlConstants.ARENA_PROFILE)
							.param("t", getPlayerId())
							.param("field", getFieldIndex() + "")
							.errorListener(new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									error.printStackTrace();
									exitOnLoadError();
								}
							})
							.listener(new Response.Listener<String>(){
								@Override
								public void onResponse(String response) {
									parseProfile(response);
								}
							})
							.send();
	}
	
	/**
	 * Closes the screen after a toast; used for every failed profile load or parse, including a
	 * bad reply to a field change.
	 */
	private void exitOnLoadError() {
		ToastUtils.showToast("网络不好,进入竞技场失败,请稍后再试");
		this.finish();
	}
	
	/**
	 * Builds a fresh ArenaUserProfiles from the reply. Account-level values (VIP flag and price,
	 * season time left, entry need and the three prize states) sit at the top level, and player
	 * values sit under data. Any missing key or wrong type throws and ends in exitOnLoadError.
	 */
	private void parseProfile(String response) {
		// The loading dialog closes first, so it is hidden whether parsing succeeds or fails.
		dismissLoadingDialog();
		Logger.logDebug(">>>>>>>> response = "+response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.getBoolean("success")){
				JSONObject json = jsonObject.getJSONObject("data");
				ArenaUserProfiles profiles = new ArenaUserProfiles();
				profiles.setVip(jsonObject.getBoolean("vip"));
				profiles.setVip_price(jsonObject.getLong("vip_price"));
				profiles.setSeason_time_left(jsonObject.getLong("season_time_left"));
				profiles.setEnroll_need(jsonObject.getInt("enroll_need"));
				// The reply keys spelled price_* feed the prize setters; their values are the
				// -1/0/1 box states read by setBoxState.
				profiles.setPrizeDaily(jsonObject.getInt("price_daily"));
				profiles.setPrizeVip(jsonObject.getInt("price_vip"));
				profiles.setPrizeSeason(jsonObject.getInt("price_season"));
				profiles.setField(json.getInt("field"));
				profiles.setId(json.getInt("id"));
				profiles.setLevel(json.getInt("level"));
				profiles.setScore(json.getLong("score"));
				profiles.setRank(json.getInt("rank"));
				profiles.setHighestRank(json.getInt("highestRank"));
				profiles.setHpAtkPivot(json.getInt("hpAtkPivot"));
				profiles.setStar(json.getInt("star"));
				profiles.setaModelCorrectCount(json.getInt("aModelCorrectCount"));
				profiles.setaModelTotalCount(json.getInt("aModelTotalCount"));
				profiles.setaModelSpeedPerSec(json.getDouble("aModelSpeedPerSec"));
				
				// 以下字段可能为 "null"，先进行string类型判断，然后再进行int转换
				String matchCountTotal = json.getString("matchCountTotal");
				// Only the text null falls back to 0. A missing key makes getString throw and
				// non-numeric text makes parseInt throw, and both end in exitOnLoadError.
				if(matchCountTotal != null && !matchCountTotal.equals("null")) {
					profiles.setMatchCountTotal(Integer.parseInt(matchCountTotal));
				} else {
					profiles.setMatchCountTotal(0);
				}
				String matchCountWin = json.getString("matchCountWin");
				if(matchCountWin != null && !matchCountWin.equals("null")) {
					profiles.setMatchCountWin(Integer.parseInt(matchCountWin));
				} else {
					profiles.setMatchCountWin(0);
				}
				
				// HP and ATK follow the same rule, so a null value gives base 0, and the slider
				// then shows HP 0 ATK 0 at any position.
				String hp = json.getString("hp");
				if(hp != null && !hp.equals("null")) {
					profiles.setHp(Integer.parseInt(hp));
				} else {
					profiles.setHp(0);
				}
				
				String atk = json.getString("atk");
				if(atk != null && !atk.equals("null")) {
					profiles.setAtk(Integer.parseInt(atk));
				} else {
					profiles.setAtk(0);
				}
				
				// Only a fully parsed profile is shown, so a failed parse leaves the previous
				// profile in place until the screen closes.
				showProfiles(profiles);
			}else{
				exitOnLoadError();
			}
		} catch (Exception e) {
			e.printStackTrace();
			exitOnLoadError();
		}
	}
	
	/**
	 * Maps the current book index to a field number from 1 to 5 by searching five resource arrays,
	 * defaulting to 3. Arrays.binarySearch needs each array sorted in ascending order; on an
	 * unsorted array it may miss an entry that is present.
	 */
	private int getFieldIndex() {
		int field = 3;
		int[] chuZhong = getResources().getIntArray(R.array.book_classify_game_chu_zhong);
		int[] gaoZhong = getResources().getIntArray(R.array.book_classify_game_gao_zhong);
		int[] cet4 = getResources().getIntArray(R.array.book_classify_game_cet4);
		int[] cet6 = getResources().getIntArray(R.array.book_classify_game_cet6);
		int[] kaoyan = getResources().getIntArray(R.array.book_classify_game_chuguo_kaoyan);
		int cindex = UserPreferences.getWordBookIndex();
		int bindex = UserPreferences.getPhraseBookIndex();
		//按词书所属类别确定赛场，都查不到时默认CET4场；binarySearch 查不到时返回小于0
		if(UserPreferences.isLearningPhraseBook()){
			if(Arrays.binarySearch(chuZhong, bindex) >= 0)
				field = 1;//初中场
			else if(Arrays.binarySearch(gaoZhong, bindex) >= 0)
				field = 2;//高中场
			else if(Arrays.binarySearch(cet4, bindex) >= 0)
				field = 3;//CET4场
			else if(Arrays.binarySearch(cet6, bindex) >= 0)
				field = 4;//CET6场
			else if(Arrays.binarySearch(kaoyan, bindex) >= 0)
				field = 5;//考研场
		}
		// The word book check runs last, so when both flags are set a word book match overrides
		// the phrase book match; for example, a phrase book in the gaoZhong array and a word book
		// in the cet6 array give field 4.
		if(UserPreferences.isLearningWordBook()){
			if(Arrays.binarySearch(chuZhong, cindex) >= 0)
				field = 1;//初中场
			else if(Arrays.binarySearch(gaoZhong, cindex) >= 0)
				field = 2;//高中场
			else if(Arrays.binarySearch(cet4, cindex) >= 0)
				field = 3;//CET4场
			else if(Arrays.binarySearch(cet6, cindex) >= 0)
				field = 4;//CET6场
			else if(Arrays.binarySearch(kaoyan, cindex) >= 0)
				field = 5;//考研场
		}
		return field;
	}
	
	// Not getUserId: Context has a hidden getUserId() of its own.
	private String getPlayerId(){
		return UserPreferences.getUid();
	}
	
	/**
	 * Slider progress p maps to offset p − 50 and to server pivot p + 50, the inverse of
	 * updateHpAtk's progress = pivot − 50.
	 */
	private void initSeekBar(){
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Example: releasing at progress 30 gives offset −20, so HP is scaled by 1.2 and
				// ATK by 0.8, and pivot 80 is sent.
				final int offset = seekBar.getProgress() - 50;
				int realHP = (int) (baseHp * (1 - (float)offset * 0.01f));
				int realATK = (int) (baseAtk*((float)offset * 0.01f + 1));
				// Stores the adjusted values in the profile so the start screen receives them; a
				// profile must already be loaded.
				profiles.setHpReal(realHP);
				profiles.setAtkReal(realATK);
				//发送数据给服务器
				new RequestBuilder().url(UrlConstants.ARENA_HP_ATK_PIVOT)
									.param("t", UserPreferences.getUid())
									.param("pivot", (seekBar.getProgress() + 50)+"")
									.errorListener(new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											error.printStackTrace();
										}
									})
									.listener(new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											Logger.logDebug("hp atk banlace response = "+response);
										}
									})
									.send();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs on every drag step and on setProgress from updateHpAtk; %.0f rounds, so
				// base HP 1000 at progress 45 shows HP 1050.
				int offset = progress - 50;
				hpAtkText.setText(
						"HP "+ String.format("%.0f", (baseHp * (1 - (float)offset * 0.01f)))+
						"  ATK "+String.format("%.0f", (baseAtk*((float)offset * 0.01f + 1))));
			}
		});
	}
	
	/**
	 * Rebuilds exactly three star images, lit for each position up to count; for example, count 2
	 * gives lit, lit, unlit. A count outside 0 to 3 leaves the previous stars untouched.
	 */
	private void showStars(int count) {
		if(count >= 0 && count <= 3){
			starLayout.removeAllViews();
			for(int i=1; i<=3; i++){
				if(count >= i)
					starLayout.addView(createStarView());
				else
					starLayout.addView(createUnstarView());
			}
		}
	}
	
	private ImageView createUnstarView(){
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.game_level_unstar));
		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = DensityUtil.dpToPx(context, 5);
		params.setMargins(margin, 0, margin, 0);
		return imageView;
	}
	
	private ImageView createStarView(){
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.game_level_star));
		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = DensityUtil.dpToPx(context, 5);
		params.setMargins(margin, 0, margin, 0);
		return imageView;
	}
	
	/**
	 * Sends the box type code. A transport error toasts and closes the dialog, and any reply goes
	 * to handleOpenBoxResponse.
	 */
	private void openBox(int type){
		showLoadingDialog();
		new RequestBuilder().url(UrlConstants.ARENA_OPEN_BOX)
							.param("t", UserPreferences.getUid())
							.param("type", type+"")
							.errorListener(new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									error.printStackTrace();
									showOpenBoxError();
								}
							})
							.listener(new Response.Listener<String>(){
								@Override
								public void onResponse(String response) {
									handleOpenBoxResponse(response, type);
								}
							})
							.send();
	}
	private void handleOpenBoxResponse(String response, int type){
		dismissLoadingDialog();
		// The box is drawn as opened before the reply is checked, so even a failure reply leaves
		// it open until the next profile load rebuilds the box states.
		switch (type) {
		case 1:
			setBoxState(0, box1View, R.id.arena_box1);
			break;
		case 2:
			setBoxState(0, box3View, R.id.arena_box3);
			break;
		case 3:
			setBoxState(0, box2View, R.id.arena_box2);
			break;
		}
		
		Logger.logDebug("open box response = "+response);
		try {
			JSONObject json = new JSONObject(response);
			if(json.getBoolean("success")){
				// data_weapon is a comma-separated list of counts for the five props and data_zmd
				// is the bean count; if either key is missing, the JSON catch shows the open-box
				// error.
				List<PropView> list = buildRewardList(json.getString("data_weapon"), json.getInt("data_zmd"));
				showRewardDialog(list);
			}else{
				showOpenBoxError();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showOpenBoxError();
		}
	}
	
	/**
	 * Turns a bean count and a comma-separated list of five prop counts into PropViews, skipping
	 * every count of zero or less. Text shorter than 5 characters adds no props, and String.split
	 * drops the trailing empty entry, so 3,5,3,3,5, yields five numbers. For example, zmd 0 with
	 * 2,0,1,0,3 yields views for PROP1, PROP3 and PROP5.
	 */
	private List<PropView> buildRewardList(String xx, int zmd) {
		List<PropView> list = new ArrayList<PropView>();
		if(zmd > 0){
			PropView propView = new PropView(context);
			propView.setProp(PropView.PropType.ZHIMI_BEAN, zmd);
			list.add(propView);
		}
		
		String[] numbers = xx.split(",");
		if(xx.length() >= 5){
			PropView propView1 = createPropView(Integer.parseInt(numbers[0].trim()), PropView.PropType.PROP1); if(propView1 != null) list.add(propView1);
			PropView propView2 = createPropView(Integer.parseInt(numbers[1].trim()), PropView.PropType.PROP2); if(propView2 != null) list.add(propView2);
			PropView propView3 = createPropView(Integer.parseInt(numbers[2].trim()), PropView.PropType.PROP3); if(propView3 != null) list.add(propView3);
			PropView propView4 = createPropView(Integer.parseInt(numbers[3].trim()), PropView.PropType.PROP4); if(propView4 != null) list.add(propView4);
			PropView propView5 = createPropView(Integer.parseInt(numbers[4].trim()), PropView.PropType.PROP5); if(propView5 != null) list.add(propView5);
		}
		return list;
	}
	
	/**
	 * Returns null for a count of zero or less; callers add only non-null views.
	 */
	private PropView createPropView(int number, PropView.PropType type) {
		PropView propView = null;
		if(number > 0){
			propView = new PropView(context);
			propView.setProp(type, number);
		}
		return propView;
	}
	
	/**
	 * Shows the reward views in a new dialog, where close and OK share one listener that only
	 * dismisses it.
	 */
	private void showRewardDialog(List<PropView> list) {
		View rootView = View.inflate(context, R.layout.view_game_openbox, null);
		final Dialog dialog = new Dialog(context, R.style.mydialog);
		ImageView closeBtn = (ImageView) rootView.findViewById(R.id.game_openbox_close_btn);
		LinearLayout propLayout = (LinearLayout) rootView.findViewById(R.id.game_box_prop_layout);
		TextView okBtn = (TextView) rootView.findViewById(R.id.game_openbox_ok_btn);
		propLayout.removeAllViews();
		for (PropView v : list) {
			propLayout.addView(v);
		}
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		closeBtn.setOnClickListener(clickListener);
		okBtn.setOnClickListener(clickListener);
		ImageViewHelper.setPressScale(closeBtn, 1.2f);
		ImageViewHelper.setPressScale(okBtn, 1.2f);
		dialog.setContentView(rootView);
		dialog.show();
	}
	
	/**
	 * 显示切换赛场面板
	 */
	private void showChangeFieldDialog(){
		View rootView = View.inflate(context, R.layout.view_game_change_field, null);
		final Dialog dialog = new Dialog(context, R.style.mydialog);
		ImageView closeBtn = (ImageView) rootView.findViewById(R.id.game_change_field_close_btn);
		List<String> fieldNamesList = new ArrayList<String >();
		fieldNamesList.add("初中场");
		String[] fieldNames = new String[]{"初中场","高中场","CET4场","CET6场","出国考研场"};
		ListView listView = (ListView) rootView.findViewById(R.id.game_change_field_list);
		// The adapter takes a zero-based selection, field − 1, and clicks convert back with
		// position + 1, so list row 0 is field 1 and row 4 is field 5.
		FieldListAdapter adapter = new FieldListAdapter(context, fieldNames, profiles.getField()-1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				// confirmChangeField ignores the current field, so choosing it only closes this
				// dialog.
				confirmChangeField(position + 1);
				dialog.dismiss();
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ImageViewHelper.setPressScale(closeBtn, 1.2f);
		dialog.setContentView(rootView);
		dialog.show();
	}
	
	/**
	 * 显示确认切换赛场对话框
	 */
	private void confirmChangeField(final int index){
		// Picking the field already being played does nothing; only a different field gets the
		// warning that level, score and rank will be cleared.
		if(index != profiles.getField()){
			View rootView = View.inflate(context, R.layout.view_game_change_field_confirm, null);
			final Dialog dialog = new Dialog(context, R.style.mydialog);
			ImageView closeBtn = (ImageView) rootView.findViewById(R.id.game_change_field_confirm_close_btn);
			TextView cancelBtn = (TextView) rootView.findViewById(R.id.game_change_field_confirm_cancel_btn);
			TextView okBtn = (TextView) rootView.findViewById(R.id.game_change_field_confirm_ok_btn);
			TextView msgView = (TextView) rootView.findViewById(R.id.game_change_field_confirm_content);
			msgView.setText(Html.fromHtml("<font color=\"#967960\">切换竞技场将会清空当前赛场的所有</font><font color=\"#93482e\">等级、积分和排名</font><font color=\"#967960\">，是否确认离开？</font>"));
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
			closeBtn.setOnClickListener(clickListener);
			cancelBtn.setOnClickListener(clickListener);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The confirm dialog is dismissed first so it is off screen while changeField
					// shows the loading dialog.
					changeField(index);
				}
			});
			ImageViewHelper.setPressScale(closeBtn, 1.2f);
			dialog.setContentView(rootView);
			dialog.show();
		}
	}
	
	/**
	 * 切换赛场
	 */
	private void changeField(final int field) {
		showLoadingDialog();
		new RequestBuilder().url(UrlConstants.ARENA_CHANGE_FIELD)
							.param("t", getPlayerId())
							.param("field", field + "")
							.errorListener(new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									error.printStackTrace();
									showChangeFieldError();
								}
							})
							.listener(new Response.Listener<String>(){
								@Override
								public void onResponse(String response) {
									Logger.logDebug(">>>>> change field response = "+response);
									try {
										JSONObject jsonObject = new JSONObject(response);
										// parseProfile reparses the same reply, so a change reply
										// must carry the full profile layout; if it does not,
										// parseProfile's failure path closes the whole screen
										// rather than showing the change error.
										if(jsonObject.getBoolean("success")){
											parseProfile(response);
										}else{
											showChangeFieldError();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										showChangeFieldError();
									}
								}
							})
							.send();
	}
	
	/**
	 * Both error helpers close the loading dialog themselves, because their callers reach them
	 * without having done so.
	 */
	private void showChangeFieldError() {
		dismissLoadingDialog();
		ToastUtils.showToast("切换竞技场失败,请稍后重试...");
	}
	
	private void showOpenBoxError() {
		dismissLoadingDialog();
		ToastUtils.showToast("打开宝箱失败,请稍后重试...");
	}
	
	private void showNotLoginDialog() {
		View rootView = View.inflate(context, R.layout.view_game_not_login, null);
		final Dialog dialog = new Dialog(context, R.style.mydialog);
		ImageView closeBtn = (ImageView) rootView.findViewById(R.id.game_not_login_close_btn);
		TextView okBtn = (TextView) rootView.findViewById(R.id.game_not_login_ok_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.start(context);
				dialog.dismiss();
			}
		});
		// Every way of closing this dialog, including after starting the login screen, finishes
		// the arena, so the user returns to the previous screen rather than to an arena with no
		// profile.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		ImageViewHelper.setPressScale(closeBtn, 1.2f);
		ImageViewHelper.setPressScale(okBtn, 1.2f);
		dialog.setContentView(rootView);
		dialog.show();
	}

	/**
	 * Replaces any current loading dialog with a new one showing an animated image; the animation
	 * stops on dismiss and starts only after show.
	 */
	private void showLoadingDialog() {
		dismissLoadingDialog();
		if(loadingDialog != null)
			loadingDialog = null;
		View rootView = View.inflate(context, R.layout.view_game_loading, null);
		ImageView gifView = (ImageView) rootView.findViewById(R.id.game_loading_img);
		// The layout's image must be an AnimationDrawable, or this cast throws.
		final AnimationDrawable aDrawable = (AnimationDrawable) gifView.getDrawable();
		loadingDialog = new Dialog(context, R.style.mydialog);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back while loading leaves the arena. Returning true for every key stops all
				// other keys from reaching the dialog.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					loadingDialog.dismiss();
					ArenaActivity.this.finish();
				}
				return true;
			}
		});
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				aDrawable.stop();
			}
		});
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(rootView);
		loadingDialog.show();
		aDrawable.start();
	}
	

	/**
	 * Does nothing when no dialog exists or it is already hidden, so callers can call it
	 * unconditionally.
	 */
	private void dismissLoadingDialog() {
		if(loadingDialog!= null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
	
	/**
	 * 购买VIP的方法
	 */
	private void purchaseVip() {
		// Only a bean balance strictly above the VIP price buys directly; an equal or lower
		// balance opens the recharge screen instead.
		if ((WordDao.getInstance().getWealthZmd() > profiles.getVip_price())) {
			// 开通知米豆支付vip
			showLoadingDialog();
			// The listener is registered before openVip is called. It removes itself on the first
			// success or error whose open type is GAME, while onBadNetwork removes it whatever the
			// type.
			VipEventBus.addListener(new OpenVipListener() {
				
				@Override
				public void onOpenVipSuccess(VipEventBus.OpenType openType) {
					Logger.logTrace("openVipSuccess()");
					if (openType == VipEventBus.OpenType.GAME) {
						VipEventBus.removeListener(this);
						// Marks the local profile as VIP and swaps the badge; the avatar frame and
						// boxes keep their old state until the next profile load.
						profiles.setVip(true);
						vipBadgeView.setImageResource(R.drawable.game_badge);
						dismissLoadingDialog();
						vipDialog.dismiss();
					}
				}
				
				@Override
				public void onOpenVipError(VipEventBus.OpenType openType) {
					Logger.logTrace("openVipError()");
					if (openType == VipEventBus.OpenType.GAME) {
						VipEventBus.removeListener(this);
						dismissLoadingDialog();
						vipDialog.dismiss();
						ToastUtils.showShortToast(context, "购买失败，请稍后再试");
					}
				}
				
				@Override
				public void onBadNetwork() {
					Logger.logTrace("openVipBadNetwork()");
					VipEventBus.removeListener(this);
					dismissLoadingDialog();
					vipDialog.dismiss();
					ToastUtils.showShortToast(context, "网络连接失败，请稍后再试");
				}
			});
			VipManager.getInstance().openVip();
			
		} else {
			Intent intent = new Intent(this, RechargeActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 显示是否购买vip的Dialog
	 */
	private void showVipDialog() {
		View rootView = View.inflate(context, R.layout.view_game_vip, null);
		// Kept in a field so the purchase callbacks can dismiss it.
		vipDialog = new Dialog(context, R.style.mydialog);
		ImageView closeBtn = (ImageView) rootView.findViewById(R.id.game_vip_close_btn);
		TextView okBtn = (TextView) rootView.findViewById(R.id.game_vip_ok_btn);
		TextView priceTextView = (TextView) rootView.findViewById(R.id.game_vip_price_tv);
		LinearLayout propLayout = (LinearLayout) rootView.findViewById(R.id.game_vip_prop_layout);
		priceTextView.setText((profiles.getVip_price() + "知米豆/31天"));
		propLayout.removeAllViews();
		// A fixed count list goes through buildRewardList, the same path as real box rewards, to
		// preview five props in the dialog.
		List<PropView> list = buildRewardList("3,5,3,3,5,", 0);
		for (PropView v : list) {
			propLayout.addView(v);
		}
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vipDialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				purchaseVip();
			}
		});
		ImageViewHelper.setPressScale(closeBtn, 1.2f);
		ImageViewHelper.setPressScale(okBtn, 1.2f);
		vipDialog.setContentView(rootView);
		vipDialog.show();
	}
	
	/**
	 * Hides the loading dialog and cancels the countdown so its worker stops updating a destroyed
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoadingDialog();
		if(timerSubscription != null && !timerSubscription.isUnsubscribed()){
			timerSubscription.unsubscribe();
		}
	}
}
