/*
 * Hosts the main screen: a ViewPager2 with swiping disabled, paired with a custom bottom
 * navigation bar, plus dialogs and navigation driven by HomeViewModel LiveData and by intents that
 * reach onNewIntent. onCreate stores a weak static reference, inflates the layout, runs initView
 * to create the adapter and link bar and pager, and only then binds the observers, since the tab
 * observer reads the lateinit adapter. A page-change callback keeps the bar highlight and
 * currentPage in step however the page changes. Like GivePraiseActivity, a delayed pendingNotify
 * flag triggers a praise prompt on the next focus gain. The back key exits only when pressed twice
 * within three seconds.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.MainPagerAdapter
import cn.edu.garmero.wordsnet_d.bean.CouponBean
import cn.edu.garmero.wordsnet_d.bean.json.CustomAdItem
import cn.edu.garmero.wordsnet_d.broadcast.AlarmReceiver
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog
import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.HomeViewModel
import cn.edu.garmero.wordsnet_d.ui.view.bottom_navigation_view.OnItemSelectedListener
import cn.edu.garmero.wordsnet_d.ui.view.bottom_navigation_view.ZMBottomNavigationView
import cn.edu.garmero.wordsnet_d.ui.view.coupon.CountDownView
import cn.edu.garmero.wordsnet_d.ui.view.coupon.CouponView
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.util.AppLauncher
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DeepLinkRouter
import cn.edu.garmero.wordsnet_d.util.GivePraiseHelper
import cn.edu.garmero.wordsnet_d.util.ThemeManager
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.CrashReportingObserver

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import io.reactivex.Observable

/**
 * @description 主界面
 */
class MainActivity : BaseVMActivity<HomeViewModel>() {

    /**
     * Created in initView; onSelectTab reads its item count for bounds checking.
     */
    private lateinit var adapter: MainPagerAdapter
    /**
     * Written only through runOnUiThread, so it is read and written on the main thread alone.
     */
    private var pendingNotify = false
    /**
     * Updated only by the page-change callback; a bar tap that opens an ad link leaves it
     * unchanged because the pager does not move.
     */
    private var currentPage: Int = 0
    /**
     * Starts at 0, so the first back press always gives a difference far above 3000 and shows the
     * toast.
     */
    private var lastBackPressTime = 0L

    override fun getBarStyle(): BaseToolbarActivity.BarStyle {
        return BaseToolbarActivity.BarStyle.NONE
    }

