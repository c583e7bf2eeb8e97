/*
 * Shows a bottom sheet in which the user picks a VIP commodity and one of its price products, then
 * pays with the bean balance or through WeChat or Alipay. onSheetCreated must fetch the
 * activity-scoped VipPurchaseViewModel first, because onBindContent reads its order state to build
 * the commodity chips, the price list and the button handlers. Chip clicks, row clicks and
 * updateBeanBalance all end in updatePriceViews, which chooses between the bean purchase button
 * and the external pay group and fills the hint through applyCouponHint. Every pay button checks
 * hasValidSelection before it calls the view model.
 */
package cn.edu.garmero.wordsnet_d.vip.commodity.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.view.children
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.VipCommodityPriceAdapter
import cn.edu.garmero.wordsnet_d.bean.PayMethod
import cn.edu.garmero.wordsnet_d.bean.VipCommodityDetail
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.VipDialogDetail
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.VipPurchaseViewModel
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseBottomSheetDialogFragment
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil

import com.google.android.flexbox.FlexboxLayout

class VipCommodityDialog: BaseBottomSheetDialogFragment() {

    /**
     * Set in onSheetCreated; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var activityVM: VipPurchaseViewModel
    /**
     * The adapter and vipDialogDetail are set only in onBindContent, and only when the order state
     * is a VipDialogDetail.
     */
    private lateinit var adapter: VipCommodityPriceAdapter
    private lateinit var vipDialogDetail: VipDialogDetail

    init {
        setIconRes(-1)
        setTitle("")
        setUseConstraintLayout(true)
    }

    /**
     * Adds one chip per commodity in list order, so a chip's position matches its commodity's
     * index. A click runs the callback first, then clears every child's selection and selects the
     * clicked chip, so taps leave at most one chip selected.
     */
    private fun addCommodityChips(flexboxLayout: FlexboxLayout, commodityList: List<VipCommodityDetail>, onClick: (VipCommodityDetail) -> Unit) {
        val padding = DensityUtil.dp(5f)
        commodityList.forEach {
            val button = TextView(context, null, 0, R.style.VipCommodityButtonStyle).apply {
                minWidth = DensityUtil.dp(80f)
                textSize = 13f
                gravity = Gravity.CENTER
                setPadding(padding * 2, padding, padding * 2, padding)
            }
            flexboxLayout.addView(button)
            button.text = it.name
            button.setOnClickListener { _ ->
                onClick.invoke(it)
                for (view in flexboxLayout.children) {
                    view.isSelected = false
                }
                button.isSelected = true
            }
        }
    }

    /**
     * 检查是否满足下单条件
     */
    private fun hasValidSelection(commodityList: List<VipCommodityDetail>, flexboxLayout: FlexboxLayout, product: VipCommodityDetail.VipCommodityProduct?): Boolean {
        // Chips exist only when there are several commodities, so with zero or one commodity this
        // part counts as satisfied. With several, a chip must have been tapped, even though the
        // adapter already shows the first commodity.
        val hasCommoditySelection = commodityList.size <= 1 || flexboxLayout.children.any { it.isSelected }
        val hasProductSelection = (product != null)
        return (hasCommoditySelection && hasProductSelection).also {
            if (!it) ToastUtils.showToastAsync("请选择商品")
        }
    }

    /**
     * Must not be called before onBindContent has set content, adapter and vipDialogDetail, or the
     * lateinit reads and the !! throw. It stores the new balance and recomputes which payment
     * views are shown.
     */
    fun updateBeanBalance(balance: Int) {
        vipDialogDetail.userZmd = balance
        contentView?.findViewById<TextView>(R.id.commodityUserZmd)?.text = formatBalanceText(vipDialogDetail.userZmd)
        updatePriceViews(contentView!!, adapter.getSelectedProduct(), vipDialogDetail.userZmd)
    }

