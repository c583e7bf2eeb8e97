/*
 * Lets the user delete their account. The deletion button opens a two-button confirmation dialog,
 * and only its second button calls the view model's deleteItem. The activity observes deleteResult
 * and logs the user out each time a value arrives. The click handlers are top-level private
 * functions that take the activity, so they reach viewModel through it. The observer is registered
 * in onCreate, after setContentView.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.account.UserAccount
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.DeleteItemViewModel
import cn.edu.garmero.wordsnet_d.dialog.DialogBuilder

class CancellactionActivity : BaseVMActivity<DeleteItemViewModel>() {

    override fun onInit() {
        super.onInit()
        initTitleBar()
    }

    private fun initTitleBar() {
        setCenterTitle("注销")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cancellaction)

        findViewById<TextView>(R.id.cancellationBtn).setOnClickListener {
            onCancelClick(this, it)
        }

        findViewById<TextView>(R.id.finishBtn).setOnClickListener {
            onFinishClick(this, it)
        }


        viewModel.deleteResult.observe(this, { result ->
            onAccountDeleted(this, result)
        })
    }
}

// Asks for confirmation before deleting the account
private fun onCancelClick(activity: CancellactionActivity, view: View) {

    // The span covers indexes 0 to the phrase's own length, so the whole phrase is red.
    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended at either edge uncoloured, so the suffix added
    // below stays the default colour.
    val redStr = SpannableString("不可恢复").apply {
        setSpan(
            ForegroundColorSpan(Color.RED),
            0,
            length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    val spStr = SpannableStringBuilder("账号一旦删除，将").apply {
        append(redStr)
        append("，是否继续")
    }


    val alertDialog = DialogBuilder().apply {
        setTitle("提示")
        setMessage(spStr)
        setFirstButtonText("取消").apply {
            setFirstButtonAction({ doNothing() }, true)
        }
        setSecondButtonText("继续").apply {
            // Deletion starts only from this button. Its outcome comes back through the
            // deleteResult observer registered in onCreate.
            setSecondButtonAction({onConfirmDelete(activity) }, true)
        }
    }
    alertDialog.show(activity)
}

private fun doNothing() {}

private fun onConfirmDelete(activity: CancellactionActivity) {
    activity.viewModel.deleteItem()
}

private fun onFinishClick(activity: CancellactionActivity, view: View) {
    activity.finish()
}

private fun onAccountDeleted(activity: CancellactionActivity, result: Boolean?) {
    // The result value is not read, so logout happens for true, false and null alike.
    UserAccount.logout(activity)
}
