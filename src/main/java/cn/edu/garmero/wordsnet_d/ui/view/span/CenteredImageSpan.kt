/*
 * Draws the image span's drawable centred vertically on the text between ascent and descent, not
 * resting on the baseline, and restores the canvas afterwards.
 */
package cn.edu.garmero.wordsnet_d.ui.view.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        canvas.save()
        // Text centre minus image centre: with baseline y=100, ascent -30 and descent 8, the text
        // centre is 89; drawable bounds 0..20 give 10, so transY is 79.
        val transY = (y + paint.fontMetricsInt.descent + y + paint.fontMetricsInt.ascent) / 2f -
                (drawable.bounds.bottom + drawable.bounds.top) / 2f
        canvas.translate(x, transY)
        drawable.draw(canvas)
        canvas.restore()
    }
}