    override fun initBars() {
        setStatusBarStyle(ColorUtils.resolveThemeColor(this, R.attr.colorPrimary, R.color.colorPrimary), false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The weak reference lets the companion hand out this screen without keeping it alive;
        // getInstance returns null once it is collected.
        instance = WeakReference(this)
        setContentView(R.layout.activity_main)
        initView()
        bindViewModel()
    }

    /** Shows the tab at index, as tapping it in the bottom bar does. */
    fun selectTab(index: Int) {
        // Not bounds-checked, unlike onSelectTab; false jumps without a scroll animation.
        findViewById<ViewPager2>(R.id.mainViewPager).setCurrentItem(index, false)
    }

    private fun onCouponReceived(activity: MainActivity, it: CouponBean?){
        if (null != it) {
            activity.showEarnCouponDialog(it)
        }
    }

    /**
     * Observes loadingState: true opens VipCommodityActivity with the KAOYAN1_ESSAY code and logs
     * an event; false does nothing.
     */
    private fun onKaoyanEssayPurchase(activity: MainActivity, it: Boolean){
        if (it) {
            VipCommodityActivity.start(activity, ContentType.KAOYAN1_ESSAY.code)
            AnalyticsEvents.logClickReadingRecalled(activity);
        }
    }

    private fun enablePendingNotifyAfterDelay(activity: MainActivity) {
        // delay emits on the computation thread, so the flag write is posted back to the UI
        // thread.
        Observable.just(1000)
            .delay(1000L, TimeUnit.MILLISECONDS)
            .subscribe(object : CrashReportingObserver<Int>() {
                override fun onResult(t: Int) {
                    activity.runOnUiThread { activity.pendingNotify = true }
                }
            })
    }

    private fun onSelectTab(activity: MainActivity, it: Int){
        // With, say, 4 pages, values 0 to 3 move the pager with animation, while -1 or 4 are
        // ignored.
        if (it >= 0 && it < activity.adapter.getItemCount()) {
            activity.findViewById<ViewPager2>(R.id.mainViewPager)
                .setCurrentItem(it)
        }
    }

    /**
     * The Boolean is ignored; every studyState emission calls openMarket, whose callback schedules
     * pendingNotify.
     */
    private fun onLoggedIn(activity: MainActivity, it: Boolean?){
        AppLauncher.openMarket(activity, "cn.edu.garmero.wordsnet_d") {
            activity.enablePendingNotifyAfterDelay(activity)
        }
    }

    /**
     * The value is ignored; every errorState emission launches the market for
     * AppLauncher.ownPackage.
     */
    private fun onPermissionResult(activity: MainActivity, it: Boolean?){
        AppLauncher.launchMarket(activity, AppLauncher.ownPackage)
    }

    private fun applyAdItems(activity: MainActivity, it: Map<Int, CustomAdItem>){
        // Map keys 8 and 9 feed bar items 1 and 2; a missing key leaves that item's image as it
        // was.
        val catAd = it[8]
        val yikanAd = it[9]
        if (catAd != null) {
            activity.findViewById<ZMBottomNavigationView>(R.id.mainBottomNavigationView1)
                .loadItemImage(1, catAd.picLink)
        }
        if (null != yikanAd) {
            activity.findViewById<ZMBottomNavigationView>(R.id.mainBottomNavigationView1)
                .loadItemImage(2, yikanAd.picLink)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing "flag" extra yields 0, which matches no branch, so nothing happens.
        when (intent!!.getIntExtra("flag", 0)) {
            1 -> {
                // finish runs right after starting login, so this screen does not stay behind it.
                LoginActivity.startAfterLogout(this, true, intent.getStringExtra("lastUserID"))
                finish()
            }
            2 -> {
                ExamRunActivity.start(this, 0)
            }
            3 -> {
                findViewById<ViewPager2>(R.id.mainViewPager)?.apply {
                    setCurrentItem(2, false)
                }
            }
            4 -> {
                findViewById<ViewPager2>(R.id.mainViewPager)?.apply {
                    setCurrentItem(3, false)
                }
            }
            5 -> {
                // Only a positive id is pushed to tabLiveData; the default -1 still switches to
                // page 1 without changing the category.
                val categoryId = intent.getIntExtra("categoryId", -1)
                if (categoryId > 0) {
                    viewModel.tabLiveData.value = categoryId
                }
                findViewById<ViewPager2>(R.id.mainViewPager)?.apply {
                    setCurrentItem(1, false)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume cancels the alarm managed by AlarmReceiver.
        AlarmReceiver.cancelAlarm(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The flag is consumed once, so only the first focus gain after it is raised shows the
        // prompt.
        if (pendingNotify && hasFocus) {
            GivePraiseHelper.requestPraise(this, true, true, false)
            pendingNotify = false
        }
    }

    private fun showBookAuthorityDialog(activity: MainActivity, bundle: Bundle?){
        val bookDialog = BookIntroduceDialog()
        bookDialog.arguments = bundle
        bookDialog.show(supportFragmentManager, "bookAuthority")
    }

    private fun handleBackPress(){
        val currentTime = System.currentTimeMillis()
        // Presses at 0 ms and 2500 ms give 2500, not above 3000, so the screen finishes; presses
        // at 0 and 4000 show the toast again and restart the window.
        if (currentTime - lastBackPressTime > 3000) {
            ToastUtils.showToastAsync("再按一次退出")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    private fun initView(){
        findViewById<ZMBottomNavigationView>(R.id.mainBottomNavigationView1)
            .onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Tapping the tab already shown does nothing, not even the analytics log.
                if (currentPage == index) {
                    return
                }
                val customAdItem = viewModel.getCustomAdItem(index)
                // An ad with a non-empty skipLink turns the tap into a deep link instead of a page
                // change.
                if (customAdItem != null && customAdItem.skipLink.isNotEmpty()) {
                    DeepLinkRouter.handleUrl(this@MainActivity, customAdItem.skipLink)
                } else {
                    findViewById<ViewPager2>(R.id.mainViewPager)
                        .setCurrentItem(index, false)
                }
                // The log for index 1 runs whether the tap opened a link or switched pages.
                when (index) {
                    1 -> {
                        AnalyticsEvents.logReadingList(this@MainActivity)
                    }
                }
            }
        }
        adapter = MainPagerAdapter(this)
        findViewById<ViewPager2>(R.id.mainViewPager).apply {
            adapter = this@MainActivity.adapter
            (getChildAt(0) as RecyclerView).setItemViewCacheSize(3)
            // With swiping off, pages change only through setCurrentItem calls.
            isUserInputEnabled = false
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // The bar selection follows every page change, including those from intents
                    // and LiveData.
                    this@MainActivity.findViewById<ZMBottomNavigationView>(R.id.mainBottomNavigationView1).setSelected(position)
                    currentPage = position
                }
            })
        }
    }

    private fun dismissDialog(dialog: CenteredDialog, view: View){
        dialog.dismiss()
    }

    private fun openCouponLink(activity: MainActivity, couponBean: CouponBean, dialog: CenteredDialog, view: View){
        DeepLinkRouter.handleUrl(activity, couponBean.link)
        dialog.dismiss()
    }

    private fun onCouponDialogDismiss(view: CountDownView, di: DialogInterface){
        view.unregisterLifecycle()
    }

    private fun showEarnCouponDialog(couponBean: CouponBean){
        val view = layoutInflater.inflate(R.layout.dialog_earn_coupon, null)
        val dialog = CenteredDialog(this, view, R.style.DialogAnim, false)
        val countDown = view.findViewById<CountDownView>(R.id.dialogCouponCount)
        // endTime comes straight from the coupon for the countdown.
        countDown.endTime = couponBean.endTime
        view.findViewById<CouponView>(R.id.dialogCouponCardView).couponBean = couponBean
        view.findViewById<View>(R.id.dialogCouponClose).setOnClickListener {
            dismissDialog(dialog, it)
        }
        view.findViewById<TextView>(R.id.dialogCouponOpen).setOnClickListener {
            openCouponLink(this, couponBean, dialog, it)
        }
        // View.setForeground on a plain View needs API 23, so the night-mode overlay is skipped
        // below that level.
        if (ThemeManager.isNightMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setForeground(ColorDrawable(Color.parseColor("#4D000000")))
        }
        // Runs on every dismissal path (close, open link or otherwise), so the countdown always
        // drops its lifecycle registration.
        dialog.setOnDismissListener {
            onCouponDialogDismiss(countDown, it)
        }
        dialog.show()
    }

    private fun bindViewModel(){
        // Every observer is tied to this activity's lifecycle, so none are delivered before it
        // starts or after it is destroyed.
        viewModel.bundleLiveData.observe(this) {
            showBookAuthorityDialog(this@MainActivity, it)
        }
        viewModel.couponLiveData.observe(this, { onCouponReceived(this, it) })
        viewModel.positionLiveData.observe(this, { onSelectTab(this, it) })
        viewModel.customAdLiveData.observe(this, { applyAdItems(this, it) })
        viewModel.loadingState.observe(this, { onKaoyanEssayPurchase(this, it) })
        viewModel.studyState.observe(this, { onLoggedIn(this, it) })
        viewModel.errorState.observe(this, { onPermissionResult(this, it) })
    }

    /**
     * 拦截back键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Returning true consumes the key, so the default back handling never runs and
            // handleBackPress alone decides.
            KeyEvent.KEYCODE_BACK -> {
                handleBackPress()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    companion object {
        /** Java callers reach the companion as MainActivity.launcher. */
        @JvmField val launcher = this

        /**
         * Set in onCreate and never cleared here; the weak reference alone releases the activity.
         */
        private var instance: WeakReference<MainActivity>? = null

        /** Notifications not yet looked at; the notification page sets it back to 0. */
        @JvmField var notifyCount = 0

        /** The main screen while it is open, else null. */
        @JvmStatic
        fun getInstance(): MainActivity? = instance?.get()

        /**
         * NEW_TASK with CLEAR_TASK removes every activity in the task and starts a fresh
         * MainActivity; NEW_TASK also lets non-activity contexts call this.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            })
        }

        /** Returns to the main screen, as start does. */
        fun launchMain(context: Context) = start(context)
    }
}
