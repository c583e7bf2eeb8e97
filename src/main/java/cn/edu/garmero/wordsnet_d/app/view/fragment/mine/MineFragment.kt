/*
 * Builds the "mine" profile screen: it inflates a fixed layout, wires each menu entry to another
 * activity, a Flutter page or an external app, and fills the header from a `HomeViewModel`.
 * `initViews` must assign `viewModel` before `onViewCreated` or `onResume` touch it, or the
 * `lateinit` access throws. Header text, level, bean count, update badge and mnemonic entry are
 * updated through LiveData observers bound to the view lifecycle. Each `onResume` reloads the
 * avatar and asks the view model to refresh. Two result launchers re-check state when the invite
 * or exchange flows return.
 */
package cn.edu.garmero.wordsnet_d.app.view.fragment.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.helper.widget.Layer
import androidx.fragment.app.createViewModelLazy
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.viewmodel2.HomeViewModel
import cn.edu.garmero.wordsnet_d.bean.json.GivePraiseBean
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.enums.VipManager
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.CouponListActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.GivePraiseActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.PunchCalendarActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.VipCommodityActivity
import cn.edu.garmero.wordsnet_d.ui.activity.ConsumeRecordActivity
import cn.edu.garmero.wordsnet_d.ui.activity.ExchangeActivity
import cn.edu.garmero.wordsnet_d.ui.activity.PersonalAccountActivity
import cn.edu.garmero.wordsnet_d.ui.activity.RechargeActivity
import cn.edu.garmero.wordsnet_d.ui.activity.SettingActivity
import cn.edu.garmero.wordsnet_d.ui.activity.ShowRegularActivity
import cn.edu.garmero.wordsnet_d.ui.activity.UserWordsBookActivity
import cn.edu.garmero.wordsnet_d.ui.view.MineItemView
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.util.AppLauncher
import cn.edu.garmero.wordsnet_d.util.AvatarLoader
import cn.edu.garmero.wordsnet_d.util.ChannelUtil
import cn.edu.garmero.wordsnet_d.util.FlutterBridge
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor
import cn.edu.garmero.wordsnet_d.util.ThemeManager
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.UiHelper

