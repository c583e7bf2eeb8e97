/*
 * Shows a lock screen that pages through words the word store returns as not yet learned, with a
 * clock, date and charging header above them. Touches on the main view go first to a gesture
 * detector: its onDown records the pager and background geometry, and its onScroll drags the pager
 * sideways or the background upward. On release, the touch listener switches page or unlocks, then
 * restores both layouts. The activity ends through finishMyActivity, which unregisters the
 * receivers set up in initViews; this happens when a call rings or is answered, when the empty
 * fourth page is selected, or after a long upward swipe. mContext and the header text views are
 * static, so the static setters work only while an instance has set them.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.BroadcastReceiver.DateTimeReceiver;
import cn.edu.garmero.wordsnet_d.BroadcastReceiver.HomeKeyEventBroadCastReceiver;
import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.WordDetailForLockAdapter;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.db.WordFactory;
import cn.edu.garmero.wordsnet_d.fragment.WordDetailForLockFragment;
import cn.edu.garmero.wordsnet_d.view.LockViewPager;

import com.common.activity.BaseActivity;
import com.common.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** 
 * 本类：负责“锁屏界面”的UI设计及逻辑*/

public class LockActivity1 extends BaseActivity {

    /* 用于显示单词 */
    private LockViewPager mPager;
    /* 单词detail的适配器 */
    private FragmentStatePagerAdapter mPagerAdapter;
    /* 显示时间等内容的LinearLayout（头部） */
    private LinearLayout mLockHeadContainer;
    /* 用于显示 时间 */
    private static TextView time_text;
    /* 用于显示 日期 */
    private static TextView date_text;
    /* 用于显示 电量 */
    private static TextView power_text;
    /* 显示“1234”指示标签的ImageView及其背景 */
    private ImageView lock1234;

    /**
     * Full-screen background that follows an upward drag and is laid back at full size on release.
     */
    private RelativeLayout lockBg;

    private RelativeLayout mMainView;

    /**
     * Words loaded for the pages; only the first three are shown, one per word page.
     */
    private List<OneWord> mWordList;

    /**
     * Set to the running instance in onCreate and returned by getContext; cleared in onDestroy
     * while it still refers to this instance.
     */
    public static Context mContext;

    /**
     * Keeps three pages on each side of the current one alive, so all four pages stay created.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 3;

    /**
     * Indicator drawables indexed by page position, 0 to 3.
     */
    private int[] bitmaps;

    private ArrayList<Fragment> fragmentsList;

    private GestureDetector mGestureDetector;

    /**
     * Pager position and size, and background size, recorded on each touch down so drags can
     * offset from them and the release can restore them.
     */
    private float leftForPager;
    private float topForPager;
    private float widthForPager;
    private float heightForPager;
    private float widthFull;
    private float heightFull;
    /**
     * Touch-down point that drag and swipe distances are measured from.
     */
    private float startx;
    private float starty;

    private ScreenUtil.Screen screen;

    /**
     * Direction lock: both flags are set on touch down, and onScroll clears one once the finger
     * moves clearly along the other axis.
     */
    private boolean moveVertical;
    private boolean moveHorizontal;

    private HomeKeyEventBroadCastReceiver homeKeyReceiver;

    private DateTimeReceiver dateTimerReceiver;

    private TelephonyManager tm;

