/*
 * A ConstraintLayout coupon card that binds a CouponBean to its child views over the two coupon
 * drawables and shows a once-per-second countdown to the coupon's endTime. Assigning couponBean
 * cancels any running timer, sets the background's overdue flag, and refreshes texts and
 * visibility. It then starts a new countdown for an unexpired coupon when not in simple mode. The
 * timer also follows the host lifecycle, starting on resume and stopping on pause and on detach; a
 * non-null countDownTimer is what keeps a second timer from starting.
 */
package cn.edu.garmero.wordsnet_d.ui.view.coupon

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.CouponBean
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DateUtil
import com.google.android.material.R as MaterialR

/** 优惠券视图。 */
class CouponView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs), DefaultLifecycleObserver {

    /**
     * Read from the styled attribute before the background is built, so the background's mode is
     * fixed then; setSimple later only changes this view's own visibility logic.
     */
    private var simple: Boolean = false
    private val background: CouponBackgroundDrawable

    private var tagView: ImageView? = null
    private var valueView: TextView? = null
    private var typeNameView: TextView? = null
    private var remarkView: TextView? = null
    private var toUseButton: View? = null
    private var countdownView: TextView? = null

    /**
     * Non-null while a timer exists; startCountdown returns early while it is set.
     */
    private var countDownTimer: CountDownTimer? = null


    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CouponView)
        // Index 0 of the CouponView styleable, defaulting to the full layout.
        simple = a.getBoolean(0, false)
        a.recycle()
        // 加载布局
        inflate(context, R.layout.view_coupon, this)
        background = CouponBackgroundDrawable(context, simple)
        // Registers for lifecycle callbacks only when the context is a LifecycleOwner.
        if (context is LifecycleOwner) context.lifecycle.addObserver(this)
    }

    var couponBean: CouponBean? = null
        set(value) {
            field = value
            // Cancelling first clears countDownTimer, so the startCountdown call inside
            // updateViews creates a fresh timer for the new endTime.
            cancelCountdown()
            // A null bean counts as not overdue.
            background.setOverDue(value?.isOverDue() == true)
            updateViews()
            invalidate()
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        tagView = findViewById(R.id.iv_tag)
        valueView = findViewById(R.id.tv_value)
        typeNameView = findViewById(R.id.tv_type_name)
        remarkView = findViewById(R.id.tv_remark)
        toUseButton = findViewById(R.id.btn_to_use)
        countdownView = findViewById(R.id.tv_countdown)
        // 背景
        findViewById<View>(R.id.v_background).background = background
        // 标签
        tagView?.setImageDrawable(CouponTagDrawable(context, "仅限\n今日"))
        // Simple mode hides the button and countdown and sets guidePercent to 1, pushing that
        // guide to the far end of the card.
        if (simple) {
            // 简洁模式
            toUseButton?.visibility = View.GONE
            countdownView?.visibility = View.GONE
            findViewById<View>(MaterialR.id.barrier).let {
                val p = it.layoutParams as ConstraintLayout.LayoutParams
                p.guidePercent = 1f
                it.layoutParams = p
            }
        }
    }

    private fun updateViews() {
        valueView?.text = couponBean?.value?.toString()
        typeNameView?.text = couponBean?.typeName
        remarkView?.text = couponBean?.remark
        // The button is GONE and the countdown only INVISIBLE, so the countdown keeps its space;
        // the tag shows only for a coupon that is not overdue and valid only today.
        toUseButton?.visibility = if (simple || couponBean?.isOverDue() == true) View.GONE else View.VISIBLE
        tagView?.visibility = if (couponBean?.isOverDue() != true && couponBean?.isOnlyToday() == true)
            View.VISIBLE else View.GONE
        countdownView?.visibility = if (simple || couponBean?.isOverDue() == true) View.INVISIBLE else View.VISIBLE
        if (!simple) {
            if (couponBean != null && !couponBean!!.isOverDue()) startCountdown()
        }
        // 颜色（过期时使用另一主题属性）
        val mainColor = ColorUtils.resolveThemeColor(context,
            if (couponBean?.isOverDue() == true) 2130968820 else MaterialR.attr.colorOnPrimary)
        // The unit label is looked up on every update rather than cached.
        arrayOf(valueView, findViewById<TextView>(R.id.tv_value_unit), typeNameView, remarkView).forEach { it?.setTextColor(mainColor) }
    }

    private fun startCountdown() {
        if (couponBean == null || countDownTimer != null) return
        // An endTime already in the past starts no timer, and the countdown text keeps whatever it
        // last showed.
        if (couponBean!!.endTime < System.currentTimeMillis()) return
        // Ticks every 1000ms with the remaining milliseconds; onFinish does nothing and leaves
        // countDownTimer set.
        object : CountDownTimer(couponBean!!.endTime - System.currentTimeMillis(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countdownView?.text = "距离失效: ${formatTime(millisUntilFinished)}"
            }
            override fun onFinish() { }
        }.also {
            countDownTimer = it
        }.start()
    }

    private fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun formatTime(ms: Long): String {
        // Destructuring needs at least four values, read as days, hours, minutes and seconds;
        // values 0, 2, 5, 9 give "2时5分9秒", with the day part dropped when it is 0.
        val (d, h, m, s) = DateUtil.splitDuration(ms).map { it.toInt() }
        return if (d > 0) {
            "${d}天${h}时${m}分${s}秒"
        } else {
            "${h}时${m}分${s}秒"
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val owner = context
        // With a lifecycle owner the countdown waits for onResume. Without one it starts here, but
        // only for a bean that exists and is not overdue, because a null bean makes the check
        // false.
        if (owner is LifecycleOwner) owner.lifecycle.addObserver(this)
        else if (!simple && couponBean?.isOverDue() == false) startCountdown()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val owner = context
        if (owner is LifecycleOwner) owner.lifecycle.removeObserver(this)
        // Stops ticking once the view leaves the window, whatever the lifecycle state.
        cancelCountdown()
    }

    fun setToUseClickListener(onClickListener: OnClickListener) {
        // Has no effect if the button was not found in onFinishInflate.
        toUseButton?.setOnClickListener(onClickListener)
    }

    fun setSimple(simple: Boolean) {
        this.simple = simple
    }

    override fun onCreate(owner: LifecycleOwner) { }
    override fun onStart(owner: LifecycleOwner) { }
    /**
     * startCountdown itself checks only for a null bean, an existing timer and a past endTime, so
     * ticking runs only between resume and pause.
     */
    override fun onResume(owner: LifecycleOwner) { super.onResume(owner); startCountdown() }
    override fun onPause(owner: LifecycleOwner) { super.onPause(owner); cancelCountdown() }
    override fun onStop(owner: LifecycleOwner) { }
    override fun onDestroy(owner: LifecycleOwner) { }
}
