/*
 * Builds a vertical linear gradient from the view's start color to its end color, clamped past its
 * ends.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.graphics.LinearGradient
import android.graphics.Shader

internal class GradientTextShader(private val gradientTextView: GradientTextView) : () -> LinearGradient {
    override fun invoke(): LinearGradient {
         return LinearGradient(0F, 0F, 0F,
                 (gradientTextView.height * 4).toFloat(), gradientTextView.startColor, gradientTextView.endColor, Shader.TileMode.CLAMP)
    }
}
