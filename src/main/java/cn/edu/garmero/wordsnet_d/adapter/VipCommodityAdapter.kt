/*
 * Shows a list of VIP commodity cards, each with a cover image, an intro text and a status line
 * plus action button derived from the item's list of VIPs, and forwards taps to the constructor
 * callbacks with the row position and item. The full convert binds everything; the payload
 * overload re-runs only bindVipState, so status changes can be redrawn without reloading the
 * cover. For items holding several VIPs that are not all unopened, tapping the status text opens a
 * popup built in code by showPricePopup from one createPriceRow per VIP. Mnemonic commodities also
 * inflate a settings entry from a ViewStub, once per item view.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.VipCommodityWrap
import cn.edu.garmero.wordsnet_d.config.glide.GlideApp
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.ThemeManager
import cn.edu.garmero.wordsnet_d.vip.base.AbstractVip
import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.enums.VipStatus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mikepenz.iconics.view.IconicsTextView

class VipCommodityAdapter(
    list: List<VipCommodityWrap>,
    val toFreeTry: (index: Int, data: VipCommodityWrap) -> Unit,
    val toBuy: (index: Int, data: VipCommodityWrap) -> Unit,
    val toSetting: (data: VipCommodityWrap) -> Unit,
    val toVipDetail: (index: Int) -> Unit
): BaseQuickAdapter<VipCommodityWrap, BaseViewHolder>(R.layout.item_vip_commodity, list.toMutableList()) {

    /**
     * Sets the status text (vipTime) and the action button (vipBtn) from item.vips and wires the
     * button to toFreeTry or toBuy. With exactly one VIP, its status picks the text; with several,
     * only isNoneVipOpen decides between a trial button and a renew button with a tappable expiry
     * prompt. An empty vips list leaves both views as they were.
     */
    private fun bindVipState(view: View, item: VipCommodityWrap, index: Int) {
        if (item.vips.isNotEmpty()) {
            // Cleared first because only the multi-VIP renew branch sets a listener on the time
            // text; a recycled view bound earlier through that branch would otherwise keep opening
            // the popup.
            view.findViewById<TextView>(R.id.vipTime).setOnClickListener(null)
            if (item.vips.size == 1) {
                when (item.vips[0].status) {

                    VipStatus.VIP_NOT_OPEN -> {
                        view.findViewById<TextView>(R.id.vipTime).text = ""
                        view.findViewById<TextView>(R.id.vipBtn).text = "试用"
                        view.findViewById<TextView>(R.id.vipBtn).visibility = View.VISIBLE

                        view.findViewById<TextView>(R.id.vipBtn).setOnClickListener {
                            toFreeTry(index, item)
                        }
                    }

                    VipStatus.VIP_OPEN -> {
                        // Lifetime VIPs hide the button and get no listener, since nothing can be
                        // renewed.
                        if (item.vips[0].isLifetime) {
                            view.findViewById<TextView>(R.id.vipTime).text = "已永久开通"
                            view.findViewById<TextView>(R.id.vipBtn).visibility = View.GONE
                        } else {
                            // e.g. remainingDays 7 shows "7天后到期".
                            view.findViewById<TextView>(R.id.vipTime).text = "${item.vips[0].remainingDays}天后到期"
                            view.findViewById<TextView>(R.id.vipBtn).text = "续费"
                            view.findViewById<TextView>(R.id.vipBtn).visibility = View.VISIBLE

                            view.findViewById<TextView>(R.id.vipBtn).setOnClickListener {
                                toBuy(index, item)
                            }
                        }
                    }

                    VipStatus.VIP_TRIAL -> {
                        view.findViewById<TextView>(R.id.vipTime).text = "${item.vips[0].remainingDays}天后到期"
                        view.findViewById<TextView>(R.id.vipBtn).text = "续费"
                        view.findViewById<TextView>(R.id.vipBtn).visibility = View.VISIBLE

                        view.findViewById<TextView>(R.id.vipBtn).setOnClickListener {
                            toBuy(index, item)
                        }
                    }

                    VipStatus.VIP_TIMEOUT -> {
                        view.findViewById<TextView>(R.id.vipTime).text = "已到期"
                        view.findViewById<TextView>(R.id.vipBtn).text = "续费"
                        view.findViewById<TextView>(R.id.vipBtn).visibility = View.VISIBLE

                        view.findViewById<TextView>(R.id.vipBtn).setOnClickListener {
                            toBuy(index, item)
                        }
                    }
                    else -> {}
                }
            } else {
                if (item.isNoneVipOpen()) {
                    view.findViewById<TextView>(R.id.vipTime).text= ""
                    view.findViewById<TextView>(R.id.vipBtn).text = "试用"
                    view.findViewById<TextView>(R.id.vipBtn).visibility =View.VISIBLE

                    view.findViewById<TextView>(R.id.vipBtn).setOnClickListener {
                        toFreeTry(index, item)
                    }
                } else {
                    // Several VIPs carry separate remaining days, so the text becomes a prompt and
                    // the days are shown in the popup instead.
                    view.findViewById<TextView>(R.id.vipTime).text = "查看到期时间"
                    view.findViewById<TextView>(R.id.vipBtn).text = "续费"
                    view.findViewById<TextView>(R.id.vipBtn).visibility = View.VISIBLE

                    view.findViewById<TextView>(R.id.vipBtn).setOnClickListener {
                        toBuy(index, item)
                    }

                    view.findViewById<TextView>(R.id.vipTime).setOnClickListener {
                        // The popup lists every entry in item.vips, anchored below the time view.
                        showPricePopup(view.findViewById(R.id.vipTime), item.vips)
                    }
                }
            }
        }

        // Commodities whose types include the mnemonic code get an extra settings entry held in a
        // ViewStub.
        if (item.commodity.types.contains(ContentType.Mnemonic.code)) {
            // A ViewStub leaves the hierarchy once inflated, so this lookup is non-null only on
            // the first mnemonic bind of an item view; later binds reuse the inflated content.
            if (view.findViewById<ViewStub>(R.id.vipStub) != null) {
                view.findViewById<ViewStub>(R.id.vipStub).layoutResource = R.layout.vip_mnemonic_item_setting
                view.findViewById<ViewStub>(R.id.vipStub).inflate()
            }
            // The safe calls make these steps do nothing when no view with this id is found.
            view.findViewById<IconicsTextView>(R.id.mneSettingTv)?.visibility = View.VISIBLE
            view.findViewById<IconicsTextView>(R.id.mneSettingTv)?.setOnClickListener {
                toSetting.invoke(item)
            }
        } else {
            // Hidden rather than removed, because a recycled view may carry settings content
            // inflated for an earlier mnemonic item.
            view.findViewById<IconicsTextView>(R.id.mneSettingTv)?.visibility = View.GONE
        }
    }

    /**
     * Full bind: loads the cover, sets the intro, decides whether the intro opens the detail page,
     * then sets the VIP state.
     */
    override fun convert(holder: BaseViewHolder, item: VipCommodityWrap) {

        // The cover is loaded by Glide into vipImg, and that same ImageView is then handed to
        // ThemeManager.dimViews.
        ThemeManager.dimViews(holder.itemView.findViewById<ImageView>(R.id.vipImg).apply {
            GlideApp.with(this@VipCommodityAdapter.context).load(item.commodity.cover).into(this)
        })

        holder.itemView.findViewById<TextView>(R.id.vipIntroduceTv).text = item.commodity.detail
        // Without description pictures the "more" group is hidden and the intro click is cleared,
        // so a recycled view does not keep a stale link to toVipDetail.
        if (item.commodity.desPic.isEmpty()) {
            holder.itemView.findViewById<Group>(R.id.vipIntroduceMoreGroup).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.vipIntroduceTv).setOnClickListener(null)
        } else {
            holder.itemView.findViewById<Group>(R.id.vipIntroduceMoreGroup).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.vipIntroduceTv).setOnClickListener {
                toVipDetail.invoke(holder.bindingAdapterPosition)
            }
        }
        bindVipState(holder.itemView, item, holder.bindingAdapterPosition)
    }

    /**
     * Partial rebind: when a payload is present only the status text and button are refreshed,
     * leaving the cover and intro untouched.
     */
    override fun convert(holder: BaseViewHolder, item: VipCommodityWrap, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        if (payloads.isNotEmpty()) {
            bindVipState(holder.itemView, item, holder.bindingAdapterPosition)
        }
    }

    /**
     * Builds one popup row: "name：" in the primary text colour, then the value in the primary
     * theme colour followed by "天"; e.g. name "A" and 30 give "A：30天". Only the bottom padding is
     * set, to 10dp, which spaces the rows.
     */
    private fun createPriceRow(name: String, price: Int): View {
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val margin = DensityUtil.dp2px(10f)
            setPadding(paddingLeft, paddingTop, paddingRight, margin)


            TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                textSize = 14f
                setTextColor(ColorUtils.resolveThemeColor(this.context, R.attr.colorTextPrimary))
                text = "$name："
                addView(this)
            }

            TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                textSize = 15f
                setTextColor(ColorUtils.resolveThemeColor(this.context, R.attr.colorPrimary))
                text = "${price}天"
                addView(this)
            }
        }
    }

    /**
     * Builds the popup entirely in code: a vertical LinearLayout with 15dp padding on every side
     * holding one row per VIP, wrapped in an elevated CardView.
     */
    private fun showPricePopup(anchor: View, list: List<AbstractVip>) {
        val root = LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val padding = DensityUtil.dp2px(15f)
            setPadding(padding, padding, padding, padding)
            dividerPadding = padding
            orientation = LinearLayout.VERTICAL

            list.forEach {
                // Each row takes the VIP's type label and its remainingDays.
                addView(createPriceRow(it.type.label, it.remainingDays))
            }
        }

        val pop = CardView(context).apply {
            this.cardElevation = 8f
            setBackgroundResource(R.drawable.bg_vip_popup)
            addView(root)
        }

        // The transparent background lets the CardView's own background show, and
        // isOutsideTouchable lets a touch outside dismiss the popup; it appears 12dp below the
        // anchor, aligned with its left edge.
        PopupWindow(context).apply {
            contentView = pop
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            elevation = 8f
            isOutsideTouchable = true
        }.showAsDropDown(anchor, 0, DensityUtil.dp2px(12f))
    }
}
