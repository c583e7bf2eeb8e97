/*
 * Rest screen shown during word learning. It reads the activity view model's saved learn state to
 * fill the counters, and five LiveData streams from the clock-in view model drive the rest of the
 * views. Punching disables the main button until punchResult arrives. On success it opens the
 * punch-complete screen through a launcher registered in onCreate, and returning from that screen
 * opens the punch calendar and finishes the host activity. Ads are chosen by company id, and any
 * native ad obtained is destroyed in onDestroy.
 */
package cn.edu.garmero.wordsnet_d.exam.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.Group

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.listener.ActionListener
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.PunchCalendarActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.PunchOutCompleteActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.WordLearnViewModel
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.viewmodel.study.ClockInViewModel
import cn.edu.garmero.wordsnet_d.ui.activity.PunchSlamActivity
import cn.edu.garmero.wordsnet_d.ui.activity.ShowRegularActivity
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.MySmallClassActivity
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassHomeActivity
import cn.edu.garmero.wordsnet_d.util.ClickUtils
import cn.edu.garmero.wordsnet_d.util.ClickUtils.setDebouncedClick
import cn.edu.garmero.wordsnet_d.util.PlaceholderUtils
import cn.edu.garmero.wordsnet_d.util.ad.AdManager
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver
import cn.edu.garmero.wordsnet_d.util.RxHelpers

import com.youdao.sdk.nativeads.YouDaoNative

import org.greenrobot.eventbus.EventBus

import java.lang.ref.WeakReference

class RestFragment : BaseCollectionFragment() {

    /**
     * Both view models are lateinit and set only in initViews, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activityVM: WordLearnViewModel
    lateinit var fragmentVM: ClockInViewModel

    /**
     * Kept only so onDestroy can release the native ad that the REST ad position loaded.
     */
    private var nativeAd: YouDaoNative? = null
    /**
     * Registered in onCreate because an activity-result launcher must be registered before the
     * fragment reaches STARTED.
     */
    private lateinit var punchCompleteLauncher: ActivityResultLauncher<Intent>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // fragmentVM must already be set by initViews at this point. Each observer is bound to
        // viewLifecycleOwner, so the handlers' requireView calls run only while the view exists.
        fragmentVM.restTip.observe(viewLifecycleOwner) { showSmallClassState(it) }
        fragmentVM.checkedState.observe(viewLifecycleOwner) { showPunchState(it) }
        fragmentVM.timeText.observe(viewLifecycleOwner) { onDescChanged(it) }
        fragmentVM.adData.observe(viewLifecycleOwner) { showRestAd(it) }
        fragmentVM.punchResult.observe(viewLifecycleOwner) { onPunchResult(it) }

