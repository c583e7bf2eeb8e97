/*
 * Binds each VIP commodity product to a list row and shows its price in one of three ways. A
 * first-purchase price or a sale price below the list price shows the struck-through list price, a
 * discount in tenths ("折") and a final price in "豆". Otherwise only the list price is shown. The
 * row background marks the selected row: both bind paths call updateBackground, which compares the
 * row's adapter position with the mutable selectIndex.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.VipCommodityDetail.VipCommodityProduct
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.adapter_vip_commodity_detail.view.*

class VipCommodityDetailAdapter(list: List<VipCommodityProduct>, var selectIndex: Int) :
        BaseQuickAdapter<VipCommodityProduct, BaseViewHolder>(R.layout.adapter_vip_commodity_detail, list.toMutableList()) {

    override fun convert(helper: BaseViewHolder, bean: VipCommodityProduct) {
        helper.itemView.apply {
            vipCommodityDetailName.text = bean.name
            // The first-purchase price wins over any sale price and also shows the first-purchase
            // tag.
            if (bean.isFirst) {
                vipCommodityDetailPrice.visibility = View.VISIBLE
                vipCommodityDetailPrice.text = "${bean.price}"
                vipCommodityDetailPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

                // The discount is the price ratio times ten, so firstPrice 68 against price 100
                // gives 6.8, shown as "6.80折".
                val discount: Float = bean.firstPrice.toFloat() / bean.price.toFloat() * 10f
                vipCommodityDetailDiscount.text = "${String.format("%.2f", discount)}折"
                vipCommodityDetailDiscount.visibility = View.VISIBLE
                vipCommodityDetailFirst.visibility = View.VISIBLE
                vipCommodityFinalPrice.text = "${bean.firstPrice}豆"
            } else {
                // 该商品有折扣
                if (bean.salePrice < bean.price) {
                    vipCommodityDetailPrice.visibility = View.VISIBLE
                    vipCommodityDetailPrice.text = "${bean.price}"
                    vipCommodityDetailPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

                    // The sale discount uses the same formula, so salePrice 45 against price 50
                    // shows "9.00折".
                    val discount: Float = bean.salePrice.toFloat() / bean.price.toFloat() * 10f
                    vipCommodityDetailDiscount.text = "${String.format("%.2f", discount)}折"
                    vipCommodityDetailDiscount.visibility = View.VISIBLE
                    vipCommodityDetailFirst.visibility = View.GONE
                    vipCommodityFinalPrice.text = "${bean.salePrice}豆"
                } else {
                    // When salePrice is equal to or above the list price, all three price extras
                    // are hidden and the list price alone is final.
                    vipCommodityDetailPrice.visibility = View.GONE
                    vipCommodityDetailDiscount.visibility = View.GONE
                    vipCommodityDetailFirst.visibility = View.GONE
                    vipCommodityFinalPrice.text = "${bean.price}豆"
                }
            }

            // The background is set on every full bind, so a recycled row does not keep a
            // highlight from another position.
            updateBackground(helper.bindingAdapterPosition, this)
        }
    }

    // A partial bind with a non-empty payload repaints only the selection background and leaves
    // the price views as they are.
    override fun convert(holder: BaseViewHolder, bean: VipCommodityProduct, payloads: List<Any>) {
        super.convert(holder, bean, payloads)
        if (payloads.isNotEmpty()) {
            updateBackground(holder.bindingAdapterPosition, holder.itemView)
        }
    }

    private fun updateBackground(position: Int, view: View) {
        if (selectIndex == position) {
            // Resolves the common_bg theme attribute against the adapter's context, so the
            // highlight follows the current theme.
            view.setBackgroundColor(ColorUtils.resolveThemeColor(context, R.attr.common_bg))
        } else {
            view.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
