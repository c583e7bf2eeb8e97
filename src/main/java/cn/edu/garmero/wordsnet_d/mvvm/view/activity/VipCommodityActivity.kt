/*
 * Runs the vip commodity purchase screen on top of `VipPurchaseViewModel`. The launcher companion
 * encodes the entry request as extras. When the commodity list arrives, `onCreate` uses them to
 * either open a detail page or load products. From then on the screen only reacts to seven
 * view-model streams, which drive the list adapter, a price dialog, Alipay payment, a mnemonic
 * settings sheet and the recharge screen. The adapter and the open price dialog are kept in
 * fields: later callbacks update or dismiss them, and `onDestroy` dismisses the dialog.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.MnemonicSettingAdapter
import cn.edu.garmero.wordsnet_d.adapter.VipCommodityAdapter
import cn.edu.garmero.wordsnet_d.bean.VipCommodityWrap
import cn.edu.garmero.wordsnet_d.bean.json.Order
import cn.edu.garmero.wordsnet_d.bean.pay.AliPayHelper
import cn.edu.garmero.wordsnet_d.callback.PlayerControl
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseBottomSheetDialogFragment
import cn.edu.garmero.wordsnet_d.vip.commodity.dialog.VipCommodityDialog
import cn.edu.garmero.wordsnet_d.vip.commodity.dialog.VipDetailFragment
import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.MnemonicSetting
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.VipDialogDetail
import cn.edu.garmero.wordsnet_d.ui.activity.RechargeActivity
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.dialog.DialogBuilder

class VipCommodityActivity : BaseVMActivity<cn.edu.garmero.wordsnet_d.mvvm.vm.activity.VipPurchaseViewModel>() {

    /**
     * Stays null until the first commodity list arrives, so earlier index updates skip the rebind.
     */
    private var adapter: VipCommodityAdapter? = null
    /**
     * Result launchers must be registered before the activity is started, which is why this is
     * assigned in `onCreate`.
     */
    private lateinit var rechargeLauncher: ActivityResultLauncher<Intent>
    /**
     * Holds the price dialog currently shown. Coin updates reach it through this field, and it is
     * cleared when a commodity update arrives.
     */
    private var dialog: VipCommodityDialog? = null

    companion object Launcher {
        fun startWithDetail(context: Context, vipDetail: Int) {
            val intent = Intent(context, VipCommodityActivity::class.java)
            intent.putExtra("vipDetail", vipDetail)
            context.startActivity(intent)
        }

        fun startWithBuy(context: Context, buyVip: Int, productId: Int?) {
            val intent = Intent(context, VipCommodityActivity::class.java)
            intent.putExtra("buyVip", buyVip)
            // A null product becomes -1, the same default `onCreate` uses for a missing extra, so
            // both cases read identically.
            intent.putExtra("productId", productId ?: -1)
            context.startActivity(intent)
        }

        /** Opens the purchase screen for the vip type, with no product chosen. */
        fun start(context: Context, buyVip: Int) = startWithBuy(context, buyVip, null)

        fun startWithProduct(context: Context, buyVip: Int, productId: Int?) = startWithBuy(context, buyVip, productId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_commodity)

        // Each value defaults to -1, and `bindCommodities` only acts on values above 0, so a plain
        // launch triggers no automatic detail page or product load.
        val vipDetail = intent.getIntExtra("vipDetail", -1)
        val buyVip = intent.getIntExtra("buyVip", -1)
        val productId = intent.getIntExtra("productId", -1)

        findViewById<RecyclerView>(R.id.vipCommodityRecycleView).layoutManager = LinearLayoutManager(this)

        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onOrderRefresh(this, result)
        }
        // This launcher opens `RechargeActivity` from `launchRecharge`; its result goes to
        // `onRechargeReturned`.
        rechargeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onRechargeReturned(this, result)
        }

        // The three extras are captured here, so every emission of the list repeats the automatic
        // detail or product action and rebuilds the adapter.
        viewModel.getCommodityWraps().observe(this) { wraps ->
            bindCommodities(vipDetail, buyVip, this, productId, wraps)
        }
        viewModel.getSelectedIndex().observe(this) { index ->
            onCommodityUpdated(this, index)
        }
        viewModel.getOrderState().observe(this) { order ->
            onPriceDialogRequested(this, order)
        }
        viewModel.getPayResult().observe(this) { data ->
            showPayment(this, data)
        }
        viewModel.getMnemonicSettings().observe(this) { settings ->
            onMnemonicListChanged(this, settings)
        }
        viewModel.getRemainingDays().observe(this) { days ->
            updateDialogCoins(this, days)
        }
        viewModel.getOpenSuccess().observe(this) { open ->
            launchRecharge(this, open)
        }
    }

    override fun onBackPressed() {
        // An open detail page is closed before leaving the screen
        if (findViewById<FragmentContainerView>(R.id.vipCommodityDetailFragmentContainer).visibility == View.VISIBLE) {
            findViewById<FragmentContainerView>(R.id.vipCommodityDetailFragmentContainer).visibility = View.GONE
            setTitle("学习扩展包")
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // `dismissAllowingStateLoss` avoids the exception plain `dismiss` raises once state has
        // been saved.
        dialog?.dismissAllowingStateLoss()
    }

    private fun bindCommodities(vipDetail: Int, buyVip: Int, activity: VipCommodityActivity, productId: Int, wraps: List<VipCommodityWrap>) {
        // `vipDetail` takes precedence: with `vipDetail` 3 and `buyVip` 5 only the detail branch
        // runs. If several wraps match, each one replaces the detail fragment, so the last match
        // stays shown.
        if (vipDetail > 0) {
            wraps.forEachIndexed { index, wrap ->
                if (wrap.commodity.types.contains(vipDetail)) {
                    activity.showDetailFragment(index)
                }
            }
        } else if (buyVip > 0) {
            // Each wrap whose types contain `buyVip` loads products with `productId`, which is -1
            // when none was requested.
            for (wrap in wraps) {
                if (wrap.commodity.types.contains(buyVip)) {
                    activity.viewModel.loadCommodityProducts(productId, wrap)
                }
            }
        }
        // The adapter's callbacks, in order: confirm a buy, load products and log the click, open
        // mnemonic settings only for a wrap of the Mnemonic content type, and open a detail page.
        val adapter = VipCommodityAdapter(
            wraps,
            { position, wrap ->
                confirmBuy(activity, position, wrap)
            },
            { position, wrap ->
                activity.viewModel.loadCommodityProducts(productId, wrap)
                AnalyticsEvents.logClickPurchase(activity, "学习扩展包")
            },
            { wrap ->
                if (wrap.commodity.types.contains(ContentType.Mnemonic.code)) {
                    activity.viewModel.setMnemonicSettings()
                }
            },
            { position ->
                openDetailFragment(activity, position)
            }
        )
        activity.adapter = adapter
        activity.findViewById<RecyclerView>(R.id.vipCommodityRecycleView).adapter = adapter
    }

    private fun onCommodityUpdated(activity: VipCommodityActivity, index: Int) {
        // The dialog reference is cleared so later `updateDialogCoins` calls cannot reach a
        // dismissed dialog. Payload 1 asks the adapter for a partial rebind of that row.
        activity.dialog?.dismiss()
        activity.dialog = null
        activity.findViewById<FragmentContainerView>(R.id.vipCommodityDetailFragmentContainer).visibility = View.GONE
        activity.adapter?.notifyItemChanged(index, 1)
    }

    private fun onPriceDialogRequested(activity: VipCommodityActivity, vipDialogDetail: VipDialogDetail?) {
        // A null detail emission is ignored, so no dialog opens.
        if (vipDialogDetail != null) {
            AnalyticsEvents.logStudyExtend(activity, "弹出价格dialog")
            activity.showPriceDialog(vipDialogDetail)
        }
    }

    private fun showPayment(activity: VipCommodityActivity, data: Triple<PlayerControl, Order, String>) {
        // The triple is unpacked positionally: the control and the order build the helper, and the
        // third value is passed to `pay`.
        val helper = AliPayHelper(activity, data.first, data.second, true)
        helper.pay(data.third)
    }

    private fun onMnemonicListChanged(activity: VipCommodityActivity, settings: List<MnemonicSetting>) {
        activity.showMnemonicSettings(settings)
    }

    private fun updateDialogCoins(activity: VipCommodityActivity, days: Int) {
        // Does nothing when no price dialog is open.
        activity.dialog?.updateBeanBalance(days)
    }

    private fun launchRecharge(activity: VipCommodityActivity, open: Boolean?) {
        // Null and false both leave the screen as is.
        if (open == true) {
            activity.rechargeLauncher.launch(Intent(activity, RechargeActivity::class.java))
        }
    }

    private fun confirmBuy(activity: VipCommodityActivity, index: Int, wrap: VipCommodityWrap) {
        activity.showBuyConfirm(index, wrap)
    }

    private fun showPriceDialog(vipDialogDetail: VipDialogDetail) {
        val dialog = VipCommodityDialog()
        // The field is set before showing, so coin updates emitted in the meantime reach this
        // dialog.
        this.dialog = dialog
        dialog.show(supportFragmentManager, "")
        // The checks run in order, so a wrap containing both the Mnemonic and the `KAOYAN_EXPAND`
        // codes yields 0. Any other wrap yields 1.
        val mnemonicType = when {
            vipDialogDetail.vipCommodityWrap.commodity.types.contains(ContentType.Mnemonic.code) -> {
                0
            }
            vipDialogDetail.vipCommodityWrap.commodity.types.contains(ContentType.KAOYAN_EXPAND.code) -> {
                18
            }
            else -> {
                1
            }
        }
        viewModel.updateMnemonic(mnemonicType)
    }

    private fun showBuyConfirm(index: Int, wrap: VipCommodityWrap) {
        DialogBuilder().apply {
            setTitle(wrap.commodity.name)
            // The message embeds the commodity's trial day count.
            setMessage("确认开通" + wrap.commodity.tryDay + "天免费试用吗？")
            setFirstButtonText("确认开通")
            setSecondButtonText("取消")
            setFirstButtonAction({
                // Only the first button starts the trial through the view model; the second just
                // closes the dialog.
                confirmPurchase(this@VipCommodityActivity, wrap)
            }, true)
        }.show(this)
    }

    private fun confirmPurchase(activity: VipCommodityActivity, wrap: VipCommodityWrap) {
        activity.viewModel.startTrial(wrap)
    }

    private fun openDetailFragment(activity: VipCommodityActivity, index: Int) {
        activity.showDetailFragment(index)
    }

    private fun onOrderRefresh(activity: VipCommodityActivity, result: ActivityResult) {
        activity.viewModel.loadVipCommodities()
    }

    private fun onRechargeReturned(activity: VipCommodityActivity, result: ActivityResult?) {
        // Only result code 1 reloads the free days; a null result or any other code is ignored.
        if (result != null && result.resultCode == 1) {
            activity.viewModel.loadFreeDays()
        }
    }

    private fun showDetailFragment(index: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = VipDetailFragment()
        val bundle = Bundle()
        bundle.putInt("position", index)
        fragment.arguments = bundle
        // `replace` swaps out any detail fragment already shown, passing the list position as its
        // `position` argument.
        fragmentTransaction.replace(findViewById<FragmentContainerView>(R.id.vipCommodityDetailFragmentContainer).id, fragment)
        fragmentTransaction.commit()
        // Making the container visible is what lets `onBackPressed` close the detail page first.
        findViewById<FragmentContainerView>(R.id.vipCommodityDetailFragmentContainer).visibility = View.VISIBLE
    }

    private fun showMnemonicSettings(settings: List<MnemonicSetting>) {
        val sheet = BaseBottomSheetDialogFragment()
        sheet.setTitle("助记设置")
        sheet.setIconRes(R.drawable.ic_baseline_translate_24)
        val recyclerView = RecyclerView(this)
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter receives a mutable copy. Each toggle is reported to the view model by
        // position and kept there until the sheet closes.
        val adapter = MnemonicSettingAdapter(settings.toMutableList()) { position, checked ->
            viewModel.recordMnemonicSetting(position, checked)
        }
        recyclerView.adapter = adapter
        sheet.setContentView(recyclerView)
        // Dismissing the sheet, by any means, flushes the recorded settings in a single call.
        sheet.setDismissListener {
            onSettingsDismissed(this, it)
        }
        sheet.show(supportFragmentManager, "")
    }

    private fun onSettingsDismissed(activity: VipCommodityActivity, dialog: DialogInterface) {
        activity.viewModel.flushSettings()
    }
}
