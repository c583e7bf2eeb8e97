/*
 * Hosts a three-page statistics pager whose tabs carry custom text views, and shows messages from
 * the HomeViewModel as a popup under the message icon. initViews creates activityVM, and
 * onViewCreated then calls bindListeners, which reads activityVM, so initViews must have run
 * before that point. Each message from messageLiveData goes through showMessage. That method
 * replaces the shared popupWindow and countDownTimer fields. dismissMessage, the popup's dismiss
 * listener and the timer's onFinish are the three paths that tear those fields down.
 */
package cn.edu.garmero.wordsnet_d.home.word

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.StatisticsPagerAdapter
import cn.edu.garmero.wordsnet_d.bean.ZMMessage
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.ActivityFactoryProvider
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.ActivityViewModelStoreProvider
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.PunchCalendarActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.HomeViewModel
import cn.edu.garmero.wordsnet_d.ui.activity.SearchActivity
import cn.edu.garmero.wordsnet_d.util.DeepLinkRouter
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.FlutterBridge
import cn.edu.garmero.wordsnet_d.util.ScreenUtil
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.mikepenz.iconics.view.IconicsImageView
import com.mikepenz.iconics.view.IconicsTextView
import kotlin.jvm.internal.Ref

class WordFragment : BaseCollectionFragment() {