class MineFragment : BaseCollectionFragment() {
    private lateinit var viewModel: HomeViewModel
    /**
     * Launched by the mnemonic entry while invites are enabled; its result triggers
     * `checkInviteStatus` so the entry can switch modes.
     */
    private lateinit var mneInvitedLauncher: ActivityResultLauncher<Intent>
    /**
     * Used once the mnemonic entry has switched to the exchange flow; its result refreshes the VIP
     * state instead of the view model.
     */
    private lateinit var mneExchangeLauncher: ActivityResultLauncher<Intent>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    /**
     * Refreshes on every resume, not only the first one, so data changed in screens opened from
     * here shows up when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        refreshData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both launchers are registered before `setupMenuItems` installs click listeners that call
        // `launch` on them.
        mneInvitedLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            { result -> viewModel.checkInviteStatus() })
        mneExchangeLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            { result -> VipManager.getInstance().refresh() })
        // Menu listeners are installed before the observers below, so the `inviteEnabled` observer
        // can replace the mnemonic entry's default invite listener.
        setupMenuItems()
        // Each new value re-sets the click listener, so the clipboard always receives the latest
        // id rather than the first one observed.
        viewModel.subHeaderText.observe(viewLifecycleOwner, { text ->
            requireView().findViewById<TextView>(R.id.mineStudentIdTv).setText("学号：$text")
            requireView().findViewById<Layer>(R.id.mineStudentIdGroup).setOnClickListener(
                View.OnClickListener {
                    val cm = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("示例学号", text))
                    ToastUtils.showToastAsync("学号已复制")
                }
            )
        })
        // The pair's `first` is shown as the experience number via `toString`, and `second` is the
        // level label.
        viewModel.levelInfo.observe(viewLifecycleOwner, { (first, second) ->
            requireView().findViewById<TextView>(R.id.mineExpTv1).setText(first.toString())
            requireView().findViewById<TextView>(R.id.mineLevelTv).setText(second)
        })
        viewModel.headerText.observe(viewLifecycleOwner, { text ->
            requireView().findViewById<TextView>(R.id.mineNickTv).setText(text)
        })
        viewModel.zmdCount.observe(viewLifecycleOwner, { count ->
            requireView().findViewById<TextView>(R.id.mineZmdTv1).setText(count.toString())
        })
        // Only `false` switches the entry to the exchange title and flow; `true` or `null` leave
        // it as it is. A later `true` does not restore the invite title or listener.
        viewModel.inviteEnabled.observe(viewLifecycleOwner, { enabled ->
            if (enabled == false) {
                requireView().findViewById<MineItemView>(R.id.mineGetMnemonicLayout).setTitle("免费得助记")
                // An empty hint removes any hint shown beside the entry.
                requireView().findViewById<MineItemView>(R.id.mineGetMnemonicLayout).setHintText("")
                requireView().findViewById<MineItemView>(R.id.mineGetMnemonicLayout).setOnClickListener(
                    View.OnClickListener {
                        mneExchangeLauncher.launch(
                            FlutterBridge.buildIntent("mne_exchange")
                        )
                    }
                )
            }
        })
        // Shows a "new" hint on the settings entry while an update is flagged and clears it
        // otherwise.
        viewModel.hasUpdate.observe(viewLifecycleOwner, { hasUpdate ->
            requireView().findViewById<MineItemView>(R.id.mineSettingLayout).setHintText(if (hasUpdate) "new" else "")
        })
        requireView().findViewById<Layer>(R.id.mineExpGroup).setOnClickListener(
            View.OnClickListener {
                // Opens the rules screen with mode 2; the meaning of that value is defined inside
                // `ShowRegularActivity`.
                ShowRegularActivity.start(requireActivity(), 2)
            }
        )
        requireView().findViewById<Layer>(R.id.mineZmdGroup).setOnClickListener(
            View.OnClickListener {
                startActivity(Intent(requireActivity(), RechargeActivity::class.java))
            }
        )
        requireView().findViewById<ImageView>(R.id.mineAvatar).setOnClickListener(
            View.OnClickListener { PersonalAccountActivity.start(requireActivity()) }
        )
    }

    // Creates the screen's view model and registers it with the base fragment
    override fun initViews() {
        // The owner lambda returns this fragment, so the view model is scoped to this fragment's
        // own store and not to the activity.
        val mineStoreOwner = { this }
        val lazyMineVM: Lazy<HomeViewModel> = createViewModelLazy(
            HomeViewModel::class, { mineStoreOwner().viewModelStore }, null
        )
        // The `Lazy` caches its instance, so the object added to the base class's `items` and the
        // one kept in `viewModel` are the same.
        items.add(lazyMineVM.value)
        val vm = lazyMineVM.value
        viewModel = vm
    }

    /**
     * Opens the store page for the app's own package and logs an analytics event. The log cannot
     * confirm that a rating was actually left.
     */
    private fun openAppPraise() {
        AppLauncher.openMarket(requireActivity(), "cn.edu.garmero.wordsnet_d")
        AnalyticsEvents.logGivePraise(requireActivity(), "在‘我’里面点击 给个好评(不确定是否真的给了好评论)")
    }

