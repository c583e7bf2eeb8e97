/*
 * Paints a coupon card background, either as one gradient panel in simple mode or as a two-part
 * ticket with a dashed divider, matching notches and an optional expired stamp. onBoundsChange
 * places the divider at 63% of the width and hands the same bounds to the stamp, so it must run
 * before draw for both to land correctly. setOverDue switches the card between theme gradients and
 * a flat overdue color. setAlpha and setColorFilter feed one shared paint, which drawFull resets
 * partway through a draw while keeping the filter and re-applying the remembered alpha.
 */
package cn.edu.garmero.wordsnet_d.ui.view.coupon

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Region
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import com.google.android.material.R

/**
 * 优惠券背景
 */
internal class CouponBackgroundDrawable(private val context: Context, private val simple: Boolean) : Drawable() {

    /**
     * Corner radius in pixels, shared by every rounded rectangle drawn here.
     */
    private val cornerRadius = DensityUtil.dp(8f).toFloat()
    private val paint = Paint()
    private val textPaint = TextPaint()
    // 主题颜色属性
    private val overdueColor = ColorUtils.resolveThemeColor(context, 2130968841)
    private val clipPath = Path()
    private val stamp = ExpiredStampDrawable(context)
    // 是否已过期
    private var overdue = false
    /**
     * X of the vertical split between the two panels; it stays 0 until the first bounds change,
     * and at 0 the right panel would cover the whole width.
     */
    private var dividerX = 0f
    /**
     * Copy of the last setAlpha value, kept because paint.reset() in drawFull drops the paint's
     * alpha; each color set after the reset is scaled by it.
     */
    private var drawAlpha = 255

    init {
        // Configures a slanted, widened, bold watermark; the vertical shader fades the translucent
        // white from stronger to weaker over the first 25dp and clamps below that.
        textPaint.textSize = DensityUtil.sp(context, 30f)
        textPaint.textSkewX = -0.3f
        textPaint.strokeWidth = 40f
        textPaint.textScaleX = 1.2f
        textPaint.isFakeBoldText = true
        textPaint.typeface = Typeface.DEFAULT_BOLD
        textPaint.shader = LinearGradient(0f, 0f, 0f, DensityUtil.dp(25f).toFloat(), Color.parseColor("#24FFFFFF"), Color.parseColor("#0AFFFFFF"), Shader.TileMode.CLAMP)
    }

    private fun drawFull(canvas: Canvas) {
        val bounds = bounds
        // 打孔
        clipPath.reset()
        // Circles of radius 30px centred on the top and bottom edges at the divider; with the
        // DIFFERENCE clip only their inner halves matter, cutting semicircle notches where the
        // dashed line ends.
        clipPath.addCircle(dividerX, bounds.top.toFloat(), 30f, Path.Direction.CCW)
        clipPath.addCircle(dividerX, bounds.bottom.toFloat(), 30f, Path.Direction.CCW)
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE)
        // 左边背景
        if (overdue) {
            // Only the color is set here; any shader from an earlier draw was already cleared by
            // the reset further down, so the flat color shows.
            paint.color = overdueColor
        } else {
            // Diagonal gradient from top-left to bottom-right between two theme colors, rebuilt on
            // every draw.
            paint.shader = LinearGradient((bounds.left).toFloat(), (bounds.top).toFloat(), (bounds.right).toFloat(), (bounds.bottom).toFloat(),
                    ColorUtils.resolveThemeColor(context, 2130968887),
                    ColorUtils.resolveThemeColor(context, 2130968888), Shader.TileMode.CLAMP
            )
        }
        // Fills the whole width first; the right panel below overpaints everything from dividerX
        // on, so only the left part of this fill stays visible.
        canvas.drawRoundRect((bounds.left).toFloat(), (bounds.top).toFloat(), (bounds.right).toFloat(), (bounds.bottom).toFloat(),
                cornerRadius, cornerRadius, paint
        )
        // 标志
        canvas.drawText("ZHIMI", DensityUtil.dp(92f).toFloat(), DensityUtil.dp(34f).toFloat(), textPaint)
        val filter = paint.colorFilter
        // reset() clears shader, color, alpha and filter together, which is why the filter is
        // saved first and put back right after.
        paint.reset()
        paint.colorFilter = filter
        // 右边背景
        paint.color = if (overdue) overdueColor else ColorUtils.resolveThemeColor(context, 2130968889)
        // After the reset the alpha comes from the color itself; an opaque color (255) with
        // drawAlpha 128 gives 255 * 128 / 255 = 128.
        paint.alpha = paint.alpha * drawAlpha / 255
        canvas.drawRoundRect(dividerX, (bounds.top).toFloat(), (bounds.right).toFloat(), (bounds.bottom).toFloat(),
                cornerRadius, cornerRadius, paint
        )
        // 过期
        if (overdue) {
            // Drawn after the right panel so the stamp sits on top of it and under the dashed
            // line.
            stamp.draw(canvas)
        }
        // 虚线
        paint.strokeWidth = DensityUtil.dp(2f).toFloat()
        paint.color = ColorUtils.resolveThemeColor(context, if (overdue) 2130968820 else R.attr.colorOnPrimary)
        paint.alpha = paint.alpha * drawAlpha / 255
        // 10px dashes with 10px gaps, starting 2px into the pattern.
        paint.pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 2f)
        canvas.drawLine(dividerX, bounds.top.toFloat(), dividerX, bounds.bottom.toFloat(), paint)
    }

    private fun drawSimple(canvas: Canvas) {
        val bounds = bounds
        // 打孔
        clipPath.reset()
        // Simple mode puts the notches on the left and right edges at half height instead of on
        // the top and bottom edges.
        clipPath.addCircle(0f, bounds.height() / 2f, 30f, Path.Direction.CCW)
        clipPath.addCircle(bounds.right.toFloat(), bounds.height() / 2f, 30f, Path.Direction.CCW)
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE)
        // 背景
        paint.shader = LinearGradient((bounds.left).toFloat(), (bounds.top).toFloat(), (bounds.right).toFloat(), (bounds.bottom).toFloat(),
                ColorUtils.resolveThemeColor(context, 2130968887),
                ColorUtils.resolveThemeColor(context, 2130968888), Shader.TileMode.CLAMP
        )
        canvas.drawRoundRect((bounds.left).toFloat(), (bounds.top).toFloat(), (bounds.right).toFloat(), (bounds.bottom).toFloat(),
                cornerRadius, cornerRadius, paint
        )
        // 标志
        canvas.drawText("ZHIMI", DensityUtil.dp(92f).toFloat(), DensityUtil.dp(34f).toFloat(), textPaint)
    }

    fun setOverDue(overdue: Boolean) {
        this.overdue = overdue
    }

    /**
     * The mode is fixed by the constructor argument and never changes for this drawable.
     */
    override fun draw(canvas: Canvas) {
        if (simple) {
            drawSimple(canvas)
        } else {
            drawFull(canvas)
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // A 300px-wide bounds puts the divider at 189px.
        dividerX = bounds.width() * 0.63f
        stamp.bounds = bounds
    }

    override fun setAlpha(alpha: Int) {
        // Affects the very next paint use and is remembered in drawAlpha so it survives the reset
        // in drawFull.
        paint.alpha = alpha
        drawAlpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        // Reported as translucent because the notches and rounded corners leave transparent
        // pixels.
        return PixelFormat.TRANSLUCENT
    }
}
