/*
 * Shows a punch-in calendar that pages by month or by year, either for the signed-in user's own
 * days or, when started with a token, for the days fetched for that token. onCreate picks the
 * mode. Own mode reads sorted integer days from WordDao and first builds its pagers in onResume,
 * while token mode loads remote records and binds views and pagers only once they arrive.
 * setupPagers hands the shared punchDays list to both pager adapters and refreshes the labels,
 * counts, avatar and banner. Make-up punches go through submitPunch, and the PunchView callbacks
 * refresh the counts; a refresh listener, held while the activity is started, rebuilds everything
 * in own mode.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.PunchMonthPagerAdapter;
import cn.edu.garmero.wordsnet_d.adapter.PunchYearPagerAdapter;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi;
import cn.edu.garmero.wordsnet_d.bean.json.GetPunch;
import cn.edu.garmero.wordsnet_d.bean.json.UserPunchCourseBean;
import cn.edu.garmero.wordsnet_d.listener.RefreshListener;
import cn.edu.garmero.wordsnet_d.callback.PunchView;
import cn.edu.garmero.wordsnet_d.callback.PunchRequest;
import cn.edu.garmero.wordsnet_d.config.glide.GlideApp;
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequest;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.listener.PunchSubmitListener;
import cn.edu.garmero.wordsnet_d.account.PunchManager;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.PunchOutCompleteActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.dialog.LoadingDialog;
import cn.edu.garmero.wordsnet_d.ui.fragment.login.ListenerRegistry;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.ZmIcon;
import cn.edu.garmero.wordsnet_d.util.PunchUtil;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;
import cn.edu.garmero.wordsnet_d.util.rx.EmptyObserver;
import cn.edu.garmero.wordsnet_d.util.rx.SimpleObserver;
import cn.edu.garmero.wordsnet_d.util.ColorUtils;
import cn.edu.garmero.wordsnet_d.util.TextSpanHelper;
import cn.edu.garmero.wordsnet_d.util.DeepLinkRouter;
import cn.edu.garmero.wordsnet_d.util.ActivityUtil;
import cn.edu.garmero.wordsnet_d.util.StringUtils;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.AvatarLoader;
import cn.edu.garmero.wordsnet_d.util.BitmapUtil;
import com.umeng.analytics.MobclickAgent;
import cn.edu.garmero.wordsnet_d.util.share.ShareHelper;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as its own click handler, as a PunchSubmitListener and as a PunchView; it adds itself to
 * PunchManager in onCreate and removes itself in onDestroy.
 */
public class PunchOutCalendarActivity extends BaseToolbarActivity implements View.OnClickListener, PunchSubmitListener, PunchView {

