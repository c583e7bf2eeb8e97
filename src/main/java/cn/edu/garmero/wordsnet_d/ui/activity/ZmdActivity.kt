package cn.edu.garmero.wordsnet_d.ui.activity

import android.os.Bundle
import android.view.animation.AnimationUtils
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.data.db.WordFactory
import cn.edu.garmero.wordsnet_d.listener.AnimationEndCallback
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity
import cn.edu.garmero.wordsnet_d.util.ColorUtil
import cn.edu.garmero.wordsnet_d.util.NightModeUtil
import kotlinx.android.synthetic.main.activity_zmd.*

class ZmdActivity : BaseActivity() {

    override fun applyTheme() {
        super.applyTheme()
        setStatusBarColor(ColorUtil.getColor(this, R.color.md_white_1000))

        // In night mode the status bar takes the bottom bar night colour, overriding the white set
        // above.
        val statusColor = if (NightModeUtil.isNightMode()) R.color.bottom_bar_night_bg_color else R.color.md_white_1000
        setStatusBarTranslucent(ColorUtil.getColor(this, statusColor), false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zmd)
        // This must run after setContentView so the root view exists.
        NightModeUtil.applyNightMode(rootView())


        val num = WordFactory.getInstance().todayWordCount
        // After the count finishes rising, the scale animation plays on the same view.
        zmdTv.riseTo(num, object : AnimationEndCallback {
            override fun onAnimationEnd() {
                zmdTv.clearAnimation()
                val animation = AnimationUtils.loadAnimation(this@ZmdActivity, R.anim.pangu_grow_up_scale_anim)
                zmdTv.animation = animation
                animation.start()
            }

        })
        // The rise starts only after its end callback is registered.
        zmdTv.start()
    }
}