    /**
     * Picks one of three states. No product or a money-only product hides the bean views and shows
     * only external payment. A balance covering the price shows only the bean button. Otherwise it
     * shows external payment plus a hint.
     */
    private fun updatePriceViews(view: View, product: VipCommodityDetail.VipCommodityProduct?, userZmd: Int) {
        val moneyOnly = product?.moneyOnly == true
        if (product == null || moneyOnly) {
            view.findViewById<Group>(R.id.userZmdGroup).visibility = View.GONE
            view.findViewById<TextView>(R.id.vipCommodityDetailHint).visibility = View.GONE
            view.findViewById<TextView>(R.id.vipCommodityDetailOpenBtn).visibility = View.GONE
            view.findViewById<View>(R.id.commodityDivider).visibility = View.GONE
            view.findViewById<Group>(R.id.vipCommodityPayGroup).visibility = View.VISIBLE
            // When no coupon applies, the hint stays hidden as set just above.
            applyCouponHint(view, product)
        } else {
            view.findViewById<TextView>(R.id.commodityUserZmd).visibility = View.VISIBLE
            // The balance and the final price use the same bean unit, and equality counts as
            // enough: a balance of 3050 buys a product priced 3050.
            if (userZmd >= product.getFinalPrice()) {
                view.findViewById<TextView>(R.id.vipCommodityDetailOpenBtn).visibility = View.VISIBLE
                view.findViewById<Group>(R.id.vipCommodityPayGroup).visibility = View.GONE
                view.findViewById<TextView>(R.id.vipCommodityDetailHint).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.vipCommodityDetailOpenBtn).visibility = View.GONE
                view.findViewById<Group>(R.id.vipCommodityPayGroup).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.vipCommodityDetailHint).visibility = View.VISIBLE
                if (!applyCouponHint(view, product)) {
                    // Integer division drops the remainder: a price of 3050 with no coupon shows
                    // 30 yuan.
                    view.findViewById<TextView>(R.id.vipCommodityDetailHint).text = "知米豆不足，需支付${product.getFinalPrice() / 100}元"
                }
            }
        }
    }

    /**
     * The shown rate matches the division by 100 used for the price hints.
     */
    private fun formatBalanceText(mi: Int) = "当前你拥有${mi}知米豆(1元=100豆)"

    /**
     * 优惠券相关hint
     */
    private fun applyCouponHint(view: View, product: VipCommodityDetail.VipCommodityProduct?): Boolean {
        // Returns false and leaves the views untouched when there is no product or the coupon list
        // is null or empty, so the caller keeps its own fallback.
        if (product?.couponList.isNullOrEmpty()) return false
        val coupon = product!!.couponList!![0]
        // Only the first coupon is used, the same one passed to createOrder. finalPrice / 100
        // truncates to whole yuan: 3050 beans with a 5-yuan coupon gives 30 - 5 = 25.
        view.findViewById<TextView>(R.id.vipCommodityDetailHint).text = "使用优惠券抵扣${coupon.value}元，仍需支付${product.getFinalPrice() / 100 - coupon.value}元"
        view.findViewById<TextView>(R.id.vipCommodityDetailHint).visibility = View.VISIBLE
        return true
    }

    override fun onBindContent(container: ViewGroup) {
        super.onBindContent(container)
        // If the state is not a VipDialogDetail, this returns before setContentView, which leaves
        // the sheet empty and the lateinit fields unset.
        if (activityVM.getOrderState().value !is VipDialogDetail) return
        vipDialogDetail = activityVM.getOrderState().value as VipDialogDetail
        val defaultProductId = vipDialogDetail.defaultProductId
        // A single commodity preselects the default product's row. A match at the third product
        // gives 2, and no match gives -1, which is coerced to 0. With several commodities, -1
        // leaves no row selected.
        var selectedCommodityIndex = if (vipDialogDetail.list.size == 1) {
            val index = vipDialogDetail.list[0].products.indexOfFirst { it.productId == defaultProductId }
            index.coerceAtLeast(0)
        } else {
            -1
        }
        val view = layoutInflater.inflate(R.layout.dialog_vip_commodity, null)
        if (vipDialogDetail.list.size > 1) {
            // 添加商品组件
            view.findViewById<Group>(R.id.commodityGroup).visibility = View.VISIBLE
            val flexboxLayout = view.findViewById<FlexboxLayout>(R.id.commodityFlexboxLayout)
            // A chip click swaps the adapter's data to that commodity and refreshes the payment
            // views for its selected product.
            addCommodityChips(flexboxLayout, vipDialogDetail.list) {
                adapter.setDetail(it)
                updatePriceViews(view, adapter.getSelectedProduct(), vipDialogDetail.userZmd)
            }
        }

        // The list always starts on the first commodity, whatever chip is later tapped.
        adapter = VipCommodityPriceAdapter(vipDialogDetail.list[0], selectedCommodityIndex)
        // The old row is notified before selectIndex changes so that it rebinds with the false
        // payload, and only the two affected rows are redrawn.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.notifyItemChanged(adapter.selectIndex, false)
            adapter.selectIndex = position
            adapter.notifyItemChanged(position, true)
            updatePriceViews(view, adapter.getSelectedProduct(), vipDialogDetail.userZmd)
        }
        view.findViewById<RecyclerView>(R.id.vipCommodityDetailRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Qualified because inside apply the bare name refers to RecyclerView.adapter.
            adapter = this@VipCommodityDialog.adapter
        }
        // 知米豆
        view.findViewById<TextView>(R.id.commodityUserZmd).text = formatBalanceText(vipDialogDetail.userZmd)
        // Sets the initial visibility before any click has happened.
        updatePriceViews(view, adapter.getSelectedProduct(), vipDialogDetail.userZmd)

        // 知米豆
        view.findViewById<TextView>(R.id.vipCommodityDetailOpenBtn).setOnClickListener {
            if (hasValidSelection(vipDialogDetail.list,
                            view.findViewById(R.id.commodityFlexboxLayout), adapter.getSelectedProduct())) {
                // The !! holds because hasValidSelection returns true only with a non-null
                // product.
                val product = adapter.getSelectedProduct()!!
                activityVM.openVip(product.productId, vipDialogDetail.vipCommodityWrap)
            }
        }
        // 微信
        view.findViewById<TextView>(R.id.vipCommodityDetailWechatBtn).setOnClickListener {
            if (hasValidSelection(vipDialogDetail.list,
                            view.findViewById(R.id.commodityFlexboxLayout), adapter.getSelectedProduct())) {
                val product = adapter.getSelectedProduct()!!
                // Passes the same first coupon that applyCouponHint describes, or null when there
                // is none.
                activityVM.createOrder(product.productId, vipDialogDetail.vipCommodityWrap, PayMethod.WECHAT, product.couponList?.firstOrNull())
            }
        }
        // 支付宝
        view.findViewById<TextView>(R.id.vipCommodityDetailAlipayBtn).setOnClickListener {
            if (hasValidSelection(vipDialogDetail.list,
                            view.findViewById(R.id.commodityFlexboxLayout), adapter.getSelectedProduct())) {
                val product = adapter.getSelectedProduct()!!
                activityVM.createOrder(product.productId, vipDialogDetail.vipCommodityWrap, PayMethod.AliPay, product.couponList?.firstOrNull())
            }
        }
        // 充值
        view.findViewById<TextView>(R.id.commodityRechargeBtn).setOnClickListener {
            // Unlike the pay buttons, this skips the selection check.
            activityVM.markOpenSuccess()
        }

        // Content is set only after every view and listener is wired.
        setContentView(view)
    }

    /**
     * Uses activityViewModels, so the view model is the one owned by the host activity and shared
     * with it. Reading .value resolves it at once, which needs an attached fragment, so require
     * throws IllegalArgumentException when the fragment is not added.
     */
    override fun onSheetCreated() {
        super.onSheetCreated()
        require(isAdded) { "需要在isAdded()之后调用该方法" }
        activityVM = activityViewModels<VipPurchaseViewModel>().value
    }

}