    /**
     * Set only in initViews, so any read before initViews has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activityVM: HomeViewModel
    private var pagerAdapter: StatisticsPagerAdapter? = null
    /**
     * Counts down the popup that is currently showing, and is replaced for each new message; it
     * stays null while no message has a positive continuedTime.
     */
    private var countDownTimer: CountDownTimer? = null
    private var popupWindow: PopupWindow? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_word, container, false)


    /**
     * Closes any message popup and stops its timer before the fragment goes away.
     */
    override fun onDestroy() {
        dismissMessage()
        super.onDestroy()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
    }

    override fun initViews() {
        // Fails fast when the fragment is not yet added, because the providers it passes in are
        // built from this fragment and need its host activity.
        if (!isAdded) throw IllegalArgumentException("需要在isAdded()之后调用该方法")
        activityVM = createViewModelLazy(
            HomeViewModel::class,
            ActivityViewModelStoreProvider(this),
            ActivityFactoryProvider(this)
        ).value
    }

    private fun bindListeners() {
        initViewPager()
        // The non-null assertions hold because this runs from onViewCreated, after onCreateView
        // has returned the inflated layout.
        view?.findViewById<IconicsImageView>(R.id.wordFragmentCalendarIcon)!!.setOnClickListener {
            startActivity(Intent(requireActivity(), PunchCalendarActivity::class.java))
        }
        view?.findViewById<IconicsImageView>(R.id.wordFragmentMessageIcon)!!.setOnClickListener {
            FlutterBridge.openPage("home_message")
        }
        view?.findViewById<View>(R.id.wordFragmentSearchView)!!.setOnClickListener {
            SearchActivity.launch(requireActivity())
        }
        // Posting hands showMessage to a later turn of the main thread instead of running it
        // inside the observer callback.
        activityVM.messageLiveData.observe(viewLifecycleOwner) { message ->
            requireView().post { showMessage(message) }
        }
    }

    private fun initViewPager() {
        pagerAdapter = StatisticsPagerAdapter(childFragmentManager, lifecycle)
        view?.findViewById<ViewPager2>(R.id.wordFragmentViewPager)!!.adapter = pagerAdapter
        view?.findViewById<ViewPager2>(R.id.wordFragmentViewPager)!!.currentItem = 0
        // Swiping is turned off, so pages change only through tab clicks or scrollToPage.
        view?.findViewById<ViewPager2>(R.id.wordFragmentViewPager)!!.isUserInputEnabled = false
        pagerAdapter!!.registerAdapterDataObserver(PageChangeObserver())

        val tabLayout = view?.findViewById<TabLayout>(R.id.wordFragmentTabLayout)!!
        val viewPager = view?.findViewById<ViewPager2>(R.id.wordFragmentViewPager)!!
        // The mediator calls configureTab once for each adapter position, so the adapter must
        // already be set on the pager.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            configureTab(tab, position)
        }.attach()
        view?.findViewById<TabLayout>(R.id.wordFragmentTabLayout)!!
            .addOnTabSelectedListener(TabTextSizeListener())
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // Position 0, and any position besides 1 and 2, gets the first title.
        val title = when (position) {
            1 -> "复习"
            2 -> "数据"
            else -> "训练"
        }
        val tabView = layoutInflater.inflate(
            R.layout.tab_word_fragment,
            view?.findViewById<ViewGroup>(R.id.wordFragmentTabLayout),
            false
        ) as TextView
        // The selected (first) tab starts with the larger text size
        tabView.textSize = if (position == 0) 19f else 15f
        tabView.text = title
        tab.customView = tabView
    }


    private fun showMessage(message: ZMMessage) {
        if(!isAdded) return
        // Replaces the message currently on screen instead of stacking a second popup on top of
        // it.
        if(popupWindow?.isShowing == true) {
            dismissMessage()
        }
        countDownTimer?.cancel()

        // Shared by reference with the close-icon click and the timer's onFinish, which both set
        // it to true.
        val fetchNextMsg = Ref.BooleanRef()

        val width = ScreenUtil.getScreenWidth()
        // The popup spans the full screen width, wraps its height and is created non-focusable.
        popupWindow = PopupWindow(layoutInflater.inflate(R.layout.layout_action_msg, null), width, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        val contentView = popupWindow!!.contentView
        contentView.findViewById<TextView>(R.id.msgContentTv).text = message.content
        contentView.findViewById<TextView>(R.id.msgBtnTv).text = message.buttonTxt
        // Tapping anywhere on the popup runs clickButtonCallback when one is set, and otherwise
        // routes buttonUrl through DeepLinkRouter; in both cases the popup then closes.
        contentView.setOnClickListener {
            if (message.clickButtonCallback == null) {
                DeepLinkRouter.handleUrl(requireActivity(), message.buttonUrl)
            } else {
                message.clickButtonCallback.invoke()
            }
            dismissMessage()
        }
        contentView.findViewById<IconicsTextView>(R.id.msgTimerTv).setOnClickListener {
            fetchNextMsg.element = true
            dismissMessage()
        }

        // showType 1 shows a banner at a 720:300 ratio. For example, on a 1080 px wide screen with
        // dp2px(60f) = 180, the banner is 900 × 375 px.
        if (message.showType == 1) {
            contentView.findViewById<ShapeableImageView>(R.id.msgAvatar).visibility = View.GONE
            contentView.findViewById<ImageView>(R.id.msgPic).visibility = View.VISIBLE
            val topBannerWidth = width - DensityUtil.dp2px(60f)
            val topBannerHeight = topBannerWidth * 300 / 720

            GlideRequestManagers.withFragment(this)
                .load(message.headPic)
                .override(topBannerWidth, topBannerHeight)
                .into(contentView.findViewById<ImageView>(R.id.msgPic))
        } else {
            // Any other showType shows a 40dp circular avatar, with the default avatar used if the
            // load fails.
            contentView.findViewById<ShapeableImageView>(R.id.msgAvatar).visibility = View.VISIBLE
            contentView.findViewById<ImageView>(R.id.msgPic).visibility = View.GONE
            val avatarWidth = DensityUtil.dp2px(40f)
            GlideRequestManagers.withFragment(this)
                .load(message.headPic)
                .error(R.mipmap.ic_default_user_avatar)
                .override(avatarWidth, avatarWidth)
                .circleCrop()
                .into(contentView.findViewById<ShapeableImageView>(R.id.msgAvatar))
        }

        /**
         * 根据消息图标的偏移量调整小三角的偏移量
         */
        val contentViewWidth = ScreenUtil.getScreenWidth()
        view?.findViewById<IconicsImageView>(R.id.wordFragmentMessageIcon)?.run {
            // right is measured in the icon's parent, so this is the icon's distance from the
            // screen edge only when that parent spans the full screen.
            val iconRightOffset = contentViewWidth - right
            val iconCenterOffset = iconRightOffset + this.width / 2
            contentView.findViewById<ImageView>(R.id.msgTriangleImg).apply {
                val triangleParams = layoutParams as ConstraintLayout.LayoutParams
                // Example: with a screen width of 1080, right = 1040, width = 60 and dp2px(18f) =
                // 54, the center offset is 70, so marginEnd = 70 − 27 + 20 = 63 px.
                triangleParams.marginEnd = iconCenterOffset - (DensityUtil.dp2px(18f) / 2) + 20
                layoutParams = triangleParams
            }
        }

        // 计算倒计时
        if (message.continuedTime > 0) {
            // continuedTime is in seconds, and one extra second is added. For 5 the timer runs
            // 6000 ms, so the first tick fires with just under 6000 ms left and shows "5s ". With
            // no positive continuedTime there is no timer, and the popup stays until it is clicked
            // or replaced.
            val millis: Long = (message.continuedTime + 1) * 1000L
            countDownTimer = MessageCountDownTimer(contentView, fetchNextMsg, this, millis).apply { start() }
        }

        popupWindow?.let { popupWindow ->
            popupWindow.setOnDismissListener {
                countDownTimer?.cancel()
            }
            // If the fragment is hidden, the popup is built but never shown, and neither
            // showCallback nor setTab runs for this message.
            if(isAdded && isVisible) {
                popupWindow.showAsDropDown(view?.findViewById(R.id.wordFragmentMessageIcon), 0, -15)
                if (message.showCallback == null) {
                    activityVM.setTab(message.id)
                } else {
                    message.showCallback.invoke()
                }
            }
        }
    }

    /** The camp course lives in MainActivity's course tab. */
    fun showCoursePage() {
        (activity as? cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity)?.selectTab(2)
    }

    /**
     * Moves the pager from code, which is the only way besides the tabs, since swiping is off;
     * nothing happens when the view does not exist.
     */
    fun scrollToPage(position: Int) {
        view?.findViewById<ViewPager2>(R.id.wordFragmentViewPager)?.currentItem = position
    }

    /**
     * Does nothing until initViewPager has created the adapter.
     */
    fun reloadPages() {
        pagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Cancelling the timer first stops it from ticking into a popup that is being removed; the
     * dismiss listener then cancels it a second time, which does no harm.
     */
    private fun dismissMessage() {
        countDownTimer?.cancel()
        popupWindow?.dismiss()
    }



    /**
     * Ticks every 1000 ms and writes the whole seconds left into the timer label.
     */
    private class MessageCountDownTimer(private val view: View, private val fetchNextMsg: Ref.BooleanRef, private val fragment: WordFragment, millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            view.findViewById<IconicsTextView>(R.id.msgTimerTv)?.text = "${millisUntilFinished / 1000}s "
        }

        override fun onFinish() {
            fetchNextMsg.element = true
            // Closes whatever popup the fragment holds when time runs out. showMessage cancels the
            // old timer before it creates a new one, so this is the popup the timer was started
            // for.
            fragment.popupWindow?.dismiss()
        }
    }

    /**
     * Uses the same sizes as configureTab: 19f for the selected tab and 15f for the others;
     * reselecting a tab changes nothing.
     */
    private class TabTextSizeListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            (tab?.customView as? TextView)?.textSize = 15f
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            (tab?.customView as? TextView)?.textSize = 19f
        }
    }

    /**
     * Overrides none of the callbacks, so every notification falls through to the base class's
     * empty defaults.
     */
    private class PageChangeObserver : RecyclerView.AdapterDataObserver()
}
