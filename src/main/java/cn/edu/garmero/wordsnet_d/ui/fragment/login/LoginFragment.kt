/*
 * Shows the login choice screen and turns taps into navigation actions. The phone and email
 * buttons open their login fragments through debounced clicks. A fast burst of taps on the logo
 * opens the authorize screen. A register button, shown only for the test or pre build types, opens
 * registration. All the wiring happens in onViewCreated, after onCreateView has inflated the
 * layout.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment

import cn.edu.garmero.wordsnet_d.BuildConfig
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment
import cn.edu.garmero.wordsnet_d.util.ClickUtils

/**
 * 登录fragment
 */
class LoginFragment: BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // with(ClickUtils) puts setDebouncedClick in scope for the two buttons below.
        with(ClickUtils) {
            requireView().findViewById<TextView>(R.id.loginByPhoneBtn).setDebouncedClick {
                NavHostFragment.findNavController(this@LoginFragment).navigate(R.id.action_loginFragment_to_loginByPhoneFragment)
            }
            requireView().findViewById<TextView>(R.id.loginByEmailBtn).setDebouncedClick {
                NavHostFragment.findNavController(this@LoginFragment).navigate(R.id.action_loginFragment_to_loginByEmailFragment)
            }
        }

        // 快速连续点击logo达到次数后跳转
        requireView().findViewById<ImageView>(R.id.loginLogo).setOnClickListener(object : View.OnClickListener {
            // The counters live in this single listener object, so they carry over between taps
            // for as long as the logo view exists.
            private var clickCount = 0
            private var lastClickTime = 0L
            private var interval = 300
            override fun onClick(v: View?) {
                val now = SystemClock.uptimeMillis()
                // This is the gap since the previous tap; the very first tap is measured from 0,
                // so it falls outside the interval and resets the count.
                val conn = now - lastClickTime
                lastClickTime = now
                if (now == 0L || conn < interval) {
                    clickCount ++
                } else {
                    // Any gap of 300 ms or more starts a new burst; for example, gaps of 100, 120
                    // and 350 ms leave the count at 1, then 2, then back to 0 on the fourth tap.
                    clickCount = 0
                }
                // The first tap of a burst leaves the count at 0, so eight taps each under 300 ms
                // apart are needed. The count is reset after navigating, so further quick taps
                // start a new burst.
                if (clickCount >= 7) {
                    clickCount = 0
                    NavHostFragment.findNavController(this@LoginFragment).navigate(R.id.action_loginFragment_to_authorizeFragment)
                }
            }
        })
        // 仅test或pre环境显示注册按钮
        requireView().findViewById<TextView>(R.id.registerBtn).visibility = if ("test" == BuildConfig.BUILD_TYPE || "pre" == BuildConfig.BUILD_TYPE) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.registerBtn).setOnClickListener {
            // Inside this lambda, this is the fragment, so the same nav controller as the other
            // buttons is used.
            NavHostFragment.findNavController(this).navigate(R.id.action_loginFragment_to_registerFragment)
        }
    }

}
