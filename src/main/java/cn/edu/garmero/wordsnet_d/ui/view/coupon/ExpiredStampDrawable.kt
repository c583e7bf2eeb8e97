/*
 * Draws a tilted double-ring stamp reading "已过期" near the bottom-right corner of its bounds, using
 * one stroke paint in the theme's colorOnPrimary at half alpha. onBoundsChange places the centre
 * one radius inside the bottom-right corner. draw then shifts and rotates the canvas and draws the
 * two rings and the text inside a saveLayer.
 */
package cn.edu.garmero.wordsnet_d.ui.view.coupon

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import com.google.android.material.R

/**
 * 过期印章
 */
internal class ExpiredStampDrawable(private val context: Context) : Drawable() {

    private val paint = Paint()
    /**
     * 39dp outer ring radius, also used to place the centre.
     */
    private val radius = DensityUtil.dp(39f).toFloat()
    private var centerX = 0f
    private var centerY = 0f

    init {
        paint.style = Paint.Style.STROKE
        paint.color = ColorUtils.resolveThemeColor(context, R.attr.colorOnPrimary)
        paint.alpha = 127
        paint.isAntiAlias = true
    }

    override fun draw(canvas: Canvas) {
        // The layer is composited with this paint on restore, so its alpha and color filter apply
        // to the whole stamp as well as to each stroke.
        canvas.saveLayer(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), paint)
        // 位移
        canvas.translate(60f, 60f)
        canvas.rotate(-30f, centerX, centerY)
        // 圈
        paint.strokeWidth = 12f
        canvas.drawCircle(centerX, centerY, radius, paint)
        paint.strokeWidth = 5f
        // Inner ring sits 30px inside the outer one.
        canvas.drawCircle(centerX, centerY, radius - 30, paint)
        // 文字
        paint.strokeWidth = 0f
        paint.textSize = DensityUtil.sp(context, 13f)
        paint.textAlign = Paint.Align.CENTER
        val fm = paint.fontMetrics
        // Ascent is negative, so this moves the baseline down to centre the glyphs; ascent -30 and
        // descent 8 put the baseline at centerY + 11.
        canvas.drawText("已过期", centerX, centerY - (fm.ascent + fm.descent) / 2, paint)
        canvas.restore()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Bounds with right = 600 and a 117px radius give centerX = 483.
        centerX = bounds.right - radius
        centerY = bounds.bottom - radius
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
