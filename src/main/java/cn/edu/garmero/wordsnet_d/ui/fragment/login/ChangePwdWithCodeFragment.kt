/*
 * Second step of password reset. It checks the new password locally, then sends the address and
 * code passed from the verify page together with the new password, each encrypted. It returns to
 * email login when the decrypted reply reports success. Any other reply, or a request error, only
 * shows a failure toast.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.navigation.fragment.NavHostFragment

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment
import cn.edu.garmero.wordsnet_d.util.CryptoHelper
import cn.edu.garmero.wordsnet_d.util.StringUtils
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils

import org.json.JSONObject

/**
 * 用验证码设置新密码
 * 参数 email、code 由忘记密码页传入
 */
class ChangePwdWithCodeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_pwd_with_code, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.findViewById<TextView>(R.id.newPwdBtn)!!.setOnClickListener {
            submitNewPassword()
        }
    }

    /**
     * 向服务器发送修改的密码
     */
    private fun submitNewPassword() {
        val password = view?.findViewById<EditText>(R.id.newPwdEditText)!!.text.toString()
        // A password the check rejects stops here, before any request is made.
        if (StringUtils.isInvalidPassword(password)) {
            Toast.makeText(activity, "密码格式错误，请输入6~16位数字或字母", Toast.LENGTH_SHORT).show()
            return
        }
        // requireArguments throws if the fragment was opened without arguments; a missing key is
        // sent as an empty string instead.
        val loginId = requireArguments().getString("email") ?: ""
        val code = requireArguments().getString("code") ?: ""
        // Each of the three values is encrypted separately with the same helper before the call.
        AppContainer.getInstance().api
            .resetPassword(CryptoHelper.getInstance().encrypt(loginId), CryptoHelper.getInstance().encrypt(code), CryptoHelper.getInstance().encrypt(password))
            .compose(RxUtils.fetchWithCache(activity, "正在修改密码..."))
            .compose(RxUtils.bindLifecycle(this))
            .compose(RxUtils.ioToMainTransformer())
            .subscribe({
                // The reply is an encrypted string. After decrypting, optBoolean yields false when
                // success is missing or is not a boolean, which lands in the failure branch.
                if (JSONObject(CryptoHelper.getInstance().decrypt(it)).optBoolean("success")) {
                    ToastUtils.showToastAsync("修改成功")
                    // Back to email login, with the reset pages taken off the stack.
                    NavHostFragment.findNavController(this).navigate(R.id.action_changePwdWithCodeFragment_to_loginEmailFragment)
                } else {
                    ToastUtils.showToastAsync("修改密码失败")
                }
            }, {
                // Request errors end here with the same toast as a rejected reset.
                it.printStackTrace()
                ToastUtils.showToastAsync("修改密码失败")
            })
    }
}
