/*
 * Hosts the app's five-page main screen (home, find, me, plan, group at pager indexes 0 to 4) and
 * keeps the bottom tab bar, status bar color and find red dot in step with the pager. onCreate
 * binds views before building the pager, then starts a row of one-off checks: book authority, deep
 * link data, a three-day punch reminder, a reward-praise fetch, the find page and the red dot
 * timestamps. onResume re-checks login and book selection, blocks on a dialog when the chosen
 * custom book no longer exists locally, and reloads the find page after an hour. Most results pass
 * through AppPreferences, which several methods both write and later read back.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.MainPagerAdapter;
import cn.edu.garmero.wordsnet_d.app.AppModule;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.BaseApi;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CoursePopCategory;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.FindPage;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.GivePraiseBean;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.UserBookAuthority;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.UserBought;
import cn.edu.garmero.wordsnet_d.broadcast.AlarmReceiver;
import cn.edu.garmero.wordsnet_d.data.AppPreferences;
import cn.edu.garmero.wordsnet_d.data.db.StudyDataManager;
import cn.edu.garmero.wordsnet_d.network.FindPageApi;
import cn.edu.garmero.wordsnet_d.network.BookAuthorityApi;
import cn.edu.garmero.wordsnet_d.network.LoginManager;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.BookAuthorityDialog;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SettingPlanActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.task.startup.StartupChecker;
import cn.edu.garmero.wordsnet_d.ui.dialog.CustomDialog;
import cn.edu.garmero.wordsnet_d.ui.dialog.OptionDialog;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.MySmallClassActivity;
import cn.edu.garmero.wordsnet_d.ui.fragment.main.ResultAwareFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.main.FindFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.main.PopularFragment;
import cn.edu.garmero.wordsnet_d.util.BookAuthorityUtil;
import cn.edu.garmero.wordsnet_d.util.CoursePopUtil;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.rx.RequestTransformer;
import cn.edu.garmero.wordsnet_d.util.rx.ResultObserver;
import cn.edu.garmero.wordsnet_d.util.ColorUtil;
import cn.edu.garmero.wordsnet_d.util.StatusBarUtil;
import cn.edu.garmero.wordsnet_d.util.DeepLinkUtil;
import cn.edu.garmero.wordsnet_d.util.ActivityStyleUtil;
import cn.edu.garmero.wordsnet_d.util.WebViewUtil;
import cn.edu.garmero.wordsnet_d.util.UserInfoCache;
import cn.edu.garmero.wordsnet_d.util.BookUtil;
import cn.edu.garmero.wordsnet_d.util.AnalyticsUtil;

import io.reactivex.annotations.NonNull;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import l.a.i_2;
import l.a.v.f_2;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Login, exam and select-tab values are compared against the "flag" extra in onNewIntent; any
     * other value does nothing.
     */
    public static int FLAG_LOGIN = 1;

    public static int FLAG_EXAM = 2;

    public static int FLAG_SELECT_TAB = 3;

    /**
     * Page index seen by the last onPageSelected; updateTabState reads it before overwriting so it
     * can tell when the user leaves page 2.
     */
    private int currentTab = 0;

    private MainPagerAdapter pagerAdapter;

    private ViewPager viewPager;
    private LinearLayout homeTab;
    private ImageView homeTabIcon;
    private ImageView homeTabIconActive;
    private TextView homeTabText;
    private LinearLayout planTab;
    private ImageView planTabIcon;
    private ImageView planTabIconActive;
    private TextView planTabText;
    private LinearLayout findTab;
    private ImageView findTabIcon;
    private ImageView findTabIconActive;
    private TextView findTabText;
    private LinearLayout meTab;
    private ImageView meTabIcon;
    private ImageView meTabIconActive;
    private TextView meTabText;

    private LinearLayout groupTab;
    private ImageView groupTabIcon;
    private ImageView groupTabIconActive;
    private TextView groupTabText;

    private ImageView findRedDot;

    private CustomDialog loadingDialog;

    /**
     * Set from the market-review callback and consumed once by onWindowFocusChanged, which
     * refreshes the status bar when the window regains focus.
     */
    boolean pendingTabRefresh;

    /**
     * Last find page load time read from preferences on each resume; -1 means it was never loaded.
     */
    private long lastCheckTime;
    private long resumeTime;

    public boolean isFetchingUser = false;

    /**
     * Server update time per book, keyed by the book id as a decimal string. It is static, so it
     * is shared by every MainActivity instance and outlives any one of them.
     */
    public static Map<String, Long> popularMap;

    @Override
    protected void setStatusBarStyle() {
        // Resolves the theme's colorPrimarySurface attribute, falling back to the
        // navigation_bar_color resource when the attribute is not set.
        int colorId = ColorUtil.Companion.getAttrColor(this, com.google.android.material.R.attr.colorPrimarySurface, R.color.navigation_bar_color);
        applyStatusBarColor(colorId, false);
    }

    public void fetchUserInfo() {
        // The flag is set while a request is in flight and cleared when its response arrives, so
        // overlapping requests are skipped.
        if (isFetchingUser) {
            return;
        }
        // 更新本地用户ID，更新群中用户信息
        if (LoginManager.getInstance().isLoggedIn()) {
            isFetchingUser = true;
            AppModule.getInstance().api
                    .getUserInfo(AppPreferences.getToken())
                    .a(RequestTransformer.bindLifecycle(this))
                    .a(RequestTransformer.ioToMain())
                    .a(new ResultObserver<String>() {
                        @Override
                        public void onResult(@NonNull String response) {
                            isFetchingUser = false;
                            try {
                                JSONObject res = new JSONObject(response);
                                boolean isSuccess = res.getBoolean("success");
                                if (isSuccess) {
                                    JSONObject user = res.getJSONObject("message");
                                    long userID = user.getLong("id");
                                    String easemobID = user.getString("huanxinId");
                                    int userRole = user.getInt("role");
                                    String userName = user.getString("name");
                                    AppPreferences.setUserId(userID);
                                    AppPreferences.setUserName(userName);
                                    AppPreferences.setEasemobId(easemobID);
                                    AppPreferences.setUserRole(userRole);
                                    // Comma-joined cache entry; for id 42 and role 1 it reads
                                    // "42,<name>,1,<easemob id>".
                                    String userInfo = userID + "," + userName + "," + userRole + "," + easemobID;
                                    UserInfoCache.saveUserInfo(userInfo);
                                    // Only refreshes the small-class screen if an instance of it
                                    // currently exists.
                                    if (MySmallClassActivity.getInstance() != null) {
                                        MySmallClassActivity.getInstance().refreshUserInfo();
                                    }
                                } else {
                                    AppPreferences.setUserId(-1L);
                                    AppPreferences.setUserRole(-1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    public void initViewPager() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pagerAdapter.initFragments();
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 on each side covers all five pages, so none of them are destroyed while
        // swiping between tabs.
        viewPager.setOffscreenPageLimit(5);
        AnalyticsUtil.trackPage(this, 0);
        viewPager.a(new ViewPager.i_2() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateTabColors(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                updateTabState(position);
                // Opening the find page clears the red dot and stores the server time for the
                // current book, so the dot stays hidden until refreshRedDot sees a newer time.
                if (position == 1 && findRedDot.getVisibility() == View.VISIBLE) {
                    findRedDot.setVisibility(View.GONE);
                    String bookId = "" + AppPreferences.getCurrentBookId();
                    if (popularMap != null && popularMap.get(bookId) != null) {
                        AppPreferences.setFindUpdateTime(popularMap.get(bookId));
                    }
                }
                AnalyticsUtil.trackPage(MainActivity.this, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        homeTab.setOnClickListener(v -> viewPager.a(0, false));
        // Tapping find while already on page 1 lets the popular fragment react to the reselect
        // before the page is set again.
        findTab.setOnClickListener(v -> {
            int current = viewPager.getCurrentItem();
            if (current == 1) {
                PopularFragment findFragment = (PopularFragment) pagerAdapter.getFragment(1);
                findFragment.onTabReselected();
            }
            viewPager.a(1, false);
        });
        // Pager order differs from the left-to-right order of the tab fields: me is page 2, plan
        // is page 3, group is page 4.
        meTab.setOnClickListener(v -> viewPager.a(2, false));
        planTab.setOnClickListener(v -> viewPager.a(3, false));
        groupTab.setOnClickListener(v -> viewPager.a(4, false));
    }

    public void selectTab(int pos) {
        viewPager.setCurrentItem(pos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> mFragments = this.getSupportFragmentManager().t();
        // Forwards the result only to fragments marked ResultAwareFragment; the others never see
        // it.
        for (Fragment fragment : mFragments) {
            if (fragment instanceof ResultAwareFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Both book indexes at -1 means no book was chosen, so the screen closes before any view
        // is inflated.
        if (AppPreferences.getFirstBookIndex() == -1 && AppPreferences.getSecondBookIndex() == -1) {
            Log.e("not set book", "not set book");
            finish();
        } else {
            setContentView(R.layout.activity_main);
            // bindViews must run before initViewPager, which wires listeners onto the tab views
            // and the pager.
            bindViews();
            initViewPager();
            checkBookAuthority();
            handleIntentData();
            StartupChecker.check(this, false);
            checkGivePraise();
            CoursePopUtil.show(this, CoursePopCategory.HOME);
            checkPunch();
            loadFindPage();
            refreshRedDot();
        }
    }

    /**
     * A cached authority is used as is; only when none is stored are both the bought list and the
     * authority fetched from the server.
     */
    private void checkBookAuthority() {
        UserBookAuthority authority = AppPreferences.getBookAuthority();
        if (authority != null) {
            handleAuthority(authority);
        } else {
            BookAuthorityApi.getInstance()
                    .fetchUserBought()
                    // only the authority response is passed on
                    .a(BookAuthorityUtil.Companion.fetchAuthority(),
                            (UserBought bought, BaseApi<UserBookAuthority> api) -> api)
                    .b(l.a.b0.a.b())
                    .a(RequestTransformer.bindLifecycle(this))
                    .a(new ResultObserver<BaseApi<UserBookAuthority>>() {
                        @Override
                        public void onResult(BaseApi<UserBookAuthority> baseApi) {
                            // A response without success leaves the screen unchanged, and no
                            // dialog is shown.
                            if (baseApi.success) {
                                UserBookAuthority authority = baseApi.getData();
                                handleAuthority(authority);
                            }
                        }
                    });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the deleted-book dialog if it is still showing.
        dismissDialog();
    }

    private long lastBackPressTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here so that handleBackPress can require a second press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing "flag" extra reads as 0, which matches no branch. Data URIs on a new intent
        // are not handled here, because handleIntentData runs only from onCreate.
        int flag = intent.getIntExtra("flag", 0);
        if (flag == FLAG_LOGIN) {
            String userID = intent.getStringExtra("lastUserID");
            LoginActivity.start(this, true, userID);
            return;
        }
        if (flag == FLAG_EXAM) {
            ExamRunActivity.Companion.start(this, 0);
            return;
        }

        if (flag == FLAG_SELECT_TAB) {
            // Page 2 is the me tab.
            selectTab(2);
            return;
        }
    }

    /**
     * The first press shows a toast and starts a 3000 ms window, and a second press inside that
     * window finishes the activity. Because lastBackPressTime starts at 0, the very first press
     * always shows the toast.
     */
    private void handleBackPress() {
        if (System.currentTimeMillis() - lastBackPressTime > 3000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchUserInfo();
        // An empty login id means the user is not logged in, so the screen closes. fetchUserInfo
        // above has already checked LoginManager on its own.
        if ("".equals(AppPreferences.getLoginId())) {
            Log.e("not login", "not login");
            finish();
            return;
        }
        if (AppPreferences.getFirstBookIndex() == -1 && AppPreferences.getSecondBookIndex() == -1) {
            Log.e("not set book", "not set book");
            finish();
            return;
        }
        // The first book is custom and missing from the local database, so the user has to pick a
        // new one.
        if (BookUtil.isCustomBook(AppPreferences.getFirstBookIndex())
                && !StudyDataManager.getInstance().bookExists(AppPreferences.getFirstBookIndex())) {
            // Returning while the dialog shows also skips the alarm setup, the find page reload
            // and the reward popup for this resume.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                return;
            }
            showDeletedBookDialog();
        } else {
            dismissDialog();
        }
        AlarmReceiver.setAlarm(MainActivity.this);
        lastCheckTime = AppPreferences.getLastFindPageTime();
        resumeTime = System.currentTimeMillis();
        // Integer division drops partial minutes. 61 minutes (3,660,000 ms) gives 61 and reloads,
        // while 60 min 59 s gives 60 and does not.
        if (lastCheckTime == -1 || (resumeTime - lastCheckTime) / 1000 / 60 > 60) {
            loadFindPage();
        }
        // Reads the praise bean that checkGivePraise stores; that fetch runs asynchronously, so an
        // early resume can find no bean yet.
        showRewardPopup();
    }

    private void dismissDialog() {
        // The field is cleared only when the dialog was showing; a hidden dialog keeps its
        // reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void checkGivePraise() {
        GivePraiseBean bean = AppPreferences.getGivePraise();
        // Fetches only while no bean is cached or the cached one is not yet received; a successful
        // response replaces the cached bean.
        if (bean == null || !bean.isReceive()) {
            AppModule.getInstance().api
                    .getGivePraise(AppPreferences.getToken(), 1, true)
                    .b(l.a.b0.a.b())
                    .a(new ResultObserver<BaseApi<GivePraiseBean>>() {
                        @Override
                        public void onResult(BaseApi<GivePraiseBean> givePraiseBeanBaseApi) {
                            if (givePraiseBeanBaseApi.success) {
                                AppPreferences.setGivePraise(givePraiseBeanBaseApi.getData());
                            }
                        }
                    });
        }
    }

    @SuppressLint("NewApi")
    private void bindViews() {
        viewPager = findViewById(R.id.view_pager);
        homeTab = findViewById(R.id.home_tab);
        homeTabIcon = findViewById(R.id.iv_home);
        homeTabIconActive = findViewById(R.id.iv_home_active);
        homeTabText = findViewById(R.id.tv_home);
        findTab = findViewById(R.id.find_tab);
        findTabIcon = findViewById(R.id.iv_find);
        findTabIconActive = findViewById(R.id.iv_find_active);
        findRedDot = findViewById(R.id.iv_find_red_dot);
        findTabText = findViewById(R.id.tv_find);
        planTab = findViewById(R.id.plan_tab);
        planTabIcon = findViewById(R.id.iv_plan);
        planTabIconActive = findViewById(R.id.iv_plan_active);
        planTabText = findViewById(R.id.tv_plan);
        meTab = findViewById(R.id.me_tab);
        meTabIcon = findViewById(R.id.iv_me);
        meTabIconActive = findViewById(R.id.iv_me_active);
        meTabText = findViewById(R.id.tv_me);
        groupTab = findViewById(R.id.group_tab);
        groupTabIcon = findViewById(R.id.iv_group);
        groupTabIconActive = findViewById(R.id.iv_group_active);
        groupTabText = findViewById(R.id.tv_group);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only once per pending flag, on the first focus gain after it was set.
        if (pendingTabRefresh && hasFocus) {
            StatusBarUtil.Companion.update(this, true, true, false);
            pendingTabRefresh = false;
        }

    }

    private void updateTabState(int position) {
        // Page 2 has its own status bar color; leaving page 2 restores the primary surface color.
        // For any other page change the status bar is left alone.
        if (position == 2) {
            ActivityStyleUtil.setStatusBarColor(this, ColorUtil.Companion.getAttrColor(this, 2130968804, 2131099796), true);
        } else if (currentTab == 2) {
            ActivityStyleUtil.setStatusBarColor(this, ColorUtil.Companion.getAttrColor(this, com.google.android.material.R.attr.colorPrimarySurface, R.color.navigation_bar_color), true);
        }
        currentTab = position;
        // Every tab is first reset to grey, with its *Icon view hidden and its *IconActive view
        // shown; the switch below then reverses that for the selected tab only.
        homeTabText.setTextColor(Color.parseColor("#999999"));
        homeTabIcon.setAlpha(0f);
        homeTabIconActive.setAlpha(1f);
        findTabText.setTextColor(Color.parseColor("#999999"));
        findTabIcon.setAlpha(0f);
        findTabIconActive.setAlpha(1f);

        planTabText.setTextColor(Color.parseColor("#999999"));
        planTabIcon.setAlpha(0f);
        planTabIconActive.setAlpha(1f);
        meTabText.setTextColor(Color.parseColor("#999999"));
        meTabIcon.setAlpha(0f);
        meTabIconActive.setAlpha(1f);
        groupTabText.setTextColor(Color.parseColor("#999999"));
        groupTabIcon.setAlpha(0f);
        groupTabIconActive.setAlpha(1f);
        switch (position) {
            case 0:
                homeTabText.setTextColor(Color.parseColor("#05bf8d"));
                homeTabIcon.setAlpha(1f);
                homeTabIconActive.setAlpha(0f);
                break;
            case 1:
                findTabText.setTextColor(Color.parseColor("#05bf8d"));
                findTabIcon.setAlpha(1f);
                findTabIconActive.setAlpha(0f);
                break;
            case 2:
                meTabText.setTextColor(Color.parseColor("#05bf8d"));
                meTabIcon.setAlpha(1f);
                meTabIconActive.setAlpha(0f);
                break;
            case 3:
                planTabText.setTextColor(Color.parseColor("#05bf8d"));
                planTabIcon.setAlpha(1f);
                planTabIconActive.setAlpha(0f);
                break;
            case 4:
                groupTabText.setTextColor(Color.parseColor("#05bf8d"));
                groupTabIcon.setAlpha(1f);
                groupTabIconActive.setAlpha(0f);
                break;
            default:
                break;
        }
    }

    // Interpolates each ARGB channel between the two colors.
    public Object evaluateArgb(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel is start + (int)(fraction × (end − start)), and the cast truncates toward
        // zero. From 0xFF05BF8D to 0xFF999999 at 0.5 this gives alpha 255, R 5+74=79, G
        // 191−19=172, B 141+6=147, which is 0xFF4FAC93.
        return ((startA + (int)(fraction * (endA - startA))) << 24)
                | ((startR + (int)(fraction * (endR - startR))) << 16)
                | ((startG + (int)(fraction * (endG - startG))) << 8)
                | ((startB + (int)(fraction * (endB - startB))));

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateTabColors(int position, float positionOffset) {
        // start fades green to grey for the page being left, and end fades grey to green for the
        // next page. At offset 0.5 both come out as #4fac93.
        int start = (int) evaluateArgb(positionOffset, Integer.valueOf(Color.parseColor("#05bf8d")), Integer.valueOf(Color.parseColor("#999999")));
        int end = (int) evaluateArgb(positionOffset, Integer.valueOf(Color.parseColor("#999999")), Integer.valueOf(Color.parseColor("#05bf8d")));
        // Position 4 has no page to its right, so it falls through to default.
        switch (position) {
            case 0:
                homeTabText.setTextColor(start);
                homeTabIcon.setAlpha(1f - positionOffset);
                homeTabIconActive.setAlpha(positionOffset);
                findTabText.setTextColor(end);
                findTabIconActive.setAlpha(1f - positionOffset);
                findTabIcon.setAlpha(positionOffset);
                break;
            case 1:
                findTabText.setTextColor(start);
                findTabIcon.setAlpha(1f - positionOffset);
                findTabIconActive.setAlpha(positionOffset);
                meTabText.setTextColor(end);
                meTabIconActive.setAlpha(1f - positionOffset);
                meTabIcon.setAlpha(positionOffset);
                break;
            case 2:
                meTabText.setTextColor(start);
                meTabIcon.setAlpha(1f - positionOffset);
                meTabIconActive.setAlpha(positionOffset);
                planTabText.setTextColor(end);
                planTabIconActive.setAlpha(1f - positionOffset);
                planTabIcon.setAlpha(positionOffset);
                break;
            case 3:
                planTabText.setTextColor(start);
                planTabIcon.setAlpha(1f - positionOffset);
                planTabIconActive.setAlpha(positionOffset);
                groupTabText.setTextColor(end);
                groupTabIconActive.setAlpha(1f - positionOffset);
                groupTabIcon.setAlpha(positionOffset);
                break;
            default:
                break;
        }
    }

    private void refreshRedDot() {
        AppModule.getInstance().api.getFindUpdateTimes()
                .a(RequestTransformer.bindLifecycle(this))
                .a(RequestTransformer.ioToMain())
                .a(new ResultObserver<BaseApi<Map<String, Long>>>() {
                    @Override
                    public void onResult(@NonNull BaseApi<Map<String, Long>> mapBaseApi) {
                        if (mapBaseApi.isSuccess()) {
                            popularMap = mapBaseApi.getData();
                            String bookId = "" + AppPreferences.getCurrentBookId();
                            // Shows the dot only when the server time for the current book is
                            // later than the stored one. Books missing from the map never show it.
                            if (popularMap.get(bookId) != null && AppPreferences.getFindUpdateTime() < popularMap.get(bookId)) {
                                findRedDot.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }


    private void loadFindPage() {
        FindPageApi.getInstance()
                .getFindPage(this)
                .a(new ResultObserver<FindPage>() {
                    @Override
                    public void onResult(@NonNull FindPage page) {
                        // Mnemonics are enabled whenever the page reports a version above 0.
                        AppPreferences.setMnemonicEnabled(ZMApplication.appContext, page.getMnemonic_Version() > 0);
                        FindFragment mFindFragment = (FindFragment) pagerAdapter.getFragment(3);
                        // Items are pushed only while that fragment is resumed; otherwise this
                        // response is dropped.
                        if (mFindFragment.isResumed()) {
                            mFindFragment.setFindItems(page.getFind_items());
                        }
                    }
                });
    }

    private void showDeletedBookDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pure_text_and_one_button, null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        LinearLayout layoutTitle = view.findViewById(R.id.layout_title);
        layoutTitle.setVisibility(View.GONE);
        tvContent.setText("您所选择的自定义单词书已经被删除,请选择新的单词书进行学习");
        TextView button = view.findViewById(R.id.tv_left_button);
        button.setVisibility(View.VISIBLE);
        button.setText("选择新单词书");
        // The dialog cannot be dismissed by touching outside; only the button or back key act on
        // it.
        loadingDialog = new CustomDialog(this, view, R.style.dialog_wish, false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        button.setOnClickListener(v -> {
            Intent intent = new Intent(this, SelectBookActivity.class);
            // The button opens book selection with startMode 2 and bookType 1, and the dialog
            // stays up. The next onResume dismisses it once the first book is no longer a missing
            // custom book.
            intent.putExtra("startMode", 2);
            intent.putExtra("bookType", 1);
            startActivity(intent);
        });
        loadingDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Back presses inside the dialog reuse the double-press exit, so the user can
                // still leave the app while the dialog blocks the screen.
                handleBackPress();
                return true;
            }
            return false;
        });
    }

    private void handleIntentData() {
        if (getIntent() != null && getIntent().getData() != null) {
            // Passes the launch intent's URI, as set by startWithUri, to the deep link handler as
            // a string.
            DeepLinkUtil.handle(this, getIntent().getData().toString());
        }
    }

    private void checkPunch() {
        // Defaults to true. Ticking the dialog's checkbox stores false, which turns the reminder
        // off for good.
        if (AppPreferences.getBoolean("need_check_punch", new boolean[]{true})) {
            long registerTime = AppPreferences.getLong("register_time", new long[]{0L});
            long dayCount = DateUtil.daysBetween(registerTime, System.currentTimeMillis());
            // Users registered fewer than 3 days ago are never reminded.
            if (dayCount >= 3) {
                long punchDate = AppPreferences.getLong("check_punch_date", new long[]{0L});
                // Skipped if a check already ran today, so the dialog appears at most once per
                // day.
                if (!DateUtils.isToday(punchDate)) {
                    StudyDataManager studyDataManager = StudyDataManager.getInstance();
                    boolean hasPunchDate = studyDataManager.hasRecentPunch();
                    if (!hasPunchDate) {
                        OptionDialog dialog = new OptionDialog();
                        dialog.setContent("已经连续 3 天没有打卡了哦~是不是学习任务太重啦？不妨调低一点哦，慢即是快呀！");
                        dialog.setOnCheckedChangeListener(((button, isChecked) -> AppPreferences.putBoolean("need_check_punch", !isChecked)));
                        dialog.setPositiveText("调整学习计划");
                        dialog.setPositiveClick(() -> {
                            startActivity(new Intent(this, SettingPlanActivity.class));
                        }, true);
                        dialog.setCancelOutside(true);
                        dialog.show(this);
                    }
                }
            }
        }
        // Written whether or not any check ran, which marks today as checked even when the
        // reminder is off or the user is new.
        AppPreferences.putLong("check_punch_date", System.currentTimeMillis());
    }

    private void showRewardPopup() {
        GivePraiseBean rewardBean = AppPreferences.getGivePraise();
        // Nothing is shown without a cached bean or once the popup has been recorded as shown.
        if (rewardBean == null || rewardBean.isPopup()) {
            return;
        }
        i_2.c(rewardBean)
                .a(u())
                .b((f_2<GivePraiseBean, Boolean>) bean -> {
                    StudyDataManager dataManager = StudyDataManager.getInstance();
                    int days = dataManager.getPunchDays();
                    boolean hasLearned = dataManager.hasStudiedToday();
                    // The popup needs more than 6 punch days, so at least 7, plus some study
                    // today.
                    return days > 6 && hasLearned;
                })
                .a(RequestTransformer.ioToMain())
                .a(new ResultObserver<Boolean>() {
                    @Override
                    public void onResult(Boolean show) {
                        if (show) {
                            OptionDialog dialog = new OptionDialog();
                            dialog.setContent("如果你觉得我们对你有所帮助，请帮忙去应用市场评价，让更多人知道我们。\n我们会赠送你" + rewardBean.getRewardAmout() + "知米豆聊表心意。");
                            dialog.setPositiveText("帮助我们");
                            dialog.setNegativeText("无情拒绝");
                            dialog.setPositiveClick(() -> {
                                WebViewUtil.openMarket(MainActivity.this, "cn.edu.garmero.wordsnet_d", () -> {
                                    i_2.c(1000)
                                            .a(1000L, TimeUnit.MILLISECONDS)
                                            .a(value -> {
                                                // Picked up by onWindowFocusChanged when the user
                                                // returns from the market and the window regains
                                                // focus.
                                                MainActivity.this.pendingTabRefresh = true;
                                            });
                                });
                            }, true);
                            dialog.setOnDismissListener((di) -> {
                                // Any dismissal, accept or refuse, marks the popup as shown and
                                // saves it, so it never appears again.
                                rewardBean.setPopup(true);
                                AppPreferences.setGivePraise(rewardBean);
                            });
                            dialog.setCancelOutside(true);
                            dialog.show(MainActivity.this);
                            StatusBarUtil.Companion.update(MainActivity.this, true, false, false);
                        }
                    }
                });
    }

    @NotNull
    @Override
    public BaseActivity.ToolbarStyle getToolbarMode() {
        return BaseActivity.ToolbarStyle.NONE;
    }


    /**
     * 启动主界面
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Clearing the task makes this activity the new root, and NEW_TASK lets a non-activity
        // context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 携带参数启动主界面
     */
    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, MainActivity.class);
        // The URI is read back by handleIntentData in onCreate; the cleared task means a fresh
        // instance runs onCreate instead of onNewIntent.
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    // Shows the authority dialog when the selected book's authority has ended or expired.
    private void handleAuthority(UserBookAuthority authority) {
        if (authority == null) {
            return;
        }
        // Since && binds tighter than ||, this reads as (authority ended OR content end time
        // before now) AND content present AND book id present.
        if ((authority.getBookAuthority() == UserBookAuthority.Authority.END.getValue() || authority.getContent()
                != null && authority.getContent().getEndTime() != null
                && authority.getContent().getEndTime() < System.currentTimeMillis()) && authority.getContent() != null
                && authority.getContent().getBookId() != null) {
            int bookIndex = AppPreferences.getFirstBookIndex();
            int secondBookIndex = AppPreferences.getSecondBookIndex();
            int bookId = authority.getContent().getBookId();
            // Maps the book id to the first or second selected book index, or to -1 when it
            // matches neither.
            if (bookId != StudyDataManager.getInstance().getBookId(bookIndex)) {
                if (bookId == StudyDataManager.getInstance().getBookId(secondBookIndex)) {
                    bookIndex = secondBookIndex;
                } else {
                    bookIndex = -1;
                }
            }
            // Free books and unmatched ids show nothing. Otherwise the dialog gets the whole
            // authority serialized with the app's Gson instance.
            if (bookIndex >= 0 && !StudyDataManager.getInstance().isFreeBook(bookIndex)) {
                Bundle bundle = new Bundle();
                bundle.putInt("bookType", 1);
                bundle.putString("authority", AppModule.getInstance().gson.toJson(authority));
                bundle.putBoolean("fromMain", true);
                bundle.putInt("bookId", authority.getContent().getBookId());
                BookAuthorityDialog authorityDialog = new BookAuthorityDialog();
                authorityDialog.setArguments(bundle);
                authorityDialog.show(getSupportFragmentManager(), "");
            }
        }
    }

}
