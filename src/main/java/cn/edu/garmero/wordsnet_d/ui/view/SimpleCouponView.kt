/*
 * Draws only the left part of a coupon by binding couponBean to a LeftPartDrawable that fills the
 * whole view. Before drawing, it clips a semicircular notch out of the middle of the left and
 * right edges. Setting couponBean triggers a redraw, and onSizeChanged must size the drawable
 * before the first draw.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Region
import android.util.AttributeSet
import android.view.View
import cn.edu.garmero.wordsnet_d.bean.CouponBean
import cn.edu.garmero.wordsnet_d.util.DensityUtil

class SimpleCouponView : View {

    var couponBean: CouponBean? = null
        set(value) {
            field = value
            // The drawable is rebound from this field on every onDraw, so a redraw is enough to
            // show the new bean.
            invalidate()
        }
    private lateinit var leftPartDrawable: LeftPartDrawable
    private val extraHeight = DensityUtil.dp(3f)
    private val cutoutPath = Path()  // 生成切开的圆形path

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        leftPartDrawable = LeftPartDrawable(context)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 裁剪左右两侧的半圆缺口
        cutoutPath.reset()
        // Each circle is centred on an edge, so only half of it, a 30px-radius notch, falls inside
        // the view.
        cutoutPath.addCircle(0f, height / 2f, 30f, Path.Direction.CCW)
        cutoutPath.addCircle(width.toFloat(), height / 2f, 30f, Path.Direction.CCW)
        canvas.clipPath(cutoutPath, Region.Op.DIFFERENCE)
        // 绘制左侧定值部分
        leftPartDrawable.bind(couponBean)
        leftPartDrawable.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Adds extraHeight to the spec's size whatever its mode, as CouponView does.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec) + extraHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Unlike CouponView, the drawable takes the full width and height.
        leftPartDrawable.setBounds(0, 0, w, h)
    }
}
