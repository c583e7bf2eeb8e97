/*
 * Draws its text with a horizontal linear gradient from startColor to endColor, which XML
 * attributes can override and which default to white and black. The gradient is applied to the
 * text paint after a layout pass that changes the view's bounds.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import cn.edu.garmero.wordsnet_d.R

/**
 * description: 文字渐变颜色TextView
 */
class GradientTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    var startColor = Color.WHITE
    var endColor = Color.BLACK

    /**
     * Built lazily on first use, from the width and colours at that moment; later size or colour
     * changes reuse this first gradient.
     */
    private val shader: LinearGradient by lazy {
        LinearGradient(0f, 0f, width.toFloat(), 0f, startColor, endColor, Shader.TileMode.CLAMP)
    }

    init {
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context?, attrs: AttributeSet?) {
        if (context != null && attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView)
            startColor = a.getColor(R.styleable.GradientTextView_startColor, startColor)
            endColor = a.getColor(R.styleable.GradientTextView_endColor, endColor)
            a.recycle()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Only applied once bounds change, because the width is 0 before layout and would give an
        // empty gradient.
        if (changed) {
            paint.shader = shader
        }
    }

}
