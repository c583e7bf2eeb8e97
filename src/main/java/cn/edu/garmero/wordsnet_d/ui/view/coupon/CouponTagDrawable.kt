/*
 * Draws a small gradient label with a downward-pointing tip and centred, possibly multi-line text.
 * onBoundsChange caches the edges and builds the tip path, gradient shader and text layout. It
 * must therefore run before draw: staticLayout is lateinit, so drawing earlier throws. The body
 * rectangle ends 9dp above the bottom, and the tip's base starts 11dp above it, so the two shapes
 * overlap by 2dp.
 */
package cn.edu.garmero.wordsnet_d.ui.view.coupon

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import com.google.android.material.R

/**
 * 优惠券标签
 */
internal class CouponTagDrawable(private val context: Context, private val tagContent: String) : Drawable() {

    /**
     * 4dp corner radius for the label body.
     */
    private val cornerRadius = DensityUtil.dp(4f).toFloat()
    private var left = 0f
    private var top = 0f
    private var right = 0f
    private var bottom = 0f
    private val paint = Paint()
    private val pointerPath = Path()
    private val textPaint = TextPaint().also {
        it.color = ColorUtils.resolveThemeColor(context, R.attr.colorOnPrimary)
        it.textSize = DensityUtil.sp(context, 12f)
        // White shadow with 1px blur, shifted 2px down, drawn under the text.
        it.setShadowLayer(1f, 0f, 2f, Color.WHITE)
    }
    /**
     * Created in onBoundsChange with the label's current width; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var staticLayout: StaticLayout

    override fun draw(canvas: Canvas) {
        // 主体
        canvas.drawRoundRect(left, top, right, bottom - DensityUtil.dp(9f).toFloat(), cornerRadius, cornerRadius, paint)
        // 下边
        canvas.drawPath(pointerPath, paint)
        // 文字
        canvas.saveLayer(left, top, right, bottom, paint)
        // Text starts 5dp below the top; because the layout is exactly the label's width,
        // ALIGN_CENTER centres each line horizontally.
        canvas.translate(left, (top + DensityUtil.dp(5f).toFloat()))
        staticLayout.draw(canvas)
        // Pops both the translate and the layer opened by saveLayer, compositing the text with the
        // shared paint.
        canvas.restore()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        left = bounds.left.toFloat()
        top = bounds.top.toFloat()
        right = bounds.right.toFloat()
        bottom = bounds.bottom.toFloat()
        // The path repeats the body rectangle and adds the tip, so drawing it repaints the body
        // area as well.
        pointerPath.reset()
        pointerPath.addRoundRect(left, top, right, bottom - DensityUtil.dp(9f).toFloat(), cornerRadius, cornerRadius, Path.Direction.CCW)
        // Triangle base spans the full width 11dp above the bottom, with its apex at bottom
        // centre; for a label from 0 to 40dp the apex is at x = 20dp.
        pointerPath.moveTo(left, (bottom - DensityUtil.dp(11f).toFloat()))
        pointerPath.lineTo(((right + left) / 2), bottom)
        pointerPath.lineTo(right, (bottom - DensityUtil.dp(11f).toFloat()))
        pointerPath.close()
        // 填充
        paint.shader = LinearGradient((bounds.left).toFloat(), (bounds.top).toFloat(), (bounds.right).toFloat(), (bounds.bottom).toFloat(),
                ColorUtils.resolveThemeColor(context, 2130969774),
                ColorUtils.resolveThemeColor(context, 2130969775),
                Shader.TileMode.CLAMP
        )
        // 文字
        staticLayout = StaticLayout(tagContent, textPaint, ((((right) - (left)).toInt())),
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false
        )
    }

    override fun setAlpha(alpha: Int) {
        // Only the shape paint takes the alpha; the text paint keeps its own opacity.
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
