/*
 * Logs in with an email and a password. Both fields are checked for emptiness, encrypted into the
 * request map, and the decrypted reply is parsed into a LoginBean. A successful bean goes to the
 * base class's startLogin and is kept so onLoginPrepare can save it. A failure maps the server
 * message to a toast. AuthorizeFragment extends this class, changing only the field hint and
 * hiding the forgot-password link.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.navigation.fragment.NavHostFragment

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.LoginBean
import cn.edu.garmero.wordsnet_d.ui.view.EmailAutoCompleteTextView
import cn.edu.garmero.wordsnet_d.util.CryptoHelper
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils

/**
 * 邮箱登录页面
 * 邮箱密码登录，可进入忘记密码
 */
open class LoginByEmailFragment : BaseLoginFragment() {
    /**
     * Set from every reply, failed ones included; onLoginPrepare saves whatever it holds.
     */
    var loginBean: LoginBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_email, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.findViewById<TextView>(R.id.login_btn)!!.setOnClickListener {
            onLoginClick()
        }
        // AuthorizeFragment hides this link after this method runs, so the listener stays attached
        // but the link cannot be tapped there.
        view?.findViewById<TextView>(R.id.login_forgetPwd)!!.setOnClickListener {
            NavHostFragment.findNavController(this).navigate(R.id.action_loginEmailFragment_to_forgetPwdFragment)
        }
    }

    override fun onLoginPrepare() {
        loginBean?.saveData()
    }

    /**
     * 点击登录按钮
     */
    private fun onLoginClick() {
        val emailView = view?.findViewById<EmailAutoCompleteTextView>(R.id.login_email)!!
        val pwdView = view?.findViewById<EditText>(R.id.login_pwd)!!
        // An empty field is answered with that field's own hint.
        if (TextUtils.isEmpty(emailView.text)) {
            ToastUtils.showToastAsync(emailView.hint)
            return
        }
        if (TextUtils.isEmpty(pwdView.text)) {
            ToastUtils.showToastAsync(pwdView.hint)
            return
        }
        // The plain id, not the encrypted one, is what startLogin receives.
        val loginId = emailView.text.toString()
        val param = HashMap<String, String>()
        param["loginId"] = CryptoHelper.getInstance().encrypt(loginId)
        param["password"] = CryptoHelper.getInstance().encrypt(pwdView.text.toString())
        AppContainer.getInstance().api
            .login(param)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .compose(RxUtils.fetchWithCache(activity, "登录中", true))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                val decode = CryptoHelper.getInstance().decrypt(it)
                // Gson gives null for an empty decrypted reply; the null check below sends that
                // case to the error toast with an empty message.
                loginBean = AppContainer.getInstance().gson.fromJson(decode, LoginBean::class.java)
                if (loginBean != null && loginBean!!.success) {
                    startLogin(loginId, loginBean?.getT(), LoginType.LOGIN, false)
                } else {
                    // A missing message becomes an empty string, which maps to the generic failure
                    // text.
                    Toast.makeText(activity, getLoginErrorMessage(loginBean?.message ?: ""), Toast.LENGTH_SHORT).show()
                }
            }, {
                it.printStackTrace()
                Toast.makeText(activity, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show()
            })
    }

    /**
     * 根据message获取对应的提示信息
     */
    private fun getLoginErrorMessage(s: String): String {
        // Only two server messages have their own text. For example, user_not_exist gives the
        // unregistered-email message, while anything else, including the empty string, gives 登录失败.
        return when (s) {
            "user_not_exist" -> "该邮箱尚未注册"
            "password_wrong" -> "密码错误"
            else -> "登录失败"
        }
    }
}
