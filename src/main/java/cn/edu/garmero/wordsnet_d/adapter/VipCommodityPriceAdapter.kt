/*
 * Lists the products of one VIP commodity, each row showing its name, final price, an optional
 * struck-through original price with discount, up to two descriptions, and a highlight on the row
 * at selectIndex. The final price is the first-purchase price if isFirst, else a lower sale price,
 * else the list price. A payload rebind redraws only the selection background. getSelectedProduct
 * reads from vipCommodityDetail, which setDetail keeps in step with the displayed list.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.VipCommodityDetail
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VipCommodityPriceAdapter(
    private var vipCommodityDetail: VipCommodityDetail,
    var selectIndex: Int
): BaseQuickAdapter<VipCommodityDetail.VipCommodityProduct, BaseViewHolder>(R.layout.item_vip_commodity_price, vipCommodityDetail.products.toMutableList()) {

    /**
     * Returns null when selectIndex lies outside 0 until itemCount, for example -1.
     */
    fun getSelectedProduct(): VipCommodityDetail.VipCommodityProduct? {
        return if (selectIndex >= 0 && selectIndex < itemCount) {
            vipCommodityDetail.products[selectIndex]
        } else {
            null
        }
    }

    override fun convert(holder: BaseViewHolder, item: VipCommodityDetail.VipCommodityProduct) {
        // For money-only products, shown prices are divided by 100 with integer division, so 2999
        // shows as 29 with "元"; other products show the raw value with "豆".
        val moneyDivider = if (item.moneyOnly == true) 100 else 1


        holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailName).text = item.name

        var originalPrice = 0
        var finalPrice = 0
        when {
            // 首充展示首充价
            item.isFirst -> {
                // If firstPrice equals price, the label made visible here is hidden again by the
                // equal-price branch below.
                finalPrice = item.firstPrice
                originalPrice = item.price
                holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailFirst).visibility = View.VISIBLE
            }
            // 活动价比原价低展示活动价
            item.salePrice < item.price -> {
                finalPrice = item.salePrice
                originalPrice = item.price
                holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailFirst).visibility = View.GONE
            }
            // 否则展示原价
            else -> {
                finalPrice = item.price
                originalPrice = item.price
            }
        }

        // A discount is shown only when a cheaper price was chosen. The struck price always shows
        // item.price, the original in every branch.
        if (finalPrice != originalPrice) {
            holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailPrice).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailPrice).text = "${item.price / moneyDivider}"
            holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailPrice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // Final over original times 10, with two decimals: 1800 over 3000 gives "6.00折".
            holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailDiscount).text = String.format("%.2f", (finalPrice.toFloat() / originalPrice.toFloat()) * 10) + "折"
            holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailDiscount).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailPrice).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailDiscount).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailFirst).visibility = View.GONE
        }
        holder.itemView.findViewById<TextView>(R.id.vipCommodityFinalPrice).text = if (item.moneyOnly == true) "${finalPrice / moneyDivider}元" else "${finalPrice}豆"

        val finalPriceView = holder.itemView.findViewById<TextView>(R.id.vipCommodityFinalPrice)
        // Caches the layout's original compound drawables on the first bind of this view, so they
        // can be restored after a money-only product has cleared them on a recycled view.
        if (finalPriceView.getTag(R.id.vipCommodityFinalPrice) == null) {
            finalPriceView.setTag(R.id.vipCommodityFinalPrice, finalPriceView.compoundDrawables)
        }
        if (item.moneyOnly == true) {
            holder.itemView.findViewById<TextView>(R.id.vipCommodityFinalPrice).setCompoundDrawables(null, null, null, null)
        } else {
            // The cached array is in left, top, right, bottom order, as compoundDrawables returns
            // it.
            val drawables = finalPriceView.getTag(R.id.vipCommodityFinalPrice) as Array<*>
            finalPriceView.setCompoundDrawables(drawables[0] as Drawable?, drawables[1] as Drawable?, drawables[2] as Drawable?, drawables[3] as Drawable?)
        }

        if (!item.description.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailDescription).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailDescription).text = item.description
        } else {
            holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailDescription).visibility = View.GONE
        }

        if (!item.des2.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailDescription2).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailDescription2).text = item.des2
        } else {
            holder.itemView.findViewById<TextView>(R.id.vipCommodityDetailDescription2).visibility = View.GONE
        }

        // Called last so a full bind also applies the current selection.
        updateSelectionBackground(holder.bindingAdapterPosition, holder.itemView)
    }

    /**
     * Partial rebind: with a payload only the selection background is updated, so changing
     * selectIndex does not redo prices or texts.
     */
    override fun convert(
        holder: BaseViewHolder,
        item: VipCommodityDetail.VipCommodityProduct,
        payloads: List<Any>
    ) {
        super.convert(holder, item, payloads)
        if (payloads.isNotEmpty()) {
            updateSelectionBackground(holder.bindingAdapterPosition, holder.itemView)
        }
    }

    private fun updateSelectionBackground(position: Int, view: View) {
        if (selectIndex == position) {
            view.setBackgroundColor(ColorUtils.resolveThemeColor(context, R.attr.colorSelectBg))
        } else {
            view.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Replaces both the backing detail and the displayed list, so getSelectedProduct indexes the
     * same products shown; selectIndex is kept unchanged.
     */
    fun setDetail(d: VipCommodityDetail) {
        this.vipCommodityDetail = d
        setList(d.products)
    }
}
