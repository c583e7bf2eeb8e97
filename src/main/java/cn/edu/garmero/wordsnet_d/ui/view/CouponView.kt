/*
 * Draws a coupon as a layout: a left part drawn by LeftPartDrawable from the bound CouponBean, a
 * rounded fill on the right, an expired stamp when the bean is overdue, and a dashed divider
 * between them. Setting couponBean invalidates the view, so onDraw rereads it. onSizeChanged
 * places the divider and sizes both drawables before drawing, and onDraw first clips two circles
 * out of the canvas on the divider so later drawing in onDraw leaves notches there.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import cn.edu.garmero.wordsnet_d.bean.CouponBean
import cn.edu.garmero.wordsnet_d.ui.view.coupon.ExpiredStampDrawable
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import com.google.android.material.R

class CouponView : ConstraintLayout {

    var couponBean: CouponBean? = null
        set(value) {
            field = value
            // The fill color and the stamp both depend on the bean's status, so any new bean needs
            // a redraw.
            invalidate()
        }
    private lateinit var leftPartDrawable: LeftPartDrawable
    private lateinit var overtimeDrawable: ExpiredStampDrawable
    private val fillPaint = Paint()
    private var expiredColor = 0
    private var fillColor = 0
    private val dashPaint = Paint()
    private var leftPartWidth = 0f
    private var cornerRadius = DensityUtil.dp(8f).toFloat()
    private val cutoutPath = Path()  // 生成切开的圆形path
    /**
     * Added to the measured height, and used as the top of the right fill and of the upper notch.
     */
    private val extraHeight = DensityUtil.dp(3f)

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        leftPartDrawable = LeftPartDrawable(context)
        overtimeDrawable = ExpiredStampDrawable(context)
        expiredColor = ColorUtils.resolveThemeColor(context, cn.edu.garmero.wordsnet_d.R.attr.couponOverdueTextColor)
        fillColor = ColorUtils.resolveThemeColor(context, cn.edu.garmero.wordsnet_d.R.attr.couponFillColor)
        fillPaint.color = fillColor
        dashPaint.strokeWidth = DensityUtil.dp(2f).toFloat()
        dashPaint.color = ColorUtils.resolveThemeColor(context, R.attr.colorOnPrimary)
        // Dashes 10px long with 10px gaps, starting 2px into the pattern.
        dashPaint.pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 2f)
        // A ViewGroup skips onDraw by default, so without this none of the coupon would be drawn.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 裁剪分割线上下两端的半圆缺口
        cutoutPath.reset()
        // Radius 30px circles centred on the divider, one at the fill's top and one at the bottom
        // edge, so only half of each lies inside the view; DIFFERENCE removes them from the
        // drawable area.
        cutoutPath.addCircle(leftPartWidth.toFloat(), extraHeight.toFloat(), 30f, Path.Direction.CCW)
        cutoutPath.addCircle(leftPartWidth.toFloat(), height.toFloat(), 30f, Path.Direction.CCW)
        canvas.clipPath(cutoutPath, Region.Op.DIFFERENCE)
        // 绘制左侧定值部分
        leftPartDrawable.bind(couponBean)
        leftPartDrawable.draw(canvas)
        // 绘制右侧填充
        fillPaint.color = fillColor
        couponBean?.let {
            if (it.isOverDue()) fillPaint.color = expiredColor
        }
        canvas.drawRoundRect(leftPartWidth, extraHeight.toFloat(), width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, fillPaint)
        // 绘制过期部分
        couponBean?.let {
            if (it.isOverDue()) overtimeDrawable.draw(canvas)
        }
        // 绘制分割虚线
        canvas.drawLine(leftPartWidth, 0f, leftPartWidth, height.toFloat(), dashPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Adds extraHeight to the spec's size whatever its mode, so a 100px spec measures 100 +
        // extraHeight.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec) + extraHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The divider sits at 63% of the width, e.g. w = 400 gives 252.
        leftPartWidth = w * 0.63f
        leftPartDrawable.setBounds(0, 0, leftPartWidth.toInt(), height)
        // The stamp is sized to cover the whole view.
        overtimeDrawable.setBounds(0, 0, w, h)
    }
}
