/*
 * Drives a day-by-day training camp page that is built entirely from ViewModel LiveData.
 * observeViewModel registers one observer per stream, and each emission calls one method: it may
 * render the before-open countdown panel, inflate the camp layout, build the day tabs from the
 * course detail, fill the three task cards, or open the oath, guide and refund dialogs. Clicks
 * call back into the ViewModel (onOath, onGuide, onOpen, checkSyncTime, queryReturnState), and the
 * results return through the same observers. The fields wordCount, essayCount and currentTabIndex
 * are shared by the tab and card code. Each tab carries a TaskWrap in its tag, so
 * applyCourseDetail must run before selectTab can show a day's progress.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.home

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseDetail
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseStatistics
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampReturnMoney
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog
import cn.edu.garmero.wordsnet_d.widget.dialog.ConfirmDialog
import cn.edu.garmero.wordsnet_d.util.ZmIcon
import cn.edu.garmero.wordsnet_d.util.ActivityLauncher
import cn.edu.garmero.wordsnet_d.util.DateFormatter
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.ScreenUtil
import cn.edu.garmero.wordsnet_d.util.StringUtils
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity
import cn.edu.garmero.wordsnet_d.home.word.WordFragment
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SettingPlanActivity
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseVMFragment
import cn.edu.garmero.wordsnet_d.mvvm.vm.fragment.WordFragmentPage3VM

import com.google.android.material.tabs.TabLayout
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.view.IconicsImageView

import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * 单词页面第三页
 * 训练营
 */

class WordFragmentPage3 : BaseVMFragment<WordFragmentPage3VM>(){
    // 训练营id
    private var courseId : Int? = null
    /**
     * Latest course detail taken from the detail LiveData; applyCourseDetail reads its start time,
     * day count and per-day statics to build the tabs.
     */
    private var courseDetail : CampCourseDetail? = null
    /**
     * Index of today's tab, set by applyCourseDetail and null until the first detail arrives;
     * selectTab shows the finish button only on this tab, and refreshTodayTab restyles it.
     */
    private var currentTabIndex : Int? = null
    /**
     * Each dialog is kept so that a repeated LiveData emission returns early while that dialog is
     * already showing, instead of stacking a second copy.
     */
    private var swearDialog : Dialog? = null
    private var guideDialog : Dialog? = null
    private var returnMoneyDialog : Dialog? = null

    /**
     * Root view inflated from the before-open ViewStub; it is removed from its parent when the
     * today-done stream emits, so the camp layout replaces it.
     */
    private var beforeOpenView : View? = null
    /**
     * Created only while the camp has not opened yet, to enable the open button at the start time;
     * onPause cancels it.
     */
    private var timer : Timer? = null
    /**
     * Daily new-word target; it keeps this default until the task LiveData emits and is used in
     * card titles, tips, guide text and as the cap on shown progress.
     */
    private var wordCount : Int = 50
    /**
     * Daily article target, replaced by the task LiveData's read value.
     */
    private var essayCount : Int = 1

    /**
     * Bundle.getInt returns 0 for a missing key, so courseId is null only when the fragment has no
     * arguments, and then the ViewModel gets no id.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        courseId = arguments?.getInt("courseId")

        courseId?.let {
            vm.setId(it)
        }
        observeViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_word_page3, container, false)
    }

    /**
     * Hands the error-view stub to the base class; requireView throws if it is called before
     * onCreateView has returned a view.
     */
    override fun getViewStub(): ViewStub? {
        return requireView().findViewById(R.id.campErrorViewStub)
    }

    /**
     * Cancelling drops any pending task that enables the open button; a new one is scheduled only
     * when showBeforeOpenPanel runs again.
     */
    override fun onPause() {
        super.onPause()
        timer?.cancel()
    }

