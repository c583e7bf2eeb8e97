/*
 * Shows today's word quota from WordDao as an animated number in zmdTv, and when that animation
 * ends it plays a scale animation on the same view. onCreate sets the status bar style, then
 * inflates the layout and dims the views, and only then starts the count, since zmdTv exists only
 * after setContentView.
 */
package cn.edu.garmero.wordsnet_d.ui.activity

import android.os.Bundle
import android.view.animation.AnimationUtils
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.listener.AnimationEndCallback
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.ThemeManager
import cn.edu.garmero.wordsnet_d.util.ViewUtil
import kotlinx.android.synthetic.main.activity_zmd.*

class ZmdActivity : BaseActivity() {

    private fun applyTheme() {
        ViewUtil.setStatusBarStyle(this, ColorUtils.getColor(this, R.color.md_white_1000), true)

        // In night mode the bar uses the night bottom-bar color and the last argument is false;
        // otherwise it uses white and true.
        val statusColor = if (ThemeManager.isNightMode()) R.color.bottom_bar_night_bg_color else R.color.md_white_1000
        ViewUtil.setStatusBarStyle(this, ColorUtils.getColor(this, statusColor), !ThemeManager.isNightMode())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme()
        setContentView(R.layout.activity_zmd)
        ThemeManager.dimViews(window.decorView)


        val num = WordDao.getInstance().todayWordQuota
        // The callback is registered before start() so the end of the count is caught.
        zmdTv.riseTo(num, object : AnimationEndCallback {
            override fun onAnimationEnd() {
                zmdTv.clearAnimation()
                val animation = AnimationUtils.loadAnimation(this@ZmdActivity, R.anim.pangu_grow_up_scale_anim)
                zmdTv.animation = animation
                animation.start()
            }

        })
        zmdTv.start()
    }
}
