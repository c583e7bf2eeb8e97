/*
 * Shows a progress bar and two labels that split a total into remaining, wrong and known parts;
 * both constructors inflate the same layout.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import cn.edu.garmero.wordsnet_d.R

class TwoWayProgressBar : LinearLayout {
    constructor(context: Context?):super(context) {
        View.inflate(this.context, R.layout.view_two_way_progress, this)
    }
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        View.inflate(context, R.layout.view_two_way_progress, this)
    }

    fun setProgressValues(total: Int, wrongCount: Int, knownCount: Int) {
        // Primary progress is what remains, and secondary progress adds the wrong ones: total 10,
        // wrong 2 and known 3 give 5 and 7, with labels "5/10" and "3".
        val progress = total - wrongCount - knownCount
        findViewById<ProgressBar>(R.id.twoWayProgress).max = total
        findViewById<ProgressBar>(R.id.twoWayProgress).progress = progress
        findViewById<ProgressBar>(R.id.twoWayProgress).secondaryProgress = total - knownCount
        findViewById<TextView>(R.id.twoWayProgressLeftTv).text = "$progress/$total"
        findViewById<TextView>(R.id.twoWayProgressRightTv).text = "$knownCount"
    }

}
