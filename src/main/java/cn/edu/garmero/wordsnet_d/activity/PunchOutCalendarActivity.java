/*
 * Shows the punch-in calendar one month per pager page, with the total number of punched days, and
 * lets the user punch in on a tapped day. Page positions count months from
 * CalendarUtil.getBaseYear(): position / 12 is added to the base year, and position % 12 + 1 is
 * the month. On create, punch records are loaded through PunchRecordManager when the account is
 * neither "guest" nor empty and SettingsHelper does not report them synced; the pager is rebuilt
 * on success. Day taps arrive through DayClickListener. Logged-out users are sent to registration,
 * and logged-in users punch through PunchRecordManager, with the count and pages refreshed on
 * success. Both handlers share progressDialog and do nothing once destroyed is set.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.adapter.CalendarPagerAdapter;
import cn.edu.garmero.wordsnet_d.data.PunchSession;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.manager.ExamDataLoader;
import cn.edu.garmero.wordsnet_d.manager.PunchRecordManager;
import cn.edu.garmero.wordsnet_d.util.CalendarUtil;
import cn.edu.garmero.wordsnet_d.view.CalendarDayView;
import cn.edu.garmero.wordsnet_d.view.DayClickListener;
import cn.edu.garmero.wordsnet_d.wordmark.SettingsHelper;

import java.util.Calendar;

public class PunchOutCalendarActivity extends WordBaseActivity implements View.OnClickListener, DayClickListener {

    private TextView monthText;
    private TextView yearText;
    private TextView totalDaysText;
    private ViewPager calendarPager;
    private ImageView prevButton;
    private ImageView nextButton;

    private CalendarPagerAdapter calendarAdapter;

    public static void launch(Context ctx) {
        ctx.startActivity(new Intent(ctx, PunchOutCalendarActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_out_calendar);
        setupActionBar();
        findViews();
        setupPager();

        // A null account passes both checks too, since equals against null is false.
        if (!"guest".equals(SettingsHelper.getAccount(this)) &&
                !"".equals(SettingsHelper.getAccount(this)) &&
                !SettingsHelper.isPunchSynced(this)) {
            loadPunchData();
        }
    }

    private void setupActionBar() {
        setTitleBarStyle(1);
        setTitleText("打卡日历");

        // The share button is wired to navClickListener, whose onClick is empty.
        setRightButton("", R.drawable.ic_share_24dp, navClickListener);

    }

    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Runs from onCreate and again after a successful load. Each run builds a new adapter, jumps
     * back to the current month and rereads the total.
     */
    final void setupPager() {
        calendarAdapter = new CalendarPagerAdapter(getSupportFragmentManager(), this);
        calendarPager.setAdapter(calendarAdapter);
        calendarPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateHeader(position);
            }
        });
        // The header is set directly as well, because setCurrentItem need not fire onPageSelected
        // for the starting page.
        calendarPager.setCurrentItem(CalendarUtil.getMonthPosition(Calendar.getInstance()));
        updateHeader(CalendarUtil.getMonthPosition(Calendar.getInstance()));
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        refreshTotalDays();
    }

    final void refreshTotalDays() {
        // Reread from WordDatabase on every call, so it reflects punches saved since the last
        // refresh.
        totalDaysText.setText("总共打卡天数：" + WordDatabase.getInstance(this).getTotalPunchDays() + "天");
    }

    private void findViews() {
        monthText = (TextView) findViewById(R.id.month);
        yearText = (TextView) findViewById(R.id.year);
        calendarPager = (ViewPager) findViewById(R.id.calendar_pager);
        prevButton = (ImageView) findViewById(R.id.prev);
        nextButton = (ImageView) findViewById(R.id.next);
        totalDaysText = (TextView) findViewById(R.id.total_day_text);
    }

    final void updateHeader(int position) {
        // With base year B, position 14 gives year B + 1 and month 14 % 12 + 1 = 3.
        yearText.setText("" + (CalendarUtil.getBaseYear() + position / 12));
        int month = position % 12 + 1;
        monthText.setText(CalendarUtil.getMonthName(month));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next: {
                // ViewPager clamps the target to its page range, so pressing next on the last page
                // or prev on the first does nothing.
                calendarPager.setCurrentItem(calendarPager.getCurrentItem() + 1);
                break;
            }
            case R.id.prev: {
                calendarPager.setCurrentItem(calendarPager.getCurrentItem() - 1);
                break;
            }
            default: break;
        }
    }

    protected void loadPunchData() {
        // what 0 shows the loading dialog; PunchRecordManager is then expected to post 1 on
        // success or another value on failure.
        punchHandler.sendMessage(punchHandler.obtainMessage(0));
        PunchRecordManager.getInstance(this).loadRecords(punchHandler);
    }

    ProgressDialog progressDialog = null;
    /**
     * Set in onDestroy so that late handler messages don't open dialogs or touch views after the
     * activity is gone.
     */
    private boolean destroyed = false;

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Queued messages for both handlers are dropped, and an open progress dialog is dismissed,
        // before super.onDestroy.
        punchHandler.removeCallbacksAndMessages(null);
        punchResultHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    Handler punchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // The same progressDialog field is written by punchResultHandler, so whichever
                    // dialog opened last is the one dismissed.
                    progressDialog = ProgressDialog.show(PunchOutCalendarActivity.this, null, "加载数据中");
                    break;
                case 1: // 成功
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A successful load rebuilds the whole pager so pages show the freshly loaded
                    // records.
                    setupPager();
                    break;
                default: // 失败
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    PunchSession pendingSession;
    CalendarDayView pendingDayView;
    @Override
    public void onPunchRequest(CalendarDayView dayView, PunchSession session) {
        // The session and day view are remembered in fields before either branch runs.
        pendingSession = session;
        pendingDayView = dayView;
        if (!ExamDataLoader.getInstance(this).isLoggedIn()) {
            // The session is bound to the tapped day view before registration is opened with code
            // 6.
            session.bind(dayView);
            RegisterActivity.launch(this, 6);
        } else {
            // Sends what 0 first so the punching dialog is up before the request starts.
            punchResultHandler.sendEmptyMessage(0);
            PunchRecordManager.getInstance(this).punch(punchResultHandler, dayView);
        }
    }

    Handler punchResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    progressDialog = ProgressDialog.show(PunchOutCalendarActivity.this, null, "打卡中");
                    break;
                }
                case 1: { // 成功
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    refreshTotalDays();
                    // Pages are redrawn so the newly punched day appears.
                    calendarAdapter.notifyDataSetChanged();
                    break;
                }
                default: { // 失败
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(PunchOutCalendarActivity.this, "请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    @Override
    public void onDateSelected(int date) {
        // date is read as a six-digit yyMMdd number: "20" is prefixed, then the string is cut into
        // four year, two month and two day digits. Fewer digits make substring throw or misread
        // the fields.
        String dateStr = "20" + date;
        int year = Integer.valueOf(dateStr.substring(0, 4));
        int month = Integer.valueOf(dateStr.substring(4,6));
        int day = Integer.valueOf(dateStr.substring(6,8));
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1.
        c.set(year, month - 1, day);
        // Pages are redrawn before the pager jumps to the selected date's month.
        calendarAdapter.notifyDataSetChanged();
        calendarPager.setCurrentItem(CalendarUtil.getMonthPosition(c));
    }
}
