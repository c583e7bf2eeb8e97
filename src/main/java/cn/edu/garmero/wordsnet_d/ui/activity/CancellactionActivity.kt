/*
 * Builds the account-cancellation screen. onCreate inflates the layout, makes the cancel button
 * open a confirmation dialog and the finish button close the page, and then observes the view
 * model's cancellation result. Any value that result emits logs the user out through UserManager.
 */
package cn.edu.garmero.wordsnet_d.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.lifecycle.Observer
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.manager.UserManager
import cn.edu.garmero.wordsnet_d.view.dialog.ConfirmDialog
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseVmActivity
import cn.edu.garmero.wordsnet_d.vm.CancellactionVM

class CancellactionActivity: BaseVmActivity<CancellactionVM>() {

    override fun getPageTitle(): String = "注销"

    override fun initView() {
        super.initView()
        afterInitView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancellation)
        findViewById<TextView>(R.id.cancellationBtn).setOnClickListener {
            val cancelText = SpannableString("不可恢复")
            // The red span covers all of cancelText, so only that phrase is red in the assembled
            // message, and EXCLUSIVE_EXCLUSIVE keeps the text appended before and after it
            // uncolored.
            cancelText.setSpan(ForegroundColorSpan(Color.RED), 0, cancelText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val message = SpannableStringBuilder().apply {
                append("账号一旦注销，将")
                append(cancelText)
                append("，是否继续")
            }
            ConfirmDialog().apply {
                setTitleText("提示")
                setMessage(message)
                setNegativeText("取消")
                setNegativeListener({}, true)
                setPositiveText("继续")
                setPositiveListener({
                    getViewModel().hideLoading()
                }, true)
            }.show(this@CancellactionActivity)
        }
        findViewById<TextView>(R.id.finishBtn).setOnClickListener {
            finish()
        }
        // The observer ignores the emitted value, so every emission, whatever it holds, triggers
        // logout with this activity as context.
        getViewModel().getCancelResult().observe(this, Observer {
            UserManager.getInstance().logout(this)
        })
    }
}