    private fun setupMenuItems() {
        val views = arrayOf<View>(
            requireView().findViewById(R.id.mineVipIcon),
            requireView().findViewById(R.id.mineWordBookIcon),
            requireView().findViewById(R.id.minePunchCalendarIcon),
            requireView().findViewById(R.id.mineCouponIcon)
        )
        // Only the four icons in this array go through `ThemeManager.dimViews`; the rest of the
        // screen is not passed to it.
        ThemeManager.dimViews(*views)
        requireView().findViewById<Layer>(R.id.mineVipLayout).setOnClickListener(
            View.OnClickListener {
                startActivity(Intent(requireActivity(), VipCommodityActivity::class.java))
                AnalyticsEvents.logStudyExtend(requireActivity(), "点击学习扩展包")
            }
        )
        requireView().findViewById<Layer>(R.id.mineWordBookLayout).setOnClickListener(
            View.OnClickListener {
                UserWordsBookActivity.launch(requireActivity())
            }
        )
        requireView().findViewById<Layer>(R.id.minePunchCalendarLayout).setOnClickListener(
            View.OnClickListener {
                startActivity(Intent(requireActivity(), PunchCalendarActivity::class.java))
            }
        )
        requireView().findViewById<Layer>(R.id.mineCouponLayout).setOnClickListener(
            View.OnClickListener {
                startActivity(Intent(requireActivity(), CouponListActivity::class.java))
            }
        )
        // This is the default listener. The `inviteEnabled` observer overwrites it when invites
        // are disabled.
        requireView().findViewById<MineItemView>(R.id.mineGetMnemonicLayout).setOnClickListener(
            View.OnClickListener {
                mneInvitedLauncher.launch(
                    FlutterBridge.buildIntent("mne_invite")
                )
            }
        )
        requireView().findViewById<MineItemView>(R.id.mineExchangeLayout).setOnClickListener(
            View.OnClickListener {
                startActivity(Intent(requireActivity(), ExchangeActivity::class.java))
            }
        )
        requireView().findViewById<MineItemView>(R.id.mineCourseLayout).setOnClickListener(
            View.OnClickListener {
                // The course page and the consume record are opened only while `NetworkMonitor`
                // reports a connection; otherwise a bad-network toast is shown and nothing opens.
                if (NetworkMonitor.getInstance().isConnected()) {
                    FlutterBridge.openPage("order_course_order")
                } else {
                    ToastUtils.showToastAsync(getString(R.string.bad_network))
                }
            }
        )
        requireView().findViewById<MineItemView>(R.id.mineConsumeRecordLayout).setOnClickListener(
            View.OnClickListener {
                if (NetworkMonitor.getInstance().isConnected()) {
                    startActivity(Intent(requireActivity(), ConsumeRecordActivity::class.java))
                } else {
                    ToastUtils.showToastAsync(getString(R.string.bad_network))
                }
            }
        )
        // The praise entry is hidden for the "qudao2" channel
        if ("qudao2" != ChannelUtil.getChannelName(requireActivity())) {
            // The praise state is read once, during view setup. A change made elsewhere is only
            // seen when the view is rebuilt.
            val praiseBean: GivePraiseBean? = UserPreferences.getGivePraise()
            // A stored, unreceived reward shows its amount as a hint and routes to
            // `GivePraiseActivity`. A missing bean, an already received one, or a null `isReceive`
            // goes to the store page directly.
            if (praiseBean != null && praiseBean.isReceive == false) {
                requireView().findViewById<MineItemView>(R.id.minePraiseLayout).setHintText("奖${praiseBean.rewardAmout}豆")
                requireView().findViewById<MineItemView>(R.id.minePraiseLayout).setOnClickListener(
                    View.OnClickListener {
                        startActivity(Intent(requireActivity(), GivePraiseActivity::class.java))
                    }
                )
            } else {
                requireView().findViewById<MineItemView>(R.id.minePraiseLayout).setOnClickListener(
                    View.OnClickListener { openAppPraise() }
                )
            }
        } else {
            // `GONE` also removes the entry from the layout, so it takes no space.
            requireView().findViewById<MineItemView>(R.id.minePraiseLayout).setVisibility(View.GONE)
        }
        requireView().findViewById<MineItemView>(R.id.mineFeedbackLayout).setOnClickListener(
            View.OnClickListener { UiHelper.sendFeedback(getActivity()) }
        )
        requireView().findViewById<MineItemView>(R.id.mineSettingLayout).setOnClickListener(
            View.OnClickListener {
                startActivity(Intent(requireActivity(), SettingActivity::class.java))
            }
        )
        // Opens the external app named by `AppLauncher.listenPackage`.
        requireView().findViewById<MineItemView>(R.id.mineListenLayout).setOnClickListener(
            View.OnClickListener {
                AppLauncher.openApp(requireActivity(), AppLauncher.listenPackage)
            }
        )
    }

    /**
     * Starts the avatar load first and then the view model refresh; their results arrive through
     * the avatar view and the observers.
     */
    private fun refreshData() {
        loadAvatar()
        viewModel.refresh()
    }

    /**
     * The same default drawable serves as placeholder and error image, so a failed load looks like
     * "no avatar". The circle crop makes the result round.
     */
    private fun loadAvatar() {
        val avatarOptions = AvatarLoader.loadAvatarForFragment(this).centerInside()
            .placeholder(R.drawable.ic_default_avatar)
            .error(R.drawable.ic_default_avatar)
            .transform(com.bumptech.glide.load.resource.bitmap.CircleCrop())
        avatarOptions.into(requireView().findViewById<ImageView>(R.id.mineAvatar))
    }
}