    /**
     * 观察 ViewModel
     */
    private fun observeViewModel() {
        // The guide stream opens the oath dialog, while the unlock stream opens the guide dialog,
        // which in turn closes the oath dialog.
        vm.getGuideLive().observe(viewLifecycleOwner, Observer {
            showSwearDialog()
        })
        vm.getUnlockLive().observe(viewLifecycleOwner, Observer {
            showGuideDialog()
        })
        vm.getMoneyLive().observe(viewLifecycleOwner, Observer {
            showReturnMoneyDialog(it)
        })
        // A null detail is ignored, so the tabs keep their last state.
        vm.getDetailAndDay().observe(viewLifecycleOwner, Observer {
            if(it != null){
                applyCourseDetail(it)
            }
        })
        // The before-open panel is detached from its parent rather than hidden, then the camp
        // layout is inflated in the same place.
        vm.getTodayDoneLive().observe(viewLifecycleOwner, Observer {
            beforeOpenView?.let {
                val parent = it.parent as? ViewGroup
                if(parent != null){
                    parent.removeView(it)
                }

            }
            initCampViews()
        })
        // A null task is ignored; new targets only relabel the cards here, and progress counts
        // change on the next selectTab.
        vm.getTaskLive().observe(viewLifecycleOwner, Observer {
            if(it == null) return@Observer
            wordCount = it.word_learn
            essayCount = it.read
            setupTaskCards()
        })
        vm.getFinishLive().observe(viewLifecycleOwner, Observer {
            refreshTodayTab()
        })
        vm.getRefundLive().observe(viewLifecycleOwner, Observer {
            handleReturnResult(it)
        })

        // Each emission is a pair of the open time in epoch millis and the contact ID shown on the
        // panel.
        vm.getTimeLiveData().observe(
            viewLifecycleOwner, Observer {
                showBeforeOpenPanel(it)
            })
    }