    /**
     * Current display mode, 0 for month view and 1 for year view. It is static, so every instance
     * shares it, and onCreate resets it to 0 so each new screen starts with the flag at month
     * mode.
     */
    public static int viewMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_calendar);
        viewMode = 0;
        // A null or empty token means the user's own calendar; any other value sends every token
        // check below down the token path.
        token = getIntent().getStringExtra("token");
        showYesterdayMonth = getIntent().getBooleanExtra("showYesterdayMonth", false);
        // Own mode can bind views at once because its days come from the local WordDao; its pagers
        // are left to onResume, which follows onCreate.
        if (TextUtils.isEmpty(token)) {
            sortPunchDays();
            initViews();
            // Remote sync is skipped for users with no login id or with the guest id; on success
            // it reloads from WordDao and rebuilds the pagers.
            if (!TextUtils.isEmpty(UserPreferences.getLoginId()) && !TextUtils.equals(UserPreferences.getLoginId(), "guest")) {
                fetchPunchDataRemote();
            }
            MobclickAgent.onPageStart("PunchOutCalendarActivity");
        } else {
            // Token mode defers initViews and setupPagers until the response arrives, so the view
            // fields stay null until then.
            loadPunchRecords();
        }
        // The listener is created before it is registered; onStop unregisters it and onRestart
        // registers it again.
        createRefreshListener();
        ListenerRegistry.register(refreshListener);
        PunchManager.getInstance().addListener(this);
        // monthIcon, used while in month mode, draws the year-calendar icon, and yearIcon draws
        // the month one, so the toggle shows the mode a tap switches to. Both must be set before
        // onCreateOptionsMenu reads monthIcon.
        monthIcon = getIconDrawable(ZmIcon.ZM_CALENDAR_YEAR);
        yearIcon = getIconDrawable(ZmIcon.ZM_CALENDAR_MONTH);
    }

    /**
     * Binds every view field. It must run before setupPagers or any update method, since those
     * dereference these fields. The month arrows come from the iv_*_year ids and the year arrows
     * from iv_pre/iv_next, the same pairing onClick uses.
     */
    private void initViews() {
        captureHeader = findViewById(R.id.ll_capture_head);
        captureBody = findViewById(R.id.ll_capture_body);
        captureFooter = findViewById(R.id.ll_capture_foot);
        avatarView = findViewById(R.id.iv_avatar);
        nicknameText = findViewById(R.id.tv_nickname);
        monthLabel = findViewById(R.id.tv_punch_calendar_month);
        yearLabel = findViewById(R.id.tv_punch_calendar_month_year);
        yearText = findViewById(R.id.tv_punch_calendar_year);
        monthNavRow = findViewById(R.id.rl_title);
        yearNavRow = findViewById(R.id.rl_title_year);
        monthPager = findViewById(R.id.vp);
        yearPager = findViewById(R.id.vp_year);
        prevMonthButton = findViewById(R.id.iv_pre_year);
        nextMonthButton = findViewById(R.id.iv_next_year);
        prevYearButton = findViewById(R.id.iv_pre);
        nextYearButton = findViewById(R.id.iv_next);
        totalDaysText = findViewById(R.id.tv_punch_count_total);
        streakText = findViewById(R.id.tv_punch_count_consecutive);
        totalDaysNumber = findViewById(R.id.tv_punch_count_total_number);
        streakNumber = findViewById(R.id.tv_punch_count_consecutive_number);
        calendarContainer = findViewById(R.id.ll_punch_calendar);
        monthPanel = findViewById(R.id.ll_month);
        addPunchButton = findViewById(R.id.iv_punch_add);
        skipBanner = findViewById(R.id.iv_punchout_skip);
        shareRoot = findViewById(R.id.ll_share);
        // Night mode takes its colour from the zm_bg_main theme attribute, with R.color.background
        // also passed, while day mode uses the bg_main drawable; the share path repeats this to
        // undo its capture background.
        if (ThemeManager.isNightMode()) {
            shareRoot.setBackgroundColor(ColorUtils.INSTANCE.resolveThemeColor(
                    this,
                    R.attr.zm_bg_main,
                    R.color.background
            ));
        } else {
            shareRoot.setBackgroundResource(R.drawable.bg_main);
        }
    }

    /**
     * Requests the punch courses with the stored user token, even in token mode, and uses only the
     * first course. Its image is shown and linked to its skip url unless both are empty; an
     * unsuccessful or empty response hides the banner. setupPagers calls this each time, so every
     * rebuild fetches the banner again.
     */
    private void loadBanner() {
        AppContainer.getInstance().api
                .getPunchCourses(UserPreferences.getToken(), true)
                .compose(RxUtils.<BaseApi<List<UserPunchCourseBean>>>bindLifecycle(this))
                .compose(RxUtils.<BaseApi<List<UserPunchCourseBean>>>ioToMainTransformer())
                .subscribe(new SimpleObserver<BaseApi<List<UserPunchCourseBean>>>() {
                    @Override
                    public void onNext(BaseApi<List<UserPunchCourseBean>> response) {
                        if (response != null
                                && response.success
                                && !response.getData().isEmpty()) {
                            UserPunchCourseBean bean = response.getData().get(0);
                            String skipUrl = bean.getSkipUrl();
                            String punchPicUrl = bean.getPunchPicUrl();
                            String name = bean.getName();
                            if (!StringUtils.isAllEmpty(new CharSequence[]{skipUrl, punchPicUrl})) {
                                skipBanner.setVisibility(View.VISIBLE);
                                skipBanner.setOnClickListener(view ->
                                        DeepLinkRouter.INSTANCE.handleUrl(PunchOutCalendarActivity.this, skipUrl));
                                GlideApp.with(PunchOutCalendarActivity.this)
                                        .load(punchPicUrl)
                                        .into(skipBanner);
                            } else {
                                skipBanner.setVisibility(View.GONE);
                            }
                        } else {
                            skipBanner.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Token mode only. It fetches the records for the token behind a loading dialog, then fills
     * punchDays and builds views and pagers. On error only a toast is shown and initViews is not
     * reached.
     */
    private void loadPunchRecords() {
        PunchManager.getInstance().fetchPunch(token)
                .compose(RxUtils.<GetPunch>bindLifecycle(this))
                .compose(RxUtils.<GetPunch>loadingDialog(this, "加载中..."))
                .compose(RxUtils.<GetPunch>ioToMainTransformer())
                .subscribe(new SimpleObserver<GetPunch>(true) {
                    @Override
                    public void onNext(@NonNull GetPunch response) {
                        // Each comma-separated entry is cut at its first 'T', and the leading part
                        // is parsed as an Integer and appended. The list is then sorted ascending.
                        // A zero count leaves the list empty.
                        if (response.getSignCount() > 0) {
                            String[] days = response.getSignData().split(",");
                            for (String day : days) {
                                String date = day.split("T")[0];
                                punchDays.add(Integer.parseInt(date));
                            }
                            Collections.sort(punchDays);
                        }
                        initViews();
                        setupPagers();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showToast("获取打卡数据失败");
                    }
                });
    }

    /**
     * Replaces the punchDays reference with WordDao's list and sorts it ascending in place; the
     * streak count and both adapters read this order.
     */
    private void sortPunchDays() {
        punchDays = WordDao.getInstance().getPunchDates();
        Collections.sort(punchDays);
    }

    private void createRefreshListener() {
        // Reloads and sorts the user's own days and rebuilds the pagers. Ignored in token mode.
        refreshListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                // Token mode keeps its fetched list, because sortPunchDays would replace it with
                // the user's own days.
                if (!TextUtils.isEmpty(token)) {
                    return;
                }
                sortPunchDays();
                setupPagers();
                if (viewMode == 0) {
                    if (monthAdapter != null) {
                        monthAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (yearAdapter != null) {
                        yearAdapter.notifyDataSetChanged();
                    }
                }
                updateStreakText();
                updateTotalText();
            }
        };
    }

    /**
     * Creates fresh month and year adapters over the current punchDays, passing true as the third
     * argument only in own mode, and attaches them with their page listeners. It then pages to the
     * starting month, dims the arrow and add buttons, refreshes the counts, and reloads the avatar
     * and banner. It runs from onResume, from the refresh listener and from both fetch callbacks,
     * so each call resets the pagers to the starting month.
     */
    private void setupPagers() {
        if (TextUtils.isEmpty(token)) {
            monthAdapter = new PunchMonthPagerAdapter(
                    getSupportFragmentManager(),
                    this,
                    true,
                    punchDays
            );
            yearAdapter = new PunchYearPagerAdapter(
                    getSupportFragmentManager(),
                    this,
                    true,
                    punchDays
            );
        } else {
            monthAdapter = new PunchMonthPagerAdapter(
                    getSupportFragmentManager(),
                    this,
                    false,
                    punchDays
            );
            yearAdapter = new PunchYearPagerAdapter(
                    getSupportFragmentManager(),
                    this,
                    false,
                    punchDays
            );
        }
        monthPager.setAdapter(monthAdapter);
        monthPager.setOnPageChangeListener(new PageChangeListener());
        yearPager.setAdapter(yearAdapter);
        // Only yearText follows the year pager; the month pager stays where it is.
        yearPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the base year, so the year is position plus getCurrentYear().
                yearText.setText((position + DateUtil.getCurrentYear()) + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // showYesterdayMonth picks DateUtil.getCurrentMonthIndex() instead of the index computed
        // from the current Calendar; setCurrentMonth reads either one as 12 months per year
        // counted from the base year.
        setCurrentMonth(showYesterdayMonth ? DateUtil.getCurrentMonthIndex() : DateUtil.getMonthIndex(Calendar.getInstance()));
        ThemeManager.INSTANCE.dimViews(prevMonthButton, nextMonthButton, prevYearButton, nextYearButton, addPunchButton);
        updateTotalText();
        loadUserAvatar();
        loadBanner();
    }

    /**
     * Writes the longest run from PunchUtil.calcMaxStreak into both the two-line label and the
     * separate number view. applySpan gets a 24sp pixel size and the range from 9 to the end,
     * which covers only the number after the eight-character caption and its newline.
     */
    private void updateStreakText() {
        int maxStreak = PunchUtil.calcMaxStreak(punchDays);
        streakText.setText("最大连续打卡天数\n" + maxStreak);
        streakNumber.setText(Integer.toString(maxStreak));
        TextSpanHelper.applySpan(streakText,
                DensityUtil.sp2px(this,
                        24.0F),
                9, streakText.getText().length(), -1);
    }

    /**
     * Uses the same layout as the streak text, but with start 7: the six-character caption plus
     * its newline. An empty list skips calcMaxStreak and writes 0 directly.
     */
    private void updateTotalText() {
        totalDaysText.setText("总共打卡天数\n" + punchDays.size());
        totalDaysNumber.setText(punchDays.size() + "");
        TextSpanHelper.applySpan(totalDaysText,
                DensityUtil.sp2px(this,
                        24.0F),
                7,
                totalDaysText.getText().length(),
                -1);
        if (punchDays != null && punchDays.size() > 0) {
            updateStreakText();
        } else {
            streakText.setText("最大连续打卡天数\n" + "0");
            streakNumber.setText("0");
            TextSpanHelper.applySpan(streakText,
                    DensityUtil.sp2px(this,
                            24.0F),
                    9,
                    streakText.getText().length(),
                    -1);
        }
    }

    /**
     * Own mode only. It loads the user's avatar circle-cropped with a cross-fade, falling back to
     * a circle-cropped default image on error. A non-null nickname is cut by truncateByWidth to 12
     * and kept to one line; a null one shows a fixed placeholder over several lines. Token mode
     * leaves the header untouched.
     */
    private void loadUserAvatar() {
        if (TextUtils.isEmpty(token)) {
            GlideRequest<Drawable> avatarRequest = GlideApp.with(this)
                    .loadResource(R.drawable.default_avatar)
                    .transform(new CircleCrop());
            AvatarLoader.loadAvatarForActivity(this)
                    .error(avatarRequest)
                    .centerCrop()
                    .transform(new CircleCrop())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(avatarView);
            String nickname = UserPreferences.getNickname();
            if (nickname != null) {
                nicknameText.setSingleLine(true);
                nicknameText.setText(StringUtils.truncateByWidth(nickname, 12));
            } else {
                nicknameText.setSingleLine(false);
                nicknameText.setText("无名者");
            }
        }
    }

    /**
     * Shows the month panel, pager, arrow row and add button, and hides the year ones. toggleItem
     * is dereferenced, so the options menu must already exist.
     */
    private void switchToMonthMode() {
        viewMode = 0;
        monthPanel.setVisibility(View.VISIBLE);
        monthPager.setVisibility(View.VISIBLE);
        monthNavRow.setVisibility(View.VISIBLE);
        yearNavRow.setVisibility(View.GONE);
        yearPager.setVisibility(View.GONE);
        addPunchButton.setVisibility(View.VISIBLE);
        toggleItem.setIcon(monthIcon);
    }

    /**
     * Mirrors switchToMonthMode with viewMode 1; the add button is offered only in month view.
     */
    private void switchToYearMode() {
        viewMode = 1;
        monthPanel.setVisibility(View.GONE);
        monthPager.setVisibility(View.GONE);
        monthNavRow.setVisibility(View.GONE);
        yearNavRow.setVisibility(View.VISIBLE);
        yearPager.setVisibility(View.VISIBLE);
        addPunchButton.setVisibility(View.GONE);
        toggleItem.setIcon(yearIcon);
    }

    /**
     * Requests the signed-in user's records with an empty token array behind a loading dialog. The
     * response object is not read: on success the days are reloaded from WordDao and the pagers
     * rebuilt, and on error a toast is shown and the local days stay.
     */
    protected void fetchPunchDataRemote() {
        PunchManager.getInstance().fetchPunch(new String[0])
                .compose(RxUtils.<GetPunch>bindLifecycle(this))
                .compose(RxUtils.<GetPunch>loadingDialog(this, "加载中..."))
                .compose(RxUtils.<GetPunch>ioToMainTransformer())
                .subscribe(new SimpleObserver<GetPunch>(true) {
                    @Override
                    public void onNext(@NonNull GetPunch response) {
                        Toast.makeText(PunchOutCalendarActivity.this, "获取打卡数据成功", Toast.LENGTH_SHORT).show();
                        sortPunchDays();
                        setupPagers();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showToast("获取打卡数据失败");
                    }
                });
    }

    /**
     * PunchView callback with a month index. It enters month mode and pages both pagers to that
     * month.
     */
    @Override
    public void onMonthChanged(int position) {
        switchToMonthMode();
        setCurrentMonth(position);
    }

    /**
     * The add button opens PunchSlamActivity with key_from_calendar set. The year arrows check
     * bounds before moving. The month arrows do not, and ViewPager clamps an out-of-range item to
     * the first or last page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_punch_add:
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_from_calendar", true);
                ActivityUtil.startActivity(this, PunchSlamActivity.class, bundle);
                break;
            case R.id.iv_next:
                if (yearPager.getCurrentItem() < yearAdapter.getCount() - 1) {
                    yearPager.setCurrentItem(yearPager.getCurrentItem() + 1);
                }
                break;
            case R.id.iv_pre:
                if (yearPager.getCurrentItem() > 0) {
                    yearPager.setCurrentItem(yearPager.getCurrentItem() - 1);
                }
                break;
            case R.id.iv_pre_year:
                monthPager.setCurrentItem(monthPager.getCurrentItem() - 1);
                break;
            case R.id.iv_next_year:
                monthPager.setCurrentItem(monthPager.getCurrentItem() + 1);
                break;
            default:
                break;
        }
    }

    /**
     * Items are looked up by raw numeric ids, which must match those in punch_calendar_menu,
     * because findItem returns null for an unknown id. Share and info are hidden whenever a
     * non-null token was passed, leaving only the mode toggle.
     */
    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        boolean created = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.punch_calendar_menu, menu);
        toggleItem = menu.findItem(2131362698);
        infoItem = menu.findItem(2131362688);
        shareItem = menu.findItem(2131362694);
        toggleItem.setIcon(monthIcon);
        infoItem.setIcon(getIconDrawable(ZmIcon.ZM_INFO));
        shareItem.setIcon(getIconDrawable(ZmIcon.ZM_SHARE));
        if (token != null) {
            shareItem.setVisible(false);
            infoItem.setVisible(false);
        }
        return created;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        if (item == toggleItem) {
            if (viewMode == 0) {
                switchToYearMode();
            } else {
                switchToMonthMode();
            }
        } else if (item == infoItem) {
            ShowRegularActivity.start(this, 1);
        } else if (item == shareItem) {
            // Swap in the share-only header and footer while the calendar is captured
            setActionBarVisible(false);
            captureBody.setVisibility(View.GONE);
            captureHeader.setVisibility(View.VISIBLE);
            shareRoot.setBackgroundColor(getResources().getColor(R.color.punch_share_bg));
            // The calendar is captured while the header shows and the footer is still hidden. The
            // footer is then shown and captured on its own, and merge receives the footer bitmap
            // first.
            Bitmap calendarBitmap = BitmapUtil.captureView(calendarContainer);
            captureFooter.setVisibility(View.VISIBLE);
            Bitmap shareBitmap = BitmapUtil.merge(BitmapUtil.captureView(captureFooter), calendarBitmap);
            // Header and footer go back to INVISIBLE rather than GONE, and the body, action bar
            // and background are restored before sharing.
            captureHeader.setVisibility(View.INVISIBLE);
            captureFooter.setVisibility(View.INVISIBLE);
            captureBody.setVisibility(View.VISIBLE);
            setActionBarVisible(true);
            if (ThemeManager.isNightMode()) {
                shareRoot.setBackgroundColor(ColorUtils.INSTANCE.resolveThemeColor(
                        this,
                        R.attr.zm_bg_main,
                        R.color.background
                ));
            } else {
                shareRoot.setBackgroundResource(R.drawable.bg_main);
            }
            // The merged bitmap is saved as punchCalendar.jpg and offered through a share chooser.
            ShareHelper.shareFileViaChooser(new File(BitmapUtil.save(shareBitmap, "punchCalendar.jpg")), this);
            MobclickAgent.onEvent(this, "打卡日历分享");
        }
        // Returns the super result for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the token-mode calendar; a null or empty token gives the user's own calendar instead.
     */
    public static void start(Context context, String token) {
        Intent intent = new Intent(context, PunchOutCalendarActivity.class);
        intent.putExtra("token", token);
        context.startActivity(intent);
    }

    /**
     * Opens the user's own calendar; showYesterdayMonth pages to the month of the day a make-up punch counts for.
     */
    public static void start(Context context, boolean showYesterdayMonth) {
        Intent intent = new Intent(context, PunchOutCalendarActivity.class);
        intent.putExtra("showYesterdayMonth", showYesterdayMonth);
        context.startActivity(intent);
    }

    /**
     * Ignored in token mode. The request is stored in pendingRequest before any check, so
     * onPunchSubmitted can complete it. A logged-out user is sent to login and an offline one gets
     * a toast; otherwise the punch for url and sourceType is sent with an EmptyObserver.
     */
    @Override
    public void submitPunch(String url, PunchRequest punchRequest, int sourceType) {
        if (TextUtils.isEmpty(token)) {
            pendingRequest = punchRequest;
            if (!UserAccount.INSTANCE.isLoggedIn()) {
                LoginActivity.start((Context) this);
            } else if (NetworkMonitor.getInstance().isConnected()) {
                PunchManager.getInstance().punch(url, sourceType)
                        .compose(RxUtils.<String>bindLifecycle(this))
                        .subscribe(new EmptyObserver());
            } else {
                ToastUtils.showToast("请确认网络是否连接");
            }
        }
    }

    /**
     * Keeps the dialog so that onPunchSubmitted, dismissLoadingDialog and onDestroy can close it.
     */
    @Override
    public void showLoadingDialog() {
        loadingDialog = LoadingDialog.showLoading(this, "正在补打卡...");
    }

    /**
     * Closes the dialog, passes the result to the pending request, and reloads the own days into
     * the counts without rebuilding the pagers. A result equal to today's short date int, as a
     * string, opens the completion screen with key_earn_zmd; any other result goes to
     * PunchUtil.earnPunchWealth.
     */
    @Override
    public void onPunchSubmitted(String result) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (pendingRequest != null) {
            pendingRequest.onComplete(result);
        }
        sortPunchDays();
        updateTotalText();
        if (TextUtils.equals(result, DateUtil.getCurrentShortDateInt() + "")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_earn_zmd", true);
            ActivityUtil.startActivity(this, PunchOutCompleteActivity.class, bundle);
        } else {
            PunchUtil.earnPunchWealth(this, true);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Own mode rebuilds the pagers on every resume, which also gives them their first build after
     * onCreate; token mode keeps the pagers built from its fetched data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(token)) {
            setupPagers();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ListenerRegistry.register(refreshListener);
    }

    /**
     * Paired with onRestart, so the refresh listener is held only while the activity is started.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ListenerRegistry.unregister(refreshListener);
    }

    /**
     * Unregisters from PunchManager and closes any dialog still showing before the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        PunchManager.getInstance().removeListener(this);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    @NotNull
    public BarStyle getBarStyle() {
        return BarStyle.PRIMARY;
    }

    /**
     * Paging the month pager updates only the month and year labels; the year pager and yearText
     * are synced only by setCurrentMonth.
     */
    class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            updateMonthLabel(position);
        }
    }

    /**
     * Pages both pagers from one index counted as 12 per year from the base year. For example,
     * index 14 selects month page 14 and year page 14 / 12 = 1, shows base year + 1, and through
     * updateMonthLabel shows month 14 % 12 + 1 = 3.
     */
    private void setCurrentMonth(int monthIndex) {
        monthPager.setCurrentItem(monthIndex);
        yearPager.setCurrentItem(monthIndex / 12);
        yearText.setText("" + (DateUtil.getCurrentYear() + monthIndex / 12));
        updateMonthLabel(monthIndex);
    }

    /**
     * Derives the label's year by the same /12 rule, and a 1-based month for
     * DateUtil.getMonthName.
     */
    private void updateMonthLabel(int monthIndex) {
        yearLabel.setText("" + (DateUtil.getCurrentYear() + monthIndex / 12));
        int month = (monthIndex % 12) + 1;
        monthLabel.setText(DateUtil.getMonthName(month));
    }

    private LinearLayout shareRoot;
    private View captureHeader;
    private View captureBody;
    private View captureFooter;
    private LinearLayout monthPanel;
    private LinearLayout calendarContainer;
    private RelativeLayout monthNavRow;
    private RelativeLayout yearNavRow;
    private ViewPager monthPager;
    private ViewPager yearPager;
    private ImageView avatarView;
    private TextView nicknameText;
    private TextView monthLabel;
    private TextView yearText;
    private TextView yearLabel;
    private ImageView prevMonthButton;
    private ImageView nextMonthButton;
    private ImageView prevYearButton;
    private ImageView nextYearButton;
    private TextView totalDaysText;
    private TextView streakText;
    private TextView totalDaysNumber;
    private TextView streakNumber;
    private ImageView skipBanner;
    private ImageView addPunchButton;
    private LoadingDialog loadingDialog;
    private Drawable monthIcon;
    private Drawable yearIcon;
    private MenuItem toggleItem;
    private MenuItem infoItem;
    private MenuItem shareItem;
    /**
     * Ascending Integer days passed to both adapters; sortPunchDays swaps in a new list object,
     * and loadPunchRecords appends to the existing one.
     */
    private ArrayList<Integer> punchDays = new ArrayList<>();
    private boolean showYesterdayMonth = false;
    private PunchMonthPagerAdapter monthAdapter;
    private PunchYearPagerAdapter yearAdapter;
    /**
     * Null or empty means own mode; every check uses isEmpty except onCreateOptionsMenu, which
     * tests != null.
     */
    private String token;
    /**
     * Set by submitPunch and completed with the result in onPunchSubmitted.
     */
    private PunchRequest pendingRequest;
    private RefreshListener refreshListener;
}
