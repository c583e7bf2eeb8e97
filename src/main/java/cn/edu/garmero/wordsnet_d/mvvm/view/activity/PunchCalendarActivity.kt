/*
 * Shows the Flutter page "punch_calendar" full screen, inside a FlutterBoostFragment that sits in
 * a container view built in code. onCreate sets up the status bar and builds the container, giving
 * it the saved id or a new one. It then either reuses the fragment the system restored or adds a
 * new one that carries the optional "token" extra. onSaveInstanceState records the container id so
 * the next onCreate can find the fragment, and onDestroy detaches the fragment from its engine.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentContainerView

import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity
import cn.edu.garmero.wordsnet_d.util.FlutterBridge

import com.idlefish.flutterboost.containers.FlutterBoostFragment

class PunchCalendarActivity : BaseActivity() {

    /**
     * Every path through onCreate assigns this, so onSaveInstanceState and onDestroy can read it.
     */
    lateinit var fragment: FlutterBoostFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureStatusBarForFullscreenFlutterExperience()
        val fragmentContainerView = FragmentContainerView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Views built in code have no id, and the fragment transaction needs one to find its
            // container. A restored fragment looks for the id it had before, so that id is kept.
            id = savedInstanceState?.getInt(KEY_CONTAINER_ID, View.NO_ID)
                    ?.takeIf { it != View.NO_ID } ?: View.generateViewId()
        }
        setContentView(fragmentContainerView)
        // This only runs after recreation, when the fragment manager has already re-added the old
        // fragment under the saved id. Adding a new one here would show two fragments.
        val restored = savedInstanceState?.let {
            supportFragmentManager.findFragmentById(fragmentContainerView.id) as? FlutterBoostFragment
        }
        if (restored != null) {
            fragment = restored
            return
        }
        fragment = createFragment()
        supportFragmentManager.beginTransaction()
                .add(fragmentContainerView.id, fragment)
                .commit()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A fragment's id is the id of the container it was added to, so this value is the
        // container id that onCreate reads back.
        outState.putInt(KEY_CONTAINER_ID, fragment.id)
    }

    override fun onDestroy() {
        fragment.detachFromEngineIfNeeded()
        super.onDestroy()
    }

    private fun configureStatusBarForFullscreenFlutterExperience() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window.apply {
                addFlags(Int.MIN_VALUE)
                statusBarColor = 0x40000000
            }
            window.decorView.systemUiVisibility = (
                    // UI可以延伸到状态栏
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // 保持布局稳定
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
    }

    private fun createFragment(): FlutterBoostFragment {
        // The token is passed on only when the intent has one. For example, an extra "token" of
        // "abc" becomes {"token": "abc"}; otherwise the page gets an empty map.
        val params = if (intent != null && intent.hasExtra("token"))
            mapOf(Pair("token", intent.getStringExtra("token")))
        else
            emptyMap<String, String>()
        return FlutterBridge.buildFragment("punch_calendar", params)
    }

    private companion object {
        const val KEY_CONTAINER_ID = "container_id"
    }

}
