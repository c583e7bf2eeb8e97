/*
 * Function object that returns a theme color int, looked up through the ChoiceView's context on
 * each call.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import cn.edu.garmero.wordsnet_d.util.ColorUtils

internal class ChoiceViewAccentColor(private val choiceView: ChoiceView) : () -> Int {
    override fun invoke(): Int {
        return ColorUtils.resolveThemeColor(choiceView.context, 2130968780)
    }
}
