/*
 * Shows a praise-incentive screen whose image comes from the give-praise settings in
 * UserPreferences, with a button that calls AppLauncher.openMarket for the app's package and a
 * cancel button that closes the screen. The openMarket callback starts a one-second RxJava delay
 * that raises pendingPopup. onWindowFocusChanged then calls GivePraiseHelper.requestPraise on the
 * next focus gain and lowers the flag.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity
import cn.edu.garmero.wordsnet_d.util.AppLauncher
import cn.edu.garmero.wordsnet_d.util.GivePraiseHelper
import cn.edu.garmero.wordsnet_d.util.CrashReportingObserver

import java.util.concurrent.TimeUnit

import io.reactivex.Observable

/**
 * @description 好评激励
 */
class GivePraiseActivity : BaseToolbarActivity() {

    /**
     * Volatile because Observable.delay without a scheduler emits on RxJava's computation thread,
     * while onWindowFocusChanged reads the flag on the main thread.
     */
    @Volatile
    private var pendingPopup = false

    fun setPendingPopup(pending: Boolean) {
        pendingPopup = pending
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_give_praise)
        UserPreferences.getGivePraise()?.let {
            GlideRequestManagers.withFragmentActivity(this)
                .load(it.pic)
                .into(findViewById<ImageView>(R.id.givePraiseImg))
        }
        findViewById<TextView>(R.id.toGivePraise).setOnClickListener {
            // The lambda only schedules the flag; the prompt itself waits for focus to come back
            // to this window.
            AppLauncher.openMarket(this, "cn.edu.garmero.wordsnet_d") {
                schedulePopup()
            }
        }
        findViewById<TextView>(R.id.givePraiseCancel).setOnClickListener {
            finish()
        }
    }

    // 延迟一秒后标记，待窗口重新获得焦点时弹出
    private fun schedulePopup() {
        // The emitted 1000 is ignored by onResult; only the delay matters.
        Observable.just(1000)
            .delay(1000, TimeUnit.MILLISECONDS)
            .subscribe(object : CrashReportingObserver<Int>() {
                override fun onResult(t: Int) {
                    setPendingPopup(true)
                }
            })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (pendingPopup && hasFocus) {
            // Precondition: UserPreferences.getGivePraise() must be set by now, or the non-null
            // assertion throws. onCreate, by contrast, skips the image when it is null.
            GivePraiseHelper.requestPraise(this, UserPreferences.getGivePraise()!!.isPopup, true, true)
            // Clearing the flag allows one prompt per scheduled popup; later focus changes do
            // nothing until the flag is raised again.
            pendingPopup = false
        }
    }
}
