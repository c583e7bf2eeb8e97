/*
 * Registers an account by email and password. A button click checks both fields, encrypts them,
 * sends them to the api register call, then decrypts and parses the reply into a RegisterBean. On
 * success it records the login id and type and hands off to startLogin as REGISTER. Later,
 * onLoginPrepare saves the bean's data. Server failure codes are mapped to Chinese toast texts.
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

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.RegisterBean
import cn.edu.garmero.wordsnet_d.ui.view.EmailAutoCompleteTextView
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.CryptoHelper
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils

/**
 * 注册页面
 * 邮箱密码注册
 */
class RegisterFragment: BaseLoginFragment() {
    /**
     * Holds the last parsed reply so onLoginPrepare can save its data; it stays null until a reply
     * has been parsed, and until then saveData is skipped.
     */
    var registerBean: RegisterBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The listener is attached once the activity is created; the non-null assertion throws if
        // the view is absent.
        view?.findViewById<TextView>(R.id.registerBtn)!!.setOnClickListener {
            onRegisterClick()
        }
    }

    override fun onLoginPrepare() {
        registerBean?.saveData()
    }

    /**
     * 点击注册按钮
     */
    private fun onRegisterClick() {
        // Both fields must be non-empty before any request; otherwise a toast asks for the account
        // and password and nothing is sent.
        if (TextUtils.isEmpty(view?.findViewById<EmailAutoCompleteTextView>(R.id.registerEmailTv)!!.text) || TextUtils.isEmpty(view?.findViewById<EditText>(R.id.registerPwdTv)!!.text)) {
            ToastUtils.showToastAsync("请输入账号密码")
            return
        }
        val loginId = view?.findViewById<EmailAutoCompleteTextView>(R.id.registerEmailTv)!!.text.toString()
        val pwd = view?.findViewById<EditText>(R.id.registerPwdTv)!!.text.toString()
        val param = HashMap<String, String>()
        // Both values are encrypted with CryptoHelper before going into the request map.
        param["loginId"] = CryptoHelper.getInstance().encrypt(loginId)
        param["password"] = CryptoHelper.getInstance().encrypt(pwd)
        // The request runs on the io scheduler and passes through RxUtils.fetchWithCache with a
        // progress label; results are handled on the main thread.
        AppContainer.getInstance().api
            .register(param)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .compose(RxUtils.fetchWithCache(activity, "注册中", true))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                // The reply body is encrypted too, so it is decrypted before Gson parses it into a
                // RegisterBean.
                val decode = CryptoHelper.getInstance().decrypt(it)
                registerBean = AppContainer.getInstance().gson.fromJson(decode, RegisterBean::class.java)
                if (registerBean != null && registerBean!!.success) {
                    registerBean?.setLoginId(loginId)
                    // The login id and login type 0 are stored on the bean before startLogin runs
                    // with getT() and LoginType.REGISTER.
                    registerBean?.setLoginType(0)
                    startLogin(loginId, registerBean?.getT(), LoginType.REGISTER, true)
                } else {
                    // A null message becomes an empty string, which is not a map key and so yields
                    // the already-registered text.
                    Toast.makeText(activity, getRegisterErrorMessage(registerBean?.message ?: "") ?: "注册失败", Toast.LENGTH_SHORT).show()
                }
            }, {
                // Network or parsing errors end up here and show a generic try-again toast.
                it.printStackTrace()
                Toast.makeText(activity, "注册失败，请稍后再试", Toast.LENGTH_SHORT).show()
            })
    }

    /**
     * 根据message获取对应的提示信息
     */
    private fun getRegisterErrorMessage(s: String): String? {
        // Known server codes map to their own text, for example mac_limit gives the once-per-phone
        // reward message; any other string gives the already-registered message.
        val map = HashMap<String, String>()
        map["code_wrong"] = "无效邀请码，请核对后输入"
        map["mac_limit"] = "本手机已获得过奖励"
        map["invite_count_limit"] = "超过邀请人数限制"
        return if (map.containsKey(s)) {
            map[s] ?: ""
        } else {
            "已被注册，请登录或换邮箱注册"
        }
    }
}
