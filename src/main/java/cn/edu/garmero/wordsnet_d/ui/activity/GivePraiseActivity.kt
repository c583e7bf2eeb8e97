/*
 * Invites the user to rate the app by showing an image taken from the stored praise settings and
 * opening the app store listing for this package. When the store flow calls back, an observer sets
 * pendingPraise. The next time this window regains focus, a popup is shown and the flag is
 * cleared. The popup therefore depends on the order click, store callback, onNext, then focus
 * gain.
 */
package cn.edu.garmero.wordsnet_d.ui.activity

import android.os.Bundle
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.callback.Action
import cn.edu.garmero.wordsnet_d.config.glide.ImageLoader
import cn.edu.garmero.wordsnet_d.settings.AppSettings
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity
import cn.edu.garmero.wordsnet_d.util.AppStoreUtil
import cn.edu.garmero.wordsnet_d.util.PopupManager
import cn.edu.garmero.wordsnet_d.util.rx.ApiObserver
import g.a.m_2
import kotlinx.android.synthetic.main.activity_give_praise.*
import java.util.concurrent.TimeUnit

/**
 * 引导用户给应用点赞的页面
 */
class GivePraiseActivity : BaseActivity() {

    /**
     * Set only from the observer's onNext and cleared only in onWindowFocusChanged, so each store
     * visit yields at most one popup.
     */
    var pendingPraise = false

    override fun titleText(): String = title.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_give_praise)
        // When no praise settings are stored, no image is loaded.
        AppSettings.getGivePraiseBean()?.let {
            val url = it.pic
            ImageLoader.with(this).load(url).into(givePraiseImg)
        }
        toGivePraise.setOnClickListener {
            AppStoreUtil.openAppStore(activity, "cn.edu.garmero.wordsnet_d", object : Action {
                override fun run() {
                    // Mark the praise as pending a second after returning from the store
                    m_2.c(1000)
                            .a(1000L, TimeUnit.MILLISECONDS)
                            .a(object : ApiObserver<Int>() {
                                override fun onNext(o: Int) {
                                    pendingPraise = true
                                }
                            })
                }
            })
        }
        givePraiseCancel.setOnClickListener { finish() }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus losses, and focus gains before the flag is set, leave the flag unchanged.
        if (pendingPraise && hasFocus) {
            val bean = AppSettings.getGivePraiseBean()
            if (bean != null) {
                PopupManager.Companion.show(this, bean.isPopup, true, true)
            }
            // Cleared even when the settings are missing, so the popup is skipped rather than
            // retried on a later focus gain.
            pendingPraise = false
        }
    }
}
