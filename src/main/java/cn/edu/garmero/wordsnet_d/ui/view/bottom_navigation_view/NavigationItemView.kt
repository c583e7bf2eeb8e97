/*
 * Builds one bottom-bar item as a FrameLayout holding a 24dp icon pinned to the top and a small
 * title pinned to the bottom. An image loaded from a URL replaces the bundled drawable. Once it is
 * ready, the image grows to fill the whole item and the title is hidden. Restoring the default
 * drawable brings back the title and the original icon size. The selected state is pushed down to
 * both children so their state-aware colors follow it.
 */
package cn.edu.garmero.wordsnet_d.ui.view.bottom_navigation_view

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.children
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * iconResId is kept as a property so showDefaultIcon can put the bundled drawable back after a
 * remote image has replaced it.
 */
internal class NavigationItemView(
    context: Context, @DrawableRes private val iconResId: Int,
    title: String
) : FrameLayout(context) {

    private val iconSize = DensityUtil.dp(24F)
    private val textSize = 11F
    private val titleView: TextView
    private val iconView: ImageView

    init {
        iconView = ImageView(context).apply {
            layoutParams = LayoutParams(iconSize, iconSize).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                setMargins(0, DensityUtil.dp(8f), 0, 0)
            }
            setImageResource(iconResId)
        }
        addView(iconView)

        titleView = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                setMargins(0, 0, 0, DensityUtil.dp(5f))
            }
            // The call is qualified because inside apply the TextView's own textSize would shadow
            // this property. TextView reads the plain float as sp.
            setTextSize(this@NavigationItemView.textSize)
            // A color state list resolves per view state, so passing the selected flag to this
            // child in setSelected changes the text color.
            setTextColor(ColorUtils.getColorStateList(context, R.color.bottom_navigation_item_text))
            text = title
        }

        addView(titleView)
        applyRippleBackground()
    }

    /**
     * The existing params are changed and then reassigned, because assigning layoutParams is what
     * triggers a new layout. The top margin drops to 0 so the image reaches the top edge.
     */
    private fun expandIcon() {
        titleView.visibility = View.GONE
        (iconView.layoutParams as LayoutParams).run {
            width = LayoutParams.MATCH_PARENT
            height = LayoutParams.MATCH_PARENT
            setMargins(leftMargin, 0, rightMargin, bottomMargin)
            iconView.layoutParams = this
        }
    }

    private fun applyRippleBackground() {
        val attributes = intArrayOf(R.attr.selectableItemBackground)
        val typedArray = context.obtainStyledAttributes(attributes)
        // The lookup yields 0 if the theme lacks the attribute. Recycle must come after the read,
        // since the typed array is returned to a pool.
        val backgroundResource = typedArray.getResourceId(0, 0)
        typedArray.recycle()
        setBackgroundResource(backgroundResource)
    }

    /**
     * Undoes expandIcon by going back to iconSize and the same 8dp top margin that init sets.
     */
    private fun restoreTitle() {
        titleView.visibility = View.VISIBLE
        (iconView.layoutParams as LayoutParams).run {
            width = iconSize
            height = iconSize
            setMargins(leftMargin, DensityUtil.dp(8f), rightMargin, bottomMargin)
            iconView.layoutParams = this
        }
    }

    fun showDefaultIcon() {
        restoreTitle()
        iconView.setImageResource(iconResId)
    }

    fun loadIcon(url: String) {
        // The image is requested at the item's current width and height. Both callbacks return
        // false, so Glide still puts the result, or handles the failure, on iconView itself. The
        // success path only switches the item to the expanded layout first.
        GlideRequestManagers.withView(this)
            .load(url).override(width, height)
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    expandIcon()
                    return false
                }
            })
            .into(iconView)
    }

    /**
     * Children get the same flag so their selector resources react. Selecting always drops a
     * loaded image back to the bundled icon and title; deselecting leaves whatever is shown.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        children.forEach { it.isSelected = selected }
        if (selected) {
            showDefaultIcon()
        }
    }
}