    /**
     * 初始化训练营视图
     */
    private fun initCampViews() {
        // ViewStub.inflate replaces the stub in the hierarchy, so after the first call the lookup
        // returns null and the layout is not inflated twice.
        if(requireView().findViewById<ViewStub>(R.id.campViewStub) != null){
            requireView().findViewById<ViewStub>(R.id.campViewStub).inflate()
        }

        view?.findViewById<TabLayout>(R.id.campTabLayout)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // A user tap passes force = false, because the tab is already selected and only the
            // day's content has to be redrawn.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    selectTab(it.position,false)
                }
            }

        })
        view?.findViewById<TextView>(R.id.campLearnFinishBtn)?.setOnClickListener {
            vm.checkSyncTime()
        }
    }

    // 刷新今日Tab，一般是在打卡任务达成时
    private fun refreshTodayTab(){
        // Today's tasks are done, so the bottom finish group is hidden and today's tab view gets
        // the finish mark; the tab's TaskWrap tag keeps its earlier state until applyCourseDetail
        // runs again.
        view?.findViewById<Group>(R.id.campBottomGroup)?.visibility = View.GONE
        currentTabIndex?.let {
            val tabLayout = view?.findViewById<TabLayout>(R.id.campTabLayout)
            var tab = tabLayout?.getTabAt(it)
            tab?.let {
                if(it.customView != null){
                    it.customView!!.findViewById<TextView>(R.id.trainTabTv).setBackgroundResource(R.drawable.camp_tab_today)

                    it.customView!!.findViewById<ImageView>(R.id.trainTabStateImg).visibility = View.VISIBLE
                    it.customView!!.findViewById<ImageView>(R.id.trainTabStateImg).setImageResource(R.drawable.camp_state_finish)

                }

            }

        }
    }

    // 设置三个任务卡片
    private fun setupTaskCards(){
        // 1.新学任务
        view?.findViewById<View>(R.id.campNewWordContainer)?.findViewById<TextView>(R.id.taskTitleTv)?.text = "新学${wordCount}词"
        // All three cards reuse the same child ids, so every lookup is scoped to its card
        // container first.
        view?.findViewById<View>(R.id.campNewWordContainer)?.findViewById<ImageView>(R.id.taskItemImg)?.setImageResource(R.drawable.camp_task_new_word)
        // If the parent is not a WordFragment, the safe cast yields null and the tap does nothing.
        view?.findViewById<View>(R.id.campNewWordContainer)?.findViewById<TextView>(R.id.taskToStudyBtn)?.setOnClickListener {
            // 跳转到单词学习界面
            (parentFragment as? WordFragment)?.scrollToPage(0)
        }

        // 2.复习任务
        view?.findViewById<View>(R.id.campReviewWordContainer)?.findViewById<TextView>(R.id.taskTitleTv)?.text = "复习所学词汇"
        view?.findViewById<View>(R.id.campReviewWordContainer)?.findViewById<ImageView>(R.id.taskItemImg)?.setImageResource(R.drawable.camp_task_review)
        view?.findViewById<View>(R.id.campReviewWordContainer)?.findViewById<TextView>(R.id.taskToStudyBtn)?.setOnClickListener {
            // 跳转到单词学习界面
            (parentFragment as? WordFragment)?.scrollToPage(0)
        }

        // 3.阅读任务
        view?.findViewById<View>(R.id.campEssayContainer)?.findViewById<TextView>(R.id.taskTitleTv)?.text = "阅读${essayCount}篇文章"
        view?.findViewById<View>(R.id.campEssayContainer)?.findViewById<ImageView>(R.id.taskItemImg)?.setImageResource(R.drawable.camp_task_essay)
        view?.findViewById<View>(R.id.campEssayContainer)?.findViewById<TextView>(R.id.taskToStudyBtn)?.setOnClickListener {
            // The reading card switches MainActivity to its tab 1; any failed cast leaves the tap
            // without effect.
            val activity = (parentFragment as? WordFragment)?.activity as? MainActivity
            activity?.selectTab(1)
        }

        // 底部提示
        view?.findViewById<TextView>(R.id.campTips2Content)?.let {
            // The tip text is a format string filled with the current daily word target.
            it.text = String.format(getString(R.string.camp_tip2),wordCount)
        }

    }

    /**
     * 显示引导弹窗
     */
    private fun showGuideDialog() {
        // The guide follows the oath, so an open oath dialog is dismissed before this one is
        // built.
        if (guideDialog?.isShowing == true){
            return
        }
        swearDialog?.dismiss()
        val view = layoutInflater.inflate(R.layout.dialog_camp_guide, null)
        view.findViewById<TextView>(R.id.trainGuideTv3).text= String.format(getString(R.string.camp_guide1),wordCount)
        view.findViewById<TextView>(R.id.trainGuideTv6).text = String.format(getString(R.string.camp_guide2),wordCount)
        // The width is set on both the content view and the window attributes, with bottom
        // gravity, so the dialog spans the screen along its bottom edge.
        view.minimumWidth = ScreenUtil.getScreenWidth()
        guideDialog = Dialog(activity, R.style.CampDialog)
        guideDialog?.setContentView(view)
        val window = guideDialog!!.window
        val lp = window!!.attributes
        lp.width = ScreenUtil.getScreenWidth()
        lp.gravity = Gravity.BOTTOM
        guideDialog!!.window!!.attributes = lp
        // Outside taps are ignored and BackKeyListener swallows Back, so only the confirm button
        // closes this dialog; the settings button opens SettingPlanActivity and leaves it showing.
        guideDialog?.setCanceledOnTouchOutside(false)
        guideDialog?.onWindowAttributesChanged(lp)
        guideDialog?.show()

        view.findViewById<TextView>(R.id.trainGuideSettingBtn).setOnClickListener {
            ActivityLauncher.start(activity, SettingPlanActivity::class.java)
        }
        view.findViewById<TextView>(R.id.trainGuideSureBtn).setOnClickListener {
            // The ViewModel is told the guide was accepted before the dialog closes.
            vm.onGuide()
            guideDialog?.dismiss()
        }
        guideDialog?.setOnKeyListener(BackKeyListener)
    }

    /**
     * 显示签定契约弹窗
     */
    private fun showSwearDialog(){
        // The oath dialog cannot be cancelled; the agree button only notifies the ViewModel, and
        // the dialog closes when the unlock stream later opens the guide dialog.
        if(swearDialog?.isShowing == true){
            return
        }
        val view = layoutInflater.inflate(R.layout.dialog_camp_swear, null)
        swearDialog = CenteredDialog(activity, view,R.style.CampDialog,false)
        // The first four characters of the layout text get a fixed color and an 18dp size, and the
        // rest is appended unstyled; for example "ABCDEFG" becomes styled "ABCD" plus plain "EFG".
        // The text must be at least four characters long, or subSequence throws.
        val temp = view.findViewById<TextView>(R.id.trainSwearTv).text
        val builder = SpannableStringBuilder()
        val span = SpannableString(temp.subSequence(0,4))
        span.setSpan(ForegroundColorSpan(Color.parseColor("#DF5537")), 0, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // AbsoluteSizeSpan takes pixels here, so the 18dp size is converted with the activity's
        // density first.
        span.setSpan(AbsoluteSizeSpan(DensityUtil.dpToPx(activity,18f)),0,span.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.append(span)
        builder.append(temp.subSequence(4,temp.length))

        view.findViewById<TextView>(R.id.trainSwearTv).text = builder
        view.findViewById<TextView>(R.id.trainSwearAgreeBtn).setOnClickListener {
            vm.onOath()
        }

        swearDialog?.setCanceledOnTouchOutside(false)
        swearDialog?.show()

        swearDialog?.setOnKeyListener(BackKeyListener)
    }

    /**
     * 显示返还成功弹窗
     */
    private fun showReturnSuccessDialog(){
        // Once the success message is dismissed, the parent pages reload, so the refund flow
        // always ends with fresh data.
        val returnSuccessDialog = ConfirmDialog().apply {
            setMessage("返还成功，契约金将在3～5日内退回原账户")
            setButtonText("我知道啦")
            setOnDismissListener(DialogInterface.OnDismissListener {
                // 刷新父页面
                reloadParentPages()
            })
        }
        returnSuccessDialog.show(activity)
    }

    // 显示开营前的面板
    private fun showBeforeOpenPanel(b: Pair<Long, String>?){
        // The stub is inflated only on the first call; later emissions update the views already
        // inflated.
        if(requireView().findViewById<ViewStub>(R.id.beforeOpenCampViewStub) != null){
            beforeOpenView = requireView().findViewById<ViewStub>(R.id.beforeOpenCampViewStub).inflate()
        }
        var calendar = Calendar.getInstance()
        // A null pair falls back to epoch 0. Calendar.MONTH is zero-based, hence the +1: a March
        // time gives 2 and is shown as 3月. Minutes are not padded, so 9:05 shows as 9点5分.
        calendar.timeInMillis = b?.first ?: 0L
        view?.findViewById<TextView>(R.id.beforeOpenDate)?.text = (calendar.get(Calendar.MONTH) + 1).toString() + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日"
        view?.findViewById<TextView>(R.id.beforeOpenTime)?.text = calendar.get(Calendar.HOUR_OF_DAY).toString() + "点" + calendar.get(
                Calendar.MINUTE) + "分"
        view?.findViewById<TextView>(R.id.beforeOpenWechat)?.text = "添加社群微信：" + b?.second
        view?.findViewById<TextView>(R.id.beforeOpenWechatCopy)?.setOnClickListener {
            // Tapping copy puts the contact ID on the system clipboard as plain text and shows a
            // toast.
            val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("", b?.second ?: "")
            cm.setPrimaryClip(mClipData)
            toast("已复制")
        }
        // The open button is enabled only when the open time is already in the past.
        val canStart = b!!.first < System.currentTimeMillis()
        view?.findViewById<TextView>(R.id.beforeOpenCampBtn)?.isEnabled = canStart
        view?.findViewById<TextView>(R.id.beforeOpenCampBtn)?.setOnClickListener {
            vm.onOpen()
        }

        // Timer runs its task on a background thread at the open time, so the enable is posted to
        // the view's UI thread; if the view is gone by then, nothing happens.
        if(!canStart){
            timer = Timer()
            timer?.schedule(object : TimerTask(){
                override fun run() {
                    view?.post { view?.findViewById<TextView>(R.id.beforeOpenCampBtn)?.isEnabled = true }
                }
            },Date(calendar.timeInMillis))
        }
    }

    /**
     * 显示返还签约时弹窗
     */
    private fun showReturnMoneyDialog(returnMoney: CampReturnMoney){
        // The message has three cases: a full refund, a partial refund when returnPrice is above
        // 0, or none. For example, a total of 30, returnPrice 20, totalDay 21 and finishCount 18
        // give the partial text with 3 missed days and 10 kept.
        if(returnMoneyDialog?.isShowing == true){
            return
        }
        val view = layoutInflater.inflate(R.layout.dialog_camp_complete, null)
        // 契约金全部返还
        if(returnMoney.totalContractMoney == returnMoney.returnPrice){
            view.findViewById<TextView>(R.id.trainCompleteTv2).text = getString(R.string.camp_return_all)
            view.findViewById<TextView>(R.id.trainCompleteBtn).setText("返还契约金")
        }else if(returnMoney.returnPrice > 0){
            // 还有部分退款
            view.findViewById<TextView>(R.id.trainCompleteTv2).text = String.format(getString(R.string.camp_return_part_money),returnMoney.totalDay - returnMoney.finishCount,returnMoney.totalContractMoney - returnMoney.returnPrice)
            view.findViewById<TextView>(R.id.trainCompleteBtn).setText("返还契约金")
        }else{
            // 都不返
            view.findViewById<TextView>(R.id.trainCompleteTv2).text = String.format(getString(R.string.camp_return_none),returnMoney.totalDay - returnMoney.finishCount,returnMoney.totalContractMoney - returnMoney.returnPrice)
            view.findViewById<TextView>(R.id.trainCompleteBtn).setText("下次努力")
        }

        // 赠送的图书为0，则隐藏
        if(returnMoney.bookPrice == null || returnMoney.bookPrice == 0){
            view.findViewById<ImageView>(R.id.trainCompleteGetImg1).visibility = View.GONE
            view.findViewById<TextView>(R.id.trainCompleteGetTv1).visibility = View.GONE
        }

        // 领取赠送东西的相关信息，一般是图书和会员

        view.findViewById<TextView>(R.id.trainCompleteGetTv1).text = String.format(getString(R.string.camp_get1),returnMoney.bookPrice)
        view.findViewById<TextView>(R.id.trainCompleteGetTv2).text = String.format(getString(R.string.camp_get2), returnMoney.vip1_price,StringUtils.formatMonth(returnMoney.vip1_month))
        view.findViewById<TextView>(R.id.trainCompleteGetTv3).text = String.format(getString(R.string.camp_get3),returnMoney.vip2_price,StringUtils.formatMonth(returnMoney.vip2_month))


        // The button only asks the ViewModel, telling it whether money is due back; the outcome
        // arrives through the refund stream and handleReturnResult.
        view.findViewById<TextView>(R.id.trainCompleteBtn).setOnClickListener {
            vm.queryReturnState(returnMoney.returnPrice > 0)
        }

        // The dialog is 90% of the screen width, for example 972px on a 1080px screen.
        returnMoneyDialog = CenteredDialog(activity, view, R.style.CampDialog, (ScreenUtil.getScreenWidth().toDouble() * 0.9).toInt())
        returnMoneyDialog?.setCanceledOnTouchOutside(false)
        returnMoneyDialog?.show()
        returnMoneyDialog?.setOnKeyListener(BackKeyListener)
    }

    // 刷新父页面
    private fun reloadParentPages(){
        (parentFragment as? WordFragment)?.reloadPages()
    }

    /**
     * Either branch ends in reloadParentPages: on success it runs after the success dialog is
     * dismissed, and on failure it runs at once.
     */
    private fun handleReturnResult(success:Boolean){
        // 关闭弹窗
        if(returnMoneyDialog?.isShowing == true){
            returnMoneyDialog?.dismiss()
        }

        if(success){
            // 退款成功，打开退款成功Dialog
            showReturnSuccessDialog()
        }else{
            // 否则刷新父页面
            reloadParentPages()
        }
    }

    /**
     * Builds or updates one tab per course day and then selects today's tab. Day i's state comes
     * from comparing i with today's index and from the day's haveFinish flag. For example, with 5
     * days and index 2, days 0 and 1 are FINISH or UNFINISH, day 2 is TODAY or TODAY_FINISH, and
     * days 3 and 4 are FUTURE.
     */
    private fun applyCourseDetail(c: Pair<CampCourseDetail, Int>){
        courseDetail = c.first
        if(courseDetail == null) return
        currentTabIndex = c.second

        val start = Calendar.getInstance().apply {
            timeInMillis = courseDetail!!.startTime
        }

        val end = Calendar.getInstance().apply {
            timeInMillis = courseDetail!!.endTime
        }

        // start moves forward one calendar day per iteration, so each tab is matched to the
        // statistics record whose date id equals that day; a day with no record gets null
        // statistics.
        for(i in 0 until courseDetail!!.getDays()){
            val static = courseDetail!!.statics.find { it.dateId == DateFormatter.toDateId(start.timeInMillis) }
            val taskState = if(i < currentTabIndex!!){
                if(static?.haveFinish == true){
                    TaskState.FINISH.value
                }else{
                    TaskState.UNFINISH.value
                }
            }else if(currentTabIndex != null && i == currentTabIndex){
                if(static?.haveFinish == true){
                    TaskState.TODAY_FINISH.value
                } else{
                    TaskState.TODAY.value
                }
            } else{
                TaskState.FUTURE.value
            }
            // addDayTab reuses any existing tab at this index, so a repeated detail emission
            // restyles the tabs instead of appending duplicates.
            addDayTab(i, TaskWrap(static, taskState, start.timeInMillis))

            start.add(Calendar.DAY_OF_YEAR,1)

        }

        // Forcing selection makes today's content appear on first load; if this selects a
        // different tab, the listener renders as well before this call renders again.
        selectTab(currentTabIndex!!,true)
    }


    /**
     * A TaskWrap stores only the Int value, so states are compared by value throughout.
     */
    private enum class TaskState(val value:Int){
        TODAY(1),TODAY_FINISH(2),FINISH(3), UNFINISH(4), FUTURE(5)
    }

    /**
     * Kept in each tab's tag to carry that day's statistics (null if none), its state and its
     * start-of-day millis into selectTab.
     */
    private data class TaskWrap(val statistics: CampCourseStatistics?, val state:Int, val date:Long)

    // 选择某个Tab
    private fun selectTab(index:Int,force:Boolean){
        /**
         * Renders the chosen day's cards from the TaskWrap in the tab's tag and returns early
         * while tabs have no tag yet. A finished day shows full targets. Otherwise progress is
         * capped at the target: wordLearn 63 with a target of 50 shows 50, and wordLearn 20 shows
         * 20.
         */
        val tabLayout = view?.findViewById<TabLayout>(R.id.campTabLayout)
        val tab = tabLayout?.getTabAt(index)
        if(force && tab != null) tab.select()
        if(tab?.tag == null) return
        val taskWrap = tab.tag!! as TaskWrap
        val taskState = taskWrap.state
        view?.findViewById<TextView>(R.id.campDateTv)?.text = DateFormatter.formatDate(taskWrap.date)
        // 1.显示新学单词数量
        val newWordFinish = if(taskWrap.statistics != null && taskWrap.statistics.haveFinish){
            wordCount
        }else{
            Math.min(taskWrap.statistics?.wordLearn ?: 0, wordCount)
        }
        updateTaskCard(view?.findViewById<View>(R.id.campNewWordContainer),newWordFinish, wordCount,taskState)

        // 2.显示复习单词数量
        val wordHasReview = taskWrap.statistics?.wordHasReview ?: 0
        val wordNeedReview = taskWrap.statistics?.content?.wordNeedReview ?: 0
        var reviewFinish = 0
        if(taskWrap.statistics != null && taskWrap.statistics.haveFinish){
            reviewFinish = wordNeedReview
        }else{
            reviewFinish = Math.min(wordHasReview, wordNeedReview)
        }
        updateTaskCard(view?.findViewById<View>(R.id.campReviewWordContainer),reviewFinish, wordNeedReview,taskState)

        // 3.显示阅读文章的数量
        val essayCountReaded = if(taskWrap.statistics != null && taskWrap.statistics.haveFinish){
            essayCount
        }else{
            Math.min(taskWrap.statistics?.readArticle ?: 0, essayCount)
        }
        updateTaskCard(view?.findViewById<View>(R.id.campEssayContainer),essayCountReaded, essayCount,taskState)


        // 只有今天才显示完成任务按钮，且该按钮是否可点击取决于所有任务是否都已完成
        if(currentTabIndex == null || index != currentTabIndex){
            view?.findViewById<Group>(R.id.campBottomGroup)?.visibility = View.GONE
        } else{
            // 如果题目做过了，则不显示结束按钮
            if(taskWrap.statistics != null && taskWrap.statistics.haveFinish){
                view?.findViewById<Group>(R.id.campBottomGroup)?.visibility = View.GONE
            }else{
                view?.findViewById<Group>(R.id.campBottomGroup)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.campLearnFinishBtn)?.isEnabled = newWordFinish >= wordCount && reviewFinish >= wordNeedReview && essayCountReaded >= essayCount
            }

        }
    }

    /**
     * Sets the card's count text as finishCount and "/taskCount", then picks a mode by state. A
     * future day shows only the future label. Today shows the finish icon once done, or the study
     * button. A past day always shows an icon, finished or unfinished.
     */
    private fun updateTaskCard(view:View?,finishCount:Int,taskCount:Int,taskState:Int){
        view?.findViewById<TextView>(R.id.taskSubTitleTv1)?.text = finishCount.toString()
        view?.findViewById<TextView>(R.id.taskSubTitleTv2)?.text = "/${taskCount}"
        if(taskState == TaskState.FUTURE.value){
            view?.findViewById<IconicsImageView>(R.id.taskStateImg)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.taskToStudyBtn)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.taskStateFutureTv)?.visibility = View.VISIBLE
        } else if(taskState == TaskState.TODAY.value || taskState == TaskState.TODAY_FINISH.value){
            // 今天的状态
            view?.findViewById<TextView>(R.id.taskStateFutureTv)?.visibility = View.GONE
            // The count is compared with the target using >=, so 50 of 50 shows the finish icon,
            // and so does a 0/0 review card.
            if(finishCount >= taskCount){
                view?.findViewById<IconicsImageView>(R.id.taskStateImg)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.taskToStudyBtn)?.visibility = View.GONE
                view?.findViewById<IconicsImageView>(R.id.taskStateImg)?.let {
                    val icon = IconicsDrawable(activity).apply {
                        this.icon = ZmIcon.ZM_CAMP_FINISH
                        colorInt = Color.parseColor("#FFA69E")
                    }
                    it.setIcon(icon)
                }
            }else{
                view?.findViewById<IconicsImageView>(R.id.taskStateImg)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.taskToStudyBtn)?.visibility = View.VISIBLE
            }
        }else{
            view?.findViewById<TextView>(R.id.taskStateFutureTv)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.taskToStudyBtn)?.visibility = View.GONE
            view?.findViewById<IconicsImageView>(R.id.taskStateImg)?.visibility = View.VISIBLE
            if(finishCount >= taskCount ){
                view?.findViewById<IconicsImageView>(R.id.taskStateImg)?.let {
                    val icon = IconicsDrawable(activity).apply {
                        this.icon = ZmIcon.ZM_CAMP_FINISH
                        colorInt = Color.parseColor("#FFA69E")
                    }
                    it.setIcon(icon)
                }
            }else{
                view?.findViewById<IconicsImageView>(R.id.taskStateImg)?.let {
                    val icon = IconicsDrawable(activity).apply {
                        this.icon = ZmIcon.ZM_CAMP_UNFINISH
                        colorInt = Color.parseColor("#DDDDDD")
                    }
                    it.setIcon(icon)
                }
            }

        }


    }


    // 添加某一天的Tab
    private fun addDayTab(index: Int,taskWrap: TaskWrap){
        val tabLayout = view?.findViewById<TabLayout>(R.id.campTabLayout)
        val tab = tabLayout?.getTabAt(index)
        val view = tab?.customView ?: layoutInflater.inflate(R.layout.item_camp_day_tab, null)
        view.findViewById<TextView>(R.id.trainTabTv).text = (index + 1).toString()
        if(taskWrap.state == TaskState.TODAY.value){
            view.findViewById<TextView>(R.id.trainTabTv).setBackgroundResource(R.drawable.camp_tab_today)
            view.findViewById<ImageView>(R.id.trainTabStateImg).visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.trainTabTv).setTextColor(Color.WHITE)
        }else if(taskWrap.state == TaskState.TODAY_FINISH.value){
            view.findViewById<TextView>(R.id.trainTabTv).setBackgroundResource(R.drawable.camp_tab_today)
            view.findViewById<ImageView>(R.id.trainTabStateImg).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.trainTabStateImg).setImageResource(R.drawable.camp_state_finish)
            view.findViewById<TextView>(R.id.trainTabTv).setTextColor(Color.WHITE)
        }else if(taskWrap.state == TaskState.FINISH.value){
            view.findViewById<ImageView>(R.id.trainTabStateImg).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.trainTabStateImg).setImageResource(R.drawable.camp_state_finish)
            view.findViewById<TextView>(R.id.trainTabTv).setTextColor(Color.WHITE)
        }else if(taskWrap.state == TaskState.UNFINISH.value){
            view.findViewById<ImageView>(R.id.trainTabStateImg).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.trainTabStateImg).setImageResource(R.drawable.camp_state_unfinish)
            view.findViewById<TextView>(R.id.trainTabTv).setTextColor(Color.WHITE)
        }else{
            view.findViewById<TextView>(R.id.trainTabTv).setBackgroundResource(R.drawable.camp_tab_future)
            view.findViewById<ImageView>(R.id.trainTabStateImg).visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.trainTabTv).setTextColor(Color.parseColor("#B5B5B5"))

        }

        // A new tab is appended at the end, which lines up with index only because
        // applyCourseDetail adds days in order from 0.
        if(tab == null){
            tabLayout?.newTab()?.let {
                it.customView = view
                it.tag = taskWrap
                tabLayout.addTab(it)
            }
        }else{
            tab.customView = view
            tab.tag = taskWrap
        }
    }

    // 拦截返回键，弹窗不能通过返回键关闭
    private object BackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN
        }
    }
}