        bindClicks()
        bindLearnData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册 Punch Out Complete 结果回调：完成后返回打卡日历
        punchCompleteLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { openCalendarOnResult(it) }
    }

    /**
     * Punch Out Complete 返回后进入打卡日历。
     */
    private fun openCalendarOnResult(result: ActivityResult) {
        // The result code is not checked, so any return from the punch-complete screen, back
        // included, leads to the calendar.
        startActivity(Intent(requireActivity(), PunchCalendarActivity::class.java))
        requireActivity().finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
        nativeAd = null
    }

    override fun initViews() {
        // Throws IllegalArgumentException with the given message when the fragment is not
        // attached.
        require(isAdded) { "需要在isAdded()之后调用该方法" }
        activityVM = getActivityViewModel()
        fragmentVM = getViewModel()
    }

    private fun onDescChanged(c: CharSequence?) {
        requireView().findViewById<TextView>(R.id.restPunchDescTv).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.restPunchDescTv).text = c
    }

    private fun onPunchResult(b: Boolean) {
        // 恢复按钮可点击状态（防连点在回调前已禁用）
        requireView().findViewById<TextView>(R.id.restBtn1).isClickable = true
        // The button is re-enabled for both outcomes, so a failed punch (false) leaves the user on
        // this screen able to retry.
        requireView().findViewById<TextView>(R.id.restBtn1).isEnabled = true
        if (b) {
            val intent = Intent(requireActivity(), PunchOutCompleteActivity::class.java)
            // The punch-complete screen is told through this boolean extra that a reward was
            // earned.
            intent.putExtra("key_earn_zmd", true)
            punchCompleteLauncher.launch(intent)
        }
    }

    private fun bindClicks() {
        requireView().findViewById<TextView>(R.id.restToSlam).setOnClickListener {
            openPunchSlam()
        }
        requireView().findViewById<TextView>(R.id.restExpTitle).setOnClickListener {
            openRegular()
        }
    }

    private fun openPunchSlam() {
        startActivity(Intent(requireActivity(), PunchSlamActivity::class.java))
    }

    private fun openRegular() {
        ShowRegularActivity.launch(requireActivity(), 0)
    }

    /**
     * Shares restBtn1 with showSmallClassState, so whichever of checkedState or restTip emits last
     * decides the button's text and click action. This path also hides restBtn2.
     */
    private fun showPunchState(isPunch: Boolean) {
        val b = requireView().findViewById<TextView>(R.id.restBtn1)
        if (isPunch) {
            b.text = "完成"
            // If already punched, the button goes to the calendar and closes the learning
            // activity.
            b.setDebouncedClick {
                startActivity(Intent(requireActivity(), PunchCalendarActivity::class.java))
                requireActivity().finish()
            }
        } else {
            b.text = "打卡领取奖励"
            b.setDebouncedClick {
                // The word count comes from the activity view model; the outcome arrives later
                // through punchResult and onPunchResult.
                fragmentVM.punchCard(activityVM.wordCount)
                b.isClickable = false  // 防连点，按钮可点击态由 VM 回调 onPunchResult 恢复
                b.isEnabled = false
            }
        }
        requireView().findViewById<TextView>(R.id.restBtn2).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.restStudyTimeTv).text = resources.getString(R.string.clock_title)
        requireView().findViewById<TextView>(R.id.restNowStateTv).text = ""
        requireView().findViewById<ImageView>(R.id.restImage).setImageResource(R.drawable.bg_rest_complete)
        requireView().findViewById<TextView>(R.id.restToSlam).visibility = View.VISIBLE
        // Posts a fresh PlaceholderUtils instance on the default EventBus for whatever subscribers
        // are registered.
        EventBus.getDefault().post(PlaceholderUtils())
    }

    /**
     * In the triple, first is the study-time text, second the state text, and third selects the
     * success image (true) or the fail image (false).
     */
    private fun showSmallClassState(p: Triple<String, String, Boolean>) {
        // btn : 我的小班
        val b1 = requireView().findViewById<TextView>(R.id.restBtn1)
        b1.text = "我的小班"
        b1.visibility = View.VISIBLE
        b1.setDebouncedClick {
            // A stored id of -1L sends the user to the small-class home screen. Any other id opens
            // that class directly.
            if (UserPreferences.getSmallClassId() == -1L) {
                SmallClassHomeActivity.launch(requireActivity())
            } else {
                MySmallClassActivity.start(requireActivity(), UserPreferences.getSmallClassId())
            }
        }
        // btn : 继续学习
        val b2 = requireView().findViewById<TextView>(R.id.restBtn2)
        b2.text = "继续学习"
        b2.visibility = View.VISIBLE
        // Continue only asks the activity view model to reset the study session; this fragment
        // changes nothing itself.
        b2.setOnClickListener { onContinueClick() }

        requireView().findViewById<TextView>(R.id.restStudyTimeTv).text = p.first
        requireView().findViewById<TextView>(R.id.restNowStateTv).text = p.second
        if (p.third) {
            requireView().findViewById<ImageView>(R.id.restImage).setImageResource(R.drawable.bg_rest_success)
        } else {
            requireView().findViewById<ImageView>(R.id.restImage).setImageResource(R.drawable.bg_rest_fail)
        }

    }

    // 继续学习
    private fun onContinueClick() {
        activityVM.resetStudy()
    }

    private fun showRestAd(ad: CustomAd) {
        val actionListener = ActionListener { showAdLabel() }
        // Three branches: -999L loads a native ad, -1000L shows nothing, and every other id picks
        // a custom ad item.
        when (ad.companyId) {
            -999L -> {
                // The ad view is passed weakly and may be null if the view is gone. The
                // subscription is bound to this fragment's lifecycle, and the result is stored for
                // destruction in onDestroy.
                AdManager.loadNativeAd(requireActivity(), WeakReference(view?.findViewById<View>(R.id.restAdTv)), actionListener, AdConstants.AdPositionEnum.REST.position)
                    .compose(RxHelpers.bindLifecycle(this))
                    .subscribe(object : CrashReportingObserver<YouDaoNative>() {
                        override fun onResult(n: YouDaoNative) {
                            nativeAd = n
                        }
                    })
            }
            -1000L -> {
                // no operation
            }
            else -> {
                // pickAdItem can return null, in which case no custom ad is shown.
                val i = AdManager.pickAdItem(ad, false)
                i?.let { AdManager.showCustomAd(requireActivity(), i, view?.findViewById<TextView>(R.id.restAdTv), actionListener, AdConstants.AdPositionEnum.REST.position) }
            }
        }
    }

    // 让adTv显示出来，并且添加标签
    private fun showAdLabel() {
        // The ad callback may fire after the fragment is detached, when requireView would throw,
        // so it is guarded by isAdded.
        if (isAdded) {
            requireView().findViewById<TextView>(R.id.restAdTv).visibility = View.VISIBLE
            AdManager.addAdLabel(requireView().findViewById<View>(R.id.restAdTv))
        }
    }

    /**
     * Called when the host shows this rest screen again: the learn data is bound anew.
     */
    fun refreshMnemonic() {
        // Rereads the activity's saved state so the counters reflect progress made since the
        // screen was last shown.
        bindLearnData()
    }

    private fun bindLearnData() {
        // Values are read from the Bundle by key, so an absent key yields 0 or false. The study
        // state is handed to fragmentVM, and the finished flag and learn time drive its LiveData.
        val d = activityVM.saveState()
        val mode = d.getInt("mode")
        val learnTime = d.getLong("learnTime")
        val hasReviewNum = d.getInt("hasReviewNum")
        val hasLearnNum = d.getInt("hasLearnNum")
        val isFinish = d.getBoolean("isFinish")
        val exp = d.getInt("exp")
        fragmentVM.handleStudyState(isFinish, learnTime)
        requireView().findViewById<TextView>(R.id.restExpNumTv).text = exp.toString()
        requireView().findViewById<TextView>(R.id.restReviewNumTv).text = hasReviewNum.toString()
        // Only mode 0 shows the new-word count. For example, mode 1 hides the whole new-word
        // group, leaving only the review and exp counters.
        if (mode == 0) {
            requireView().findViewById<TextView>(R.id.restNewNumTv).text = hasLearnNum.toString()
        } else {
            requireView().findViewById<Group>(R.id.restNewGroup).visibility = View.GONE
        }
    }
}
