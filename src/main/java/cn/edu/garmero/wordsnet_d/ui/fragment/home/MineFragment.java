/*
 * Builds the "Mine" account screen: a header with avatar, name, student number, level and bean
 * counts, and a menu list below it whose rows open other screens. onActivityCreated looks up the
 * views, wires header clicks and builds the menu once; onResume and setUserVisibleHint later
 * repaint the header from AppSettings and LoginManager. Menu rows live in the items list, which
 * both the adapter's getView and the list's click handler index by position, so the list order is
 * the display order. The praise row's subtitle and action, and the feedback row's red mark, are
 * changed in place by refreshPraiseItem, which then makes the adapter redraw. A background thread
 * fetches the latest zmd count and overwrites the header value when the server reply reports
 * success.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.r1.MenuAdapter;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.GivePraiseBean;
import cn.edu.garmero.wordsnet_d.bean.MenuItem;
import cn.edu.garmero.wordsnet_d.config.glide.GlideApp;
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequest;
import cn.edu.garmero.wordsnet_d.h.AppSettings;
import cn.edu.garmero.wordsnet_d.h.g.WordRepository;
import cn.edu.garmero.wordsnet_d.m.ApiClient;
import cn.edu.garmero.wordsnet_d.m.LoginManager;
import cn.edu.garmero.wordsnet_d.o.ChannelUtil;
import cn.edu.garmero.wordsnet_d.o.AppStoreUtil;
import cn.edu.garmero.wordsnet_d.o.AvatarLoader;
import cn.edu.garmero.wordsnet_d.o.DensityUtil;
import cn.edu.garmero.wordsnet_d.o.EventTracker;
import cn.edu.garmero.wordsnet_d.o.ExamViewBinder;
import cn.edu.garmero.wordsnet_d.o.IntentUtil;
import cn.edu.garmero.wordsnet_d.o.Logger;
import cn.edu.garmero.wordsnet_d.o.NetworkChecker;
import cn.edu.garmero.wordsnet_d.o.TextSizeAdjuster;
import cn.edu.garmero.wordsnet_d.o.ToastUtil;
import cn.edu.garmero.wordsnet_d.o.p3.ApiObserver;
import cn.edu.garmero.wordsnet_d.o.p3.LifecycleBinder;
import cn.edu.garmero.wordsnet_d.ui.activity.ConsumeRecordActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.CustomWordsBookActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ExchangeActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.GivePraiseActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.InviteFriendsActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.PersonalAccountActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RechargeActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ShowRegularActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.StudyExtandActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.TelActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ZmdActivity;
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseFragment;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.google.common.base.Strings;
import com.idlefish.flutterboost.containers.NewBoostFlutterActivity;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Menu rows in display order; a row with a null title is drawn as a grey spacer and has no
     * click action.
     */
    private List<MenuItem> items;
    /**
     * Ten rank names indexed by the level from getLevel, so index 0 is used below 5000 points and
     * index 9 at 1000000 or more.
     */
    public static final String[] levelTitles = new String[] {
            "布衣",
            "童生",
            "秀才",
            "举人",
            "进士",
            "探花",
            "榜眼",
            "状元",
            "学士",
            "翰林"
    };
    /**
     * Nine ascending point thresholds; levelThresholds[i] is the lowest point total that reaches
     * level i + 1, which keeps every getLevel result inside levelTitles.
     */
    public static final int[] levelThresholds = new int[] {
            5000,
            25000,
            50000,
            100000,
            200000,
            300000,
            500000,
            750000,
            1000000
    };
    private TextView zmdView;
    private TextView pointsView;
    private LinearLayout statsLayout;
    private ListView listView;
    private TextView rechargeView;
    private LinearLayout loginHintLayout;
    private TextView levelView;
    private TextView levelTitleView;
    private ImageView avatarView;
    private MenuAdapter<String> adapter;
    /**
     * Set by checkFeedbackUnread and read in getView to show the red mark on the help and feedback
     * row.
     */
    private boolean hasUnreadFeedback;
    private TextView nameView;
    private TextView studentIdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // findViews must run first, since bindClicks and setupList use the fields it fills and
        // getView() only returns the layout once onCreateView has inflated it.
        super.onActivityCreated(savedInstanceState);
        findViews();
        bindClicks();
        initList();
    }

    private void bindClicks(){
        // Routes the header's clickable views to this fragment's onClick, where they are told
        // apart by id.
        ExamViewBinder.setOnClickListeners(this,  avatarView, nameView, zmdView, loginHintLayout, statsLayout, rechargeView);
        ExamViewBinder.addTouchFeedback(nameView, zmdView, loginHintLayout, statsLayout, rechargeView);
    }

    /**
     * 构建列表数据
     */
    private void buildItems() {
        // Each row's key is items.size() at the moment it is added, so a key equals that row's
        // index in this list.
        items = new ArrayList<>();
        items.add(new MenuItem(items.size(), null, 0, null//grey space
                , null));
        items.add(new MenuItem(items.size(), "学习扩展包", R.drawable.account_ic_extend
                ,null, view -> {
            StudyExtandActivity.start(activity);
            EventTracker.trackStudyExtend(activity, "点击学习扩展包");
        }));
        items.add(new MenuItem(items.size(), "自定义词表", R.drawable.account_ic_custom_wordlist
                ,null, view -> {
            CustomWordsBookActivity.start(activity);
        }));
        items.add(new MenuItem(items.size(), null, 0, null//grey space
                , null));
        items.add(new MenuItem(items.size(), "邀请码", R.drawable.account_ic_inviation
                , "奖1500豆", view -> {
            // The invite source is stored before the login check, so it is already set if the user
            // has to log in first.
            AppSettings.setInviteSource(1);
            if (!LoginManager.getInstance().isLogin()) {
                LoginActivity.start(activity);
            } else {
                // A logged-in user with no stored phone number is sent to TelActivity with
                // key_from_invite_friends set instead of the invite screen.
                if (Strings.isNullOrEmpty(AppSettings.getTelephone())) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("key_from_invite_friends", true);
                    IntentUtil.startActivityWithBundles(activity, TelActivity.class, bundle);
                } else {
                    EventTracker.trackInviteFriends(activity);
                    startActivity(new Intent(activity, InviteFriendsActivity.class));
                }
            }
        }));
        items.add(new MenuItem(items.size(), "兑换码", R.drawable.account_ic_redeem_cdkey
                , null, view -> {
            if (!LoginManager.getInstance().isLogin()) {
                LoginActivity.start(activity);
            } else {
                startActivity(new Intent(activity, ExchangeActivity.class));
            }
        }));
        items.add(new MenuItem(items.size(), null, 0, null//grey space
                , null));
        items.add(new MenuItem(items.size(), "课程订单", R.drawable.account_ic_course_order
                , null, view -> {
            if (!LoginManager.getInstance().isLogin()) {
                LoginActivity.start(activity);
            } else {
                // The course order page is only opened when a connection is reported; otherwise a
                // toast is shown and nothing starts.
                if (NetworkChecker.getInstance().isConnected()) {
                    NewBoostFlutterActivity.b_2 builder = NewBoostFlutterActivity.i();
                    builder.a("order_course_order");
                    startActivity(builder.a(activity));
                } else {
                    ToastUtil.show(getString(R.string.toast_network_not_connected));
                }
            }
        }));
        items.add(new MenuItem(items.size(), null, 0, null//grey space
                , null));
        items.add(new MenuItem(items.size(), "收支记录", R.drawable.account_ic_s_i_record
                , null, view -> {
            if (!LoginManager.getInstance().isLogin()) {
                LoginActivity.start(activity);
            } else {
                if (NetworkChecker.getInstance().isConnected()) {
                    startActivity(new Intent(activity, ConsumeRecordActivity.class));
                } else {
                    ToastUtil.show(getString(R.string.toast_network_not_connected));
                }
            }
        }));
        // The praise row is left out on the qudao2 channel, so every row after it sits one
        // position earlier on that channel.
        if (!"qudao2".equals(ChannelUtil.getChannel(activity))) {
            GivePraiseBean givePraiseBean = AppSettings.getGivePraiseBean();
            // With a praise bean whose reward is not yet received, the row shows the reward amount
            // and opens GivePraiseActivity; otherwise it opens the store page through
            // showPraiseHint.
            if (givePraiseBean != null && !givePraiseBean.isReceive()) {
                items.add(new MenuItem(items.size(), "给个好评", R.drawable.account_ic_comment
                        , "奖" + givePraiseBean.getRewardAmout() + "豆"
                        , view -> startActivity(new Intent(activity, GivePraiseActivity.class))));
            } else {
                items.add(new MenuItem(items.size(), "给个好评", R.drawable.account_ic_comment
                        , null, view -> {
                    showPraiseHint();
                }));
            }
        }
        items.add(new MenuItem(items.size(), "帮助与反馈", R.drawable.account_ic_feedback
                , null, view -> {
            TextSizeAdjuster.showFeedback(getActivity());
        }));
        items.add(new MenuItem(items.size(), "设置", R.drawable.account_ic_settings
                , AppSettings.getBoolean("has_resource_pack_update", false) ? "new" : null, view -> {
            startActivity(new Intent(activity, SettingActivity.class));
        }));
        items.add(new MenuItem(items.size(), null, 0, null//grey space
                , null));
        items.add(new MenuItem(items.size(), "知米听力", R.drawable.account_ic_muerop
                , null, view -> AppStoreUtil.openAppStore(activity, AppStoreUtil.DEFAULT_STORE)));
        items.add(new MenuItem(items.size(), null, 0, null//grey space
                , null));
        items.add(new MenuItem(items.size(), null, 0, null//grey space
                , null));
    }

    /**
     * 初始化列表
     */
    private void initList() {
        // Rows must exist before setupList, because the adapter and the click handler read items
        // by position.
        buildItems();
        setupList();
    }

    /**
     * 快速设置列表
     * 添加项目,并绑定点击事件
     */
    private void setupList() {
        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new MenuAdapter<String>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh row view is inflated on every call and convertView is never reused, so
                // no state from an earlier row carries over.
                convertView = inflater.inflate(R.layout.item_mine, null);
                MenuItem item = items.get(position);

                // An empty or null title marks a spacer, which becomes a plain view 10dp tall
                // spanning the list width.
                if (TextUtils.isEmpty(item.getTitle())
                        || item.getTitle().length() <= 0) {
                    convertView = new View(activity);
                    int height = DensityUtil.dp2px(activity, 10.0F);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, height));
                } else {
                    ImageView ic = (ImageView) convertView.findViewById(R.id.ic);
                    TextView tv = (TextView) convertView.findViewById(R.id.tv);
                    TextView subtitleTv = (TextView) convertView.findViewById(R.id.subtitle_tv);
                    ImageView redNewImageView = (ImageView) convertView.findViewById(R.id.red_new);
                    ic.setImageResource(item.getIconRes());
                    tv.setText(item.getTitle());
                    // The subtitle is hidden when it is null or empty, so rows without a reward or
                    // badge take no extra space.
                    if (null != item.getSubtitle() && item.getSubtitle().length() > 0) {
                        subtitleTv.setVisibility(View.VISIBLE);
                        subtitleTv.setText(item.getSubtitle());
                    } else {
                        subtitleTv.setVisibility(View.GONE);
                    }
                    // Rows are matched by their shown title text, so renaming the help and
                    // feedback or praise row in buildItems also means changing these strings.
                    if ("帮助与反馈".equals(tv.getText().toString())) {
                        if (hasUnreadFeedback) {
                            redNewImageView.setVisibility(View.VISIBLE);
                        }
                    } else if ("给个好评".equals(tv.getText().toString())) {
                        // The praise subtitle visibility is checked again against the current
                        // bean, so a reward received since the row was built is hidden even before
                        // refreshPraiseItem updates the row.
                        GivePraiseBean givePraiseBean = AppSettings.getGivePraiseBean();
                        if (givePraiseBean == null || givePraiseBean.isReceive()) {
                            subtitleTv.setVisibility(View.GONE);
                        } else {
                            subtitleTv.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return convertView;
            }
        };
        // The adapter gets each row's key and title, but getView draws from items, so items must
        // stay in step with what is added here.
        adapter.clear();
        for (MenuItem item : items) {
            adapter.add(item.getKey(), item.getTitle());
        }
        listView.setAdapter(adapter);
        // A row's listener is looked up by click position; spacer rows have a null listener and
        // ignore clicks.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            View.OnClickListener listener = items.get(position).getListener();
            if (listener != null) {
                listener.onClick(view);
            }
        });
    }

    /**
     * 刷新给个好评项目
     */
    private void refreshPraiseItem() {
        // Changes the praise row in place, so the row keeps its position and only its subtitle and
        // click action differ, matching the two cases used in buildItems.
        for (MenuItem item : items) {
            if ("给个好评".equals(item.getTitle())) {
                GivePraiseBean givePraiseBean = AppSettings.getGivePraiseBean();
                if (givePraiseBean == null || givePraiseBean.isReceive()) {
                    item.setSubtitle(null);
                    item.setListener(view -> {
                        showPraiseHint();
                    });
                } else {
                    item.setSubtitle("奖" + givePraiseBean.getRewardAmout() + "豆");
                    item.setListener(view -> startActivity(new Intent(activity, GivePraiseActivity.class)));
                }
            }
        }
        // The adapter refresh is handed over here, which also redraws the feedback row, so
        // checkFeedbackUnread uses this method to show the red mark.
        g.a.x.b.a_2.a().a(() -> adapter.notifyDataSetChanged());
    }

    /**
     * 刷新UI界面
     */
    private void refreshUserInfo() {
        loadAvatar();
        String nickName = AppSettings.getNickname();
        // A null nickname means no profile, so a prompt asking the user to log in is shown on
        // several lines instead of a name.
        if (nickName != null) {
            nameView.setSingleLine(true);
            nameView.setText(nickName);
        } else {
            nameView.setSingleLine(false);
            nameView.setText("点击登录,可同步记录");
        }
        // The student number is shown with the fixed text 11 in front of the stored user number.
        studentIdView.setText("学号: 11" + AppSettings.getUserNumber());
        // A missing account id shows the login hint row; with an id the hint is hidden and the
        // student number is right-aligned.
        if (AppSettings.getAccountId() == null) {
            loginHintLayout.setVisibility(View.VISIBLE);
        } else {
            loginHintLayout.setVisibility(View.GONE);
            studentIdView.setGravity(Gravity.RIGHT);
        }
        if (LoginManager.getInstance().isLogin()) {
            int points = AppSettings.getPoints();
            // For example 30000 points gives level 2, shown as Lv.2 with the title at index 2 of
            // levelTitles.
            int level = getLevel(points);
            levelView.setText("Lv." + level);
            levelTitleView.setText(levelTitles[level]);

            // The local zmd count is shown at once and may later be replaced by the server value
            // from fetchZmdCount.
            zmdView.setText(WordRepository.getInstance().getZmdCount() + "");
            pointsView.setText(points + "");
            statsLayout.setVisibility(View.VISIBLE);

            getView().findViewById(R.id.view_divider_1).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.view_divider_2).setVisibility(View.VISIBLE);

        } else {
            // A logged-out user sees zero values and an empty rank title, and the stats block and
            // both dividers are hidden.
            levelView.setText("Lv.0");
            levelTitleView.setText("");
            zmdView.setText("0");
            pointsView.setText("0");
            statsLayout.setVisibility(View.GONE);

            getView().findViewById(R.id.view_divider_1).setVisibility(View.GONE);
            getView().findViewById(R.id.view_divider_2).setVisibility(View.GONE);
        }
        // Re-checks the praise reward on every header refresh, since it may have been received on
        // another screen.
        refreshPraiseItem();
        //从服务器获取最新的zmd个数
        new Thread() {
            @Override
            public void run() {
                super.run();
                // fetchZmdCount returns at once for logged-out users, so this thread only makes
                // the request when someone is logged in.
                fetchZmdCount();
            }
        }.start();
    }

    private void loadAvatar(){
        // A placeholder request passed into the avatar load below, showing the default image with
        // the same transform applied.
        GlideRequest<Drawable> thumbnailRequest =
                GlideApp.with(this)
                        .placeholder(R.drawable.default_themen_design)
                        .transform(new com.bumptech.glide.load.r.d.k_2());

        AvatarLoader.from(this)
                .load (thumbnailRequest)
                .centerCrop()
                .transform(new com.bumptech.glide.load.r.d.k_2())
                .into(avatarView);
    }
    /**
     * 检查是否有新的反馈信息
     */
    private void checkFeedbackUnread() {
        // When the feedback flag is already set, the unread count is not requested and the red
        // mark is shown directly.
        if (!AppSettings.isFeedbackChecked()) {
            FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
                @Override
                public void onSuccess(int i) {
                    // A positive unread count is stored in AppSettings and shows the mark; zero
                    // clears the mark in memory but leaves the stored flag as it was.
                    if (i > 0) {
                        AppSettings.setFeedbackUnread(true);
                        hasUnreadFeedback = true;
                        refreshPraiseItem();
                    } else {
                        hasUnreadFeedback = false;
                        refreshPraiseItem();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    // On failure only the error code and message are logged, and hasUnreadFeedback
                    // keeps its previous value.
                    Logger.error("i=" + i + ",s=" + s);
                }
            });
        } else {
            hasUnreadFeedback = true;
            refreshPraiseItem();
        }
    }

    private void findViews() {
        // Every lookup goes through getView(), so this must be called only after the layout
        // exists, as in onActivityCreated.
        avatarView = (ImageView)getView().findViewById(R.id.iv_head_pic);
        nameView = (TextView) getView().findViewById(R.id.tv_name);
        studentIdView = (TextView) getView().findViewById(R.id.tv_student_id);
        loginHintLayout = (LinearLayout) getView().findViewById(R.id.ll_login_hint);
        levelView = (TextView) getView().findViewById(R.id.tv_level);
        levelTitleView = (TextView) getView().findViewById(R.id.tv_level_title);
        pointsView = (TextView) getView().findViewById(R.id.tv_points);
        zmdView = (TextView) getView().findViewById(R.id.tv_zmd);
        statsLayout = (LinearLayout) getView().findViewById(R.id.ll_stats);
        listView = (ListView) getView().findViewById(R.id.listview);
        rechargeView = (TextView) getView().findViewById(R.id.tv_recharge);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is refreshed before the feedback check, whose result may come later and
        // redraws the list again.
        refreshUserInfo();
        checkFeedbackUnread();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes when the fragment becomes visible while already resumed, a case in which
        // onResume does not run again.
        if (isVisibleToUser && isResumed()) {
            refreshUserInfo();
        }
    }

    /**
     * 根据点数计算等级
     * @param points 点数
     * @return 等级
     */
    private int getLevel(int points) {
        // Returns the index of the first threshold above the points: 4999 gives 0, 5000 gives 1,
        // and negative totals give 0.
        for (int i = 0; i < 9; i++) {
            if (points < levelThresholds[i]) {
                return i;
            }
        }
        // Only reached when the points are at least 1000000, the last threshold, giving the top
        // title at index 9.
        return 9;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the avatar and the name open the personal account page when logged in, or the
            // login screen otherwise.
            case R.id.iv_head_pic:
            case R.id.tv_name:
                if (LoginManager.getInstance().isLogin()) {
                    PersonalAccountActivity.start(activity, 1);
                } else {
                    LoginActivity.start(activity);
                }
                break;
            // Unlike the other account actions, the zmd count opens its screen without a login
            // check.
            case R.id.tv_zmd:
                Intent intent = new Intent(activity, ZmdActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_recharge:
                startActivity(new Intent(activity, RechargeActivity.class));
                break;
            case R.id.ll_stats:
                ShowRegularActivity.start(activity, 2);
                break;
            // The login hint opens the phone screen directly rather than the login screen.
            case R.id.ll_login_hint:
                startActivity(new Intent(activity, TelActivity.class));
                break;
        }

    }

    private void fetchZmdCount() {
        // A logged-out user has no server count, so no request is made and the header keeps the
        // zero set by refreshUserInfo.
        if (!LoginManager.getInstance().isLogin()) {
            return;
        }
        ApiClient.getInstance()
                .getApi()
                .compose(LifecycleBinder.bind(this))
                .compose(LifecycleBinder.defaultTransformer())
                .subscribe(new ApiObserver<String>() {
                    @Override
                    public void onSuccess(@NonNull String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The view is updated only when the reply's success field is true,
                            // using its integer zmd field; a reply without success leaves the
                            // shown value as it was.
                            if (jsonObject.getBoolean("success")) {
                                String zmdString = "" + jsonObject.getInt("zmd");
                                zmdView.setText(zmdString);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();

                        }
                    }
                });
    }


    private void showPraiseHint() {
        // Opens the store page for this app's package id and records the tap; whether a review is
        // actually left is not known.
        AppStoreUtil.openAppStorePage(activity, "cn.edu.garmero.wordsnet_d");
        EventTracker.trackGivePraise(activity, "在‘我’里面点击 给个好评(不确定是否真的给了好评论)");
    }
}
