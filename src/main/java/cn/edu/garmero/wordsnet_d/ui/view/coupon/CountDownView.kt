/*
 * Draws a countdown to endTime as rounded digit blocks: optional days, then hours, minutes and
 * seconds separated by colons. A CountDownTimer drives a redraw about once a second and is
 * restarted whenever endTime is set. When the context is a LifecycleOwner, the view observes its
 * lifecycle, starting the timer on resume and cancelling it on pause. The timer is also cancelled
 * on detach. Whether day blocks are reserved is fixed when endTime is set, and that choice drives
 * the measured width.
 */
package cn.edu.garmero.wordsnet_d.ui.view.coupon

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.CountDownTimer
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DateUtil
import cn.edu.garmero.wordsnet_d.util.DensityUtil

class CountDownView(context: Context, attrs: AttributeSet) : View(context, attrs),
    DefaultLifecycleObserver {

    private var countDownTimer: CountDownTimer? = null
    private var showDay = false
    /**
     * With the default -1, or any time already past, startTimer returns early and nothing ticks.
     */
    var endTime: Long = -1
        set(value) {
            field = value
            // Day mode is decided once here from the gap between the end and now. onDraw, by
            // contrast, decides per frame from remainingMillis.
            setShowDay(DateUtil.daysBetween(value, System.currentTimeMillis()) > 0)
            // The old timer is cancelled first because startTimer refuses to start while a timer
            // still exists.
            cancelTimer()
            startTimer()
        }

    private val digitPaint = TextPaint()
    private val unitPaint = TextPaint()
    private val blockPaint = Paint()
    private val cornerRadius = DensityUtil.dp(4f).toFloat()
    private val blockWidth = DensityUtil.dp(15f).toFloat()
    private val blockHeight = DensityUtil.dp(20f).toFloat()
    private var digitBaseline = 0f
    private var unitBaseline = 0f
    private var cursorX = 0f
    private val blockGap = DensityUtil.dp(2f).toFloat()

    /**
     * This is written only by onTick, so it stays 0 until the first tick and the first draw shows
     * zeros.
     */
    private var remainingMillis = 0L

    init {
        initView(context)
    }

    private fun setShowDay(show: Boolean) {
        // The measured width depends on showDay, so a change must trigger a re-measure.
        if (show != showDay) {
            requestLayout()
        }
        showDay = show
    }

    /**
     * Callers use this to detach the observer explicitly. When the context is not a
     * LifecycleOwner, it only cancels the timer.
     */
    fun unregisterLifecycle() {
        cancelTimer()
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(this)
    }

    fun initView(context: Context) {
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)

        digitPaint.textSize = DensityUtil.sp(context, 15f)
        digitPaint.setColor(Color.WHITE)
        digitPaint.letterSpacing = 20f
        digitPaint.textAlign = Paint.Align.CENTER
        // Ascent is negative, so subtracting half of ascent plus descent from the block's
        // mid-height centers the digits vertically.
        digitBaseline = blockHeight / 2 - (digitPaint.fontMetrics.descent + digitPaint.fontMetrics.ascent) / 2

        unitPaint.textSize = DensityUtil.sp(context, 14f)
        unitPaint.setColor(ColorUtils.getColor(context, R.color.text_color_1))
        unitBaseline = blockHeight + (unitPaint.fontMetrics.descent + unitPaint.fontMetrics.ascent) / 2

        blockPaint.setColor(Color.parseColor("#599981"))
        blockPaint.style = Paint.Style.FILL
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelTimer()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val remain = DateUtil.splitDuration(remainingMillis)
        val day = remain[0].toInt()
        val hour = remain[1].toInt()
        val minute = remain[2].toInt()
        val second = remain[3].toInt()

        cursorX = 0f
        if (day > 0) {
            drawDigitPair(canvas, day)
            drawUnit(canvas, "天")
        }
        drawDigitPair(canvas, hour)
        drawUnit(canvas, ":")
        drawDigitPair(canvas, minute)
        drawUnit(canvas, ":")
        drawDigitPair(canvas, second)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This matches what onDraw consumes: three digit pairs use 6 blocks and 6 gaps, and two
        // colons add their widths plus 2 gaps. At 15dp blocks and 2dp gaps that comes to 106dp
        // plus two colon widths.
        val width1 = 6 * blockWidth + 2 * unitPaint.measureText(":") + 8 * blockGap
        if (!showDay) {
            setMeasuredDimension(width1.toInt(), blockHeight.toInt())
        } else {
            // Day mode adds one more pair (2 blocks, 2 gaps) plus the unit glyph and its trailing
            // gap, which makes 3 extra gaps.
            setMeasuredDimension((width1 + 2 * blockWidth + unitPaint.measureText("天") + 3 * blockGap).toInt(), blockHeight.toInt())
        }
    }

    /**
     * Draws the tens and units digits, each centered in its own block, and advances cursorX by a
     * block plus a gap after each one; a value of 7 draws as 0 and 7.
     */
    private fun drawDigitPair(canvas: Canvas, value: Int) {
        // 绘制第一位数字方格
        canvas.drawRoundRect(cursorX, 0f, cursorX + blockWidth, blockHeight, cornerRadius, cornerRadius, blockPaint)
        var tmpX = cursorX + blockWidth / 2
        canvas.drawText("${value / 10}", tmpX, digitBaseline, digitPaint)

        cursorX += blockWidth + blockGap
        // 绘制第二位数字方格
        canvas.drawRoundRect(cursorX, 0f, cursorX + blockWidth, blockHeight, cornerRadius, cornerRadius, blockPaint)
        tmpX = cursorX + blockWidth / 2
        canvas.drawText("${value % 10}", tmpX, digitBaseline, digitPaint)

        cursorX += blockWidth + blockGap
    }

    private fun drawUnit(canvas: Canvas, unit: String) {
        canvas.drawText(unit, cursorX, unitBaseline, unitPaint)
        // The unit is drawn left-aligned at cursorX, and the cursor then moves past its measured
        // width plus one gap.
        cursorX += unitPaint.measureText(unit) + blockGap
    }


    private fun cancelTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun startTimer() {
        // An endTime equal to the current instant still passes this check.
        if (countDownTimer != null || endTime < System.currentTimeMillis()) return
        countDownTimer = object : CountDownTimer(
            endTime - System.currentTimeMillis(), 1000
        ) {
            // Each tick stores the remaining time and invalidates the view so onDraw repaints with
            // it.
            override fun onTick(millisUntilFinished: Long) {
                remainingMillis = millisUntilFinished
                invalidate()
            }

            // Nothing updates remainingMillis here, so the last tick's value stays on screen.
            override fun onFinish() {}
        }
        countDownTimer?.start()
    }

    /**
     * On resume a new timer is built from endTime, so time spent paused is skipped rather than
     * counted down later.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        startTimer()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        cancelTimer()
    }

}