    /**
     * Finishes the lock screen when a call starts ringing or goes off hook, so it does not cover
     * the call.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
                Log.i("LockActivity", "监听到通话状态有变化");
                finishMyActivity();
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the views are built, so getContext returns this instance from here
        // until onDestroy clears it.
        mContext = this;
        setContentView(R.layout.activity_lock);
        findViews();
        initViews();
    }

    private void findViews() {
        mMainView = (RelativeLayout) findViewById(R.id.main_view);
        mPager = (LockViewPager) findViewById(R.id.word_detail_pager);
        mLockHeadContainer = (LinearLayout) findViewById(R.id.lock_head_container);
        lock1234 = (ImageView) findViewById(R.id.lock1234);
        lockBg = (RelativeLayout) findViewById(R.id.lock_fillscreen);
        tm  = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    }

    private void initViews() {
        mRegisterReceiver();
        // Paired with the LISTEN_NONE call in onDestroy.
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        bitmaps = new int[4];
        bitmaps[0] = R.drawable.lock1;
        bitmaps[1] = R.drawable.lock2;
        bitmaps[2] = R.drawable.lock3;
        bitmaps[3] = R.drawable.lock4;

        // Page 0 is current at start, so its indicator is shown first.
        lock1234.setBackgroundResource(bitmaps[0]);
        createLockPagerView();
        createLockHeadView();
    }

    /* 加载pagerView的数据内容，单词信息 */
    private void createLockPagerView() {

        // The list must hold at least three words, since indices 0 to 2 are read below; the fourth
        // page gets null and serves as the unlock page.
        mWordList = WordFactory.getInstance(this).getUnLnWords(4);
        fragmentsList = new ArrayList<Fragment>();

        Fragment activityfragment1 = new WordDetailForLockFragment(mWordList.get(0));
        Fragment activityfragment2 = new WordDetailForLockFragment(mWordList.get(1));
        Fragment activityfragment3 = new WordDetailForLockFragment(mWordList.get(2));
        Fragment activityfragment4 = new WordDetailForLockFragment(null);

        fragmentsList.add(activityfragment1);
        fragmentsList.add(activityfragment2);
        fragmentsList.add(activityfragment3);
        fragmentsList.add(activityfragment4);

        mPagerAdapter = new WordDetailForLockAdapter(this, getSupportFragmentManager(), fragmentsList);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
        mPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                lock1234.setBackgroundResource(bitmaps[arg0]);
                // Selecting the last, empty page (index 3) unlocks.
                if (arg0 == 3) {
                    finishMyActivity();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


        screen = ScreenUtil.getScreenPix(this);
        mGestureDetector = new GestureDetector(this, new MyOnGestureListener());

        mMainView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's onDown and onScroll update the drag state. The release logic
                // below runs only when the detector reports the event unhandled, which is the case
                // for an ordinary drag release because onFling returns false.
                boolean result = mGestureDetector.onTouchEvent(event);
                if (!result) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (moveVertical) {
                            // An upward swipe longer than a third of the screen height unlocks; on
                            // a 1920-pixel-high screen, the finger must rise more than 640 pixels.
                            if (starty - event.getY() > screen.heightPixels / 3) {
                                finishMyActivity();
                            }
                        }
                        // The pager always snaps back to its recorded position; any page change
                        // happens through arrowScroll.
                        mPager.layout((int)leftForPager, (int)topForPager,
                                (int)(leftForPager + widthForPager), (int)(topForPager + heightForPager));
                        if (moveHorizontal) {
                            float x_distent = event.getX() - startx;
                            float x_limit = screen.widthPixels / 3;
                            // A horizontal drag beyond a third of the width turns the page. On a
                            // 1080-pixel-wide screen, dragging 400 pixels left gives -400, which
                            // is past -360, so the next page is shown; dragging right shows the
                            // previous page.
                            if (x_distent > x_limit || x_distent < -x_limit) {
                                if (x_distent > 0) {
                                    mPager.arrowScroll(View.FOCUS_BACKWARD);
                                } else if (x_distent <= 0) {
                                    mPager.arrowScroll(View.FOCUS_FORWARD);
                                }
                            }
                        }
                        // The background is restored to full size whether or not the swipe
                        // unlocked.
                        lockBg.layout(0, 0, (int)widthFull, (int)heightFull);
                    }
                }
                // Returning true keeps this view receiving the rest of each gesture after its down
                // event.
                return true;
            }
        });}



    /* 加载头部标签的内容，时间，日期等 */
    private void createLockHeadView() {
        View headView = View.inflate(this, R.layout.view_lock_head, null);
        time_text = (TextView) headView.findViewById(R.id.time_text);
        date_text = (TextView) headView.findViewById(R.id.date_text);
        power_text = (TextView) headView.findViewById(R.id.power_text);
        setTime();
        setDate();
        setPower("");
        mLockHeadContainer.addView(headView);
    }

    /* 设置电量显示 */
    public static void setPower(String str) {
        // Relies on power_text set by createLockHeadView. "100%" shows the full message, any other
        // non-empty text shows the charging message with that text appended, and empty text clears
        // the label.
        if( str.equals("100%"))
            power_text.setText("电量已满");
        else
        if(!str.equals(""))
            power_text.setText("正在充电" + str);
        else power_text.setText("");
    }

    /* 设置日期显示 */
    public static void setDate() {
        String timestampString = null;
        String formats = "MM月dd日";
        SimpleDateFormat format = new SimpleDateFormat(formats);
        Date curDate = new Date(System.currentTimeMillis());
        timestampString = format.format(curDate);
        // 获取并设置星期
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so 1 maps to the Sunday character
        // and 2 to 7 map to Monday through Saturday.
        String week = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(week)) {
            week = "日";
        } else if ("2".equals(week)) {
            week = "一";
        } else if ("3".equals(week)) {
            week = "二";
        } else if ("4".equals(week)) {
            week = "三";
        } else if ("5".equals(week)) {
            week = "四";
        } else if ("6".equals(week)) {
            week = "五";
        } else if ("7".equals(week)) {
            week = "六";
        }
        // The final text is month and day, two spaces, then 星期 followed by the weekday character.
        timestampString += "  星期" + week;
        date_text.setText(timestampString);
    }

    /* 设置时间显示 */
    public static void setTime() {
        // Hours and minutes in 24-hour form; the header sets this once when it is built.
        String formats = "HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(formats);
        Date curDate = new Date(System.currentTimeMillis());
        String timestampString = format.format(curDate);
        time_text.setText(timestampString);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent event) {
        // Back, search and menu are swallowed so they cannot leave the lock screen; every other
        // key gets the default handling.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_SEARCH && event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(i, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking for the analytics library, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        Log.i("LockActivity", "onDestroy");
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        // The statics are cleared only if no newer instance has replaced mContext, so a lock
        // screen created after this one keeps its views.
        if (mContext == this) {
            mContext = null;
            time_text = null;
            date_text = null;
            power_text = null;
        }
        super.onDestroy();
    }

    //获得锁屏字段的Context
    public static Context getContext(){
        return mContext;
    }

    //按home键时，finish锁屏界面
    public void finishMyActivity(){
        Log.i("finish LockActivity","success");
        // Receivers are unregistered here, before finish. A repeated call, such as a phone call
        // arriving after the last page was selected, throws inside mUnregisterReceiver and is
        // caught there.
        mUnregisterReceiver();

        finish();
    }

    class MyOnGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // The adapter item for the current page is cast to the word fragment, which this
            // relies on for every page, including the empty last one.
            WordDetailForLockFragment tempFragment = (WordDetailForLockFragment)mPagerAdapter.getItem(mPager.getCurrentItem());
            //把这个单词内容展示
            tempFragment.displayWordView();
            // Snapshot taken at each touch down; onScroll offsets from it and the release restores
            // it.
            leftForPager = mPager.getX();
            topForPager = mPager.getY();
            widthForPager = mPager.getWidth();
            heightForPager = mPager.getHeight();
            widthFull = lockBg.getWidth();
            heightFull = lockBg.getHeight();

            Log.i("LockActivity:", "widthFull" + widthFull);
            Log.i("LockActivity:", "heightFull" + heightFull);


            startx = e.getX();
            starty = e.getY();
            // Both directions stay possible until onScroll sees which axis the finger moves along.
            moveVertical = true;
            moveHorizontal = true;
            return true;
        }
        @Override
        public void onShowPress(MotionEvent e) {
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.e("touch", "single tap");
            return true;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (e2.getAction() == MotionEvent.ACTION_MOVE) {
                float x = e2.getX();
                float y = e2.getY();
                if (moveHorizontal) {
                    // Horizontal movement over 10 pixels locks out vertical and is checked first.
                    // For example, moving 12 right and 8 up clears moveVertical, so the later
                    // 5-pixel vertical test is skipped and the drag stays horizontal.
                    if (Math.abs(startx - x) > 10) {
                        moveVertical = false;
                    }
                }
                if (moveVertical) {
                    if (Math.abs(starty - y) > 5) {
                        moveHorizontal = false;
                    }
                }
                // Shifts the pager by the horizontal distance from the touch-down point, keeping
                // its top and size.
                if (moveHorizontal) {
                    mPager.layout((int)(leftForPager + x - startx), (int)topForPager,
                            (int)(leftForPager + widthForPager + x - startx), (int)(topForPager + heightForPager));
                }
                if (moveVertical) {
                    float y_distent = y - starty;
                    // Only upward drags move the background, by the same distance, keeping its
                    // height.
                    if (y_distent <= 0) {
                        lockBg.layout(0, (int)y_distent, (int)(widthFull + 0), (int)(y_distent + heightFull));
                    }
                }
            }
            // Moves are reported as unhandled, which the touch listener ignores because it acts
            // only on ACTION_UP.
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) {

        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }
    }

    private void mRegisterReceiver(){
        //监听home键receiver
        homeKeyReceiver = new HomeKeyEventBroadCastReceiver();
        // This broadcast carries the reason extra that the home-key receiver inspects.
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter1);
        //系统时间改变广播receiver
        dateTimerReceiver = new DateTimeReceiver();
        IntentFilter filter2 = new IntentFilter();
        // Time ticks, date changes and battery changes all go to DateTimeReceiver; time ticks are
        // delivered only to receivers registered in code like this.
        filter2.addAction(Intent.ACTION_TIME_TICK);
        filter2.addAction(Intent.ACTION_DATE_CHANGED);
        filter2.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(dateTimerReceiver, filter2);
    }

    private void mUnregisterReceiver(){
        // Unregistering a receiver that is no longer registered throws, and that is caught and
        // logged here.
        try {
            unregisterReceiver(dateTimerReceiver);
            unregisterReceiver(homeKeyReceiver);
        }catch(Exception e){
            Log.i("LockActivity抛出异常", "UnregisterReceiver失败");
        }
    }
}
