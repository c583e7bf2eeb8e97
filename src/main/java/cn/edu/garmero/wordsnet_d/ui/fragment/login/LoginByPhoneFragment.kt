/*
 * Logs in with a bound phone number and a text-message code. The send-code view sends the code and
 * remembers the number. The login button then sends that number and the typed code, both
 * encrypted. A successful decrypted LoginBean goes to startLogin as a phone login; any other reply
 * shows a toast.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.LoginBean
import cn.edu.garmero.wordsnet_d.ui.view.SendCodeView
import cn.edu.garmero.wordsnet_d.util.CryptoHelper
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils

/**
 * 手机号登录页面
 * 已绑定的手机号收取短信验证码后登录
 */
class LoginByPhoneFragment : BaseLoginFragment() {
    /**
     * Holds the last parsed reply, failed ones included, so onLoginPrepare can save it.
     */
    var loginBean: LoginBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_phone, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val sendCodeView = view?.findViewById<SendCodeView>(R.id.login_tel_layout)!!
        // Type 0 is the send-code mode this page uses; the forgot-password page passes 2.
        sendCodeView.setSendClickListener(0, this)
        view?.findViewById<TextView>(R.id.login_btn)!!.setOnClickListener {
            onLoginClick(sendCodeView)
        }
    }

    override fun onLoginPrepare() {
        loginBean?.saveData()
    }

    /**
     * 点击登录按钮
     */
    private fun onLoginClick(sendCodeView: SendCodeView) {
        // The code is checked against the number it was sent to.
        val tel = sendCodeView.hasSendCodeAddress
        // Checked first: an empty address means no code was sent, so the code field is not looked
        // at.
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.showToastAsync("请先获取验证码")
            return
        }
        if (TextUtils.isEmpty(sendCodeView.code)) {
            ToastUtils.showToastAsync("请输入验证码")
            return
        }
        val param = HashMap<String, String>()
        param["tel"] = CryptoHelper.getInstance().encrypt(tel)
        param["code"] = CryptoHelper.getInstance().encrypt(sendCodeView.code)
        AppContainer.getInstance().api
            .loginByTel(param)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .compose(RxUtils.fetchWithCache(activity, "登录中", true))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                loginBean = AppContainer.getInstance().gson.fromJson(CryptoHelper.getInstance().decrypt(it), LoginBean::class.java)
                if (loginBean != null && loginBean!!.success) {
                    // The number the code was sent to becomes the login id passed on, with
                    // LoginType.LOGIN_PHONE.
                    startLogin(tel, loginBean?.getT(), LoginType.LOGIN_PHONE, false)
                } else {
                    // Only code_wrong is told apart. Any other message, or a null bean, is
                    // reported as an unbound number.
                    Toast.makeText(activity, if (loginBean?.message == "code_wrong") "验证码错误" else "该手机号尚未绑定账号", Toast.LENGTH_SHORT).show()
                }
            }, {
                // Request errors get a separate retry message rather than either of the reply
                // messages.
                it.printStackTrace()
                Toast.makeText(activity, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show()
            })
    }
}
