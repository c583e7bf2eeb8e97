/*
 * Draws the left value part of a coupon: a rounded rectangle in a theme color, then three white
 * text lines for the value, the name with its remark, and the end date. bind only stores the
 * coupon, which is read at the next draw. With no coupon, only the background is drawn.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.CouponBean
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DateUtil
import cn.edu.garmero.wordsnet_d.util.DensityUtil

/**
 * 优惠券左侧定值部分：底色上写面值、名称、使用条件与截止日期；过期时换成过期底色。
 */
class LeftPartDrawable(private val context: Context) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val cornerRadius = DensityUtil.dp(8f).toFloat()
    private var bean: CouponBean? = null

    fun bind(couponBean: CouponBean?) {
        bean = couponBean
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // Setting a color also sets the paint's alpha from that color, so the alpha from setAlpha
        // is saved here and restored afterward.
        val alpha = paint.alpha
        paint.color = ColorUtils.resolveThemeColor(context,
            if (bean?.isOverDue() == true) R.attr.couponOverdueTextColor else R.attr.couponGradientStart)
        paint.alpha = alpha
        canvas.drawRoundRect(b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat(), cornerRadius, cornerRadius, paint)
        val coupon = bean ?: return
        // All lines start 16dp in from the left edge. The baselines sit at 42%, 66% and 86% of the
        // height; for bounds 100 px tall starting at top 0, that gives 42, 66 and 86 px.
        val x = b.left + DensityUtil.dp(16f).toFloat()
        textPaint.textSize = DensityUtil.sp(context, 28f)
        // Bold applies only to the value line; it is reset before the smaller lines so they are
        // drawn regular.
        textPaint.isFakeBoldText = true
        canvas.drawText("¥" + coupon.value, x, b.top + b.height() * 0.42f, textPaint)
        textPaint.textSize = DensityUtil.sp(context, 13f)
        textPaint.isFakeBoldText = false
        canvas.drawText(coupon.typeName + "  " + coupon.remark, x, b.top + b.height() * 0.66f, textPaint)
        canvas.drawText("有效期至 " + DateUtil.formatDateMillis(coupon.endTime), x, b.top + b.height() * 0.86f, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Translucent because the rounded corners and any set alpha leave transparent pixels.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
