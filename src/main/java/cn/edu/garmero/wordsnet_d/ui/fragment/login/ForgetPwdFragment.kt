/*
 * First step of password reset. The embedded send-code view mails a code. The next button then
 * sends the address the code went to, along with the typed code, for verification. On success it
 * moves to ChangePwdWithCodeFragment carrying both values, which that page sends again with the
 * new password.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment
import cn.edu.garmero.wordsnet_d.ui.view.SendCodeView
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils

/**
 * 忘记密码
 * 向邮箱发送验证码，验证通过后进入设置新密码
 */
class ForgetPwdFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forget_pwd, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val sendCodeView = view?.findViewById<SendCodeView>(R.id.forgetPwdView)!!
        // Type 2: the code goes to the email address typed in the view.
        sendCodeView.setSendClickListener(2, this)
        view?.findViewById<TextView>(R.id.forgetPwdBtn)!!.setOnClickListener {
            onNextClick(sendCodeView)
        }
    }

    /**
     * 校验验证码
     */
    private fun onNextClick(sendCodeView: SendCodeView) {
        // The code is checked against the address it was sent to, not the one typed now.
        val email = sendCodeView.hasSendCodeAddress
        // Both values are read from the send-code view at click time.
        val code = sendCodeView.code
        // An empty sent-to address means no code has been requested yet, so that is checked before
        // the code field.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToastAsync("请先获取验证码")
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToastAsync("请输入验证码")
            return
        }
        AppContainer.getInstance().api
            .verifyCode(email, code)
            .compose(RxUtils.fetchWithCache(activity, "正在验证..."))
            .compose(RxUtils.bindLifecycle(this))
            .compose(RxUtils.ioToMainTransformer())
            .subscribe({
                if (it.success) {
                    // Email and code go along as navigation arguments, which
                    // ChangePwdWithCodeFragment reads back for its reset request.
                    NavHostFragment.findNavController(this).navigate(LoginFragmentDirections.actionToChangePwdWithCode(email, code))
                } else {
                    // A reply with success false means the code was rejected; request errors get
                    // the retry message below instead.
                    ToastUtils.showToastAsync("验证码错误")
                }
            }, {
                it.printStackTrace()
                ToastUtils.showToastAsync("验证失败，请稍后重试")
            })
    }
}
