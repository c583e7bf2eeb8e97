/*
 * Shows coupons in a list, binding each CouponBean to a CouponView row and passing that coupon's
 * link to the supplied callback when its use button is tapped.
 */
package cn.edu.garmero.wordsnet_d.adapter

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.CouponBean
import cn.edu.garmero.wordsnet_d.ui.view.coupon.CouponView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CouponListAdapter(list: List<CouponBean>, clickUseListener: (String?) -> Unit):
    BaseQuickAdapter<CouponBean, BaseViewHolder>(R.layout.item_coupon, list.toMutableList()) {

    private val onClickUse = clickUseListener

    override fun convert(holder: BaseViewHolder, item: CouponBean) {
        val couponView = holder.itemView.findViewById<CouponView>(R.id.couponView)
        couponView.couponBean = item
        // The link may be null and is passed on unchanged.
        couponView.setToUseClickListener { onClickUse(item.link) }
    }
}
