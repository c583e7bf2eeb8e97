/*
 * Reuses the email login screen and its login call for the admin entry. After the parent wires its
 * buttons, the email field asks for a student number and the forgot-password link is hidden.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.ui.view.EmailAutoCompleteTextView

/**
 * 管理员登录
 * 登录页logo连续点击进入，以学号和密码登录，不提供找回密码
 */
class AuthorizeFragment : LoginByEmailFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The parent shows this hint as the toast for an empty field.
        view?.findViewById<EmailAutoCompleteTextView>(R.id.login_email)!!.hint = "请输入学号"
        view?.findViewById<TextView>(R.id.login_forgetPwd)!!.visibility = View.GONE
    }
}
