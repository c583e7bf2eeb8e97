/*
 * Runs a word playback screen driven by PlaybackViewModel. onCreate reads the review type, builds
 * the layout and the word fragment, then subscribes to the view model's LiveData streams, each of
 * which maps to one view update. Taps on the layout and the two date icons go back to the view
 * model. Opening settings pushes a fragment onto the back stack, and backStackListener restores
 * playback state and the menu item once that stack is empty again. Launcher.start builds the
 * intent whose "type" extra onCreate reads back.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity.review

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.dialog.DialogBuilder
import cn.edu.garmero.wordsnet_d.dialog.ResourcePackDownloader
import cn.edu.garmero.wordsnet_d.huanbo.fragment.HuanboSettingFragment
import cn.edu.garmero.wordsnet_d.huanbo.fragment.HuanboWordFragment
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.PlaybackViewModel
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.ReviewType
import cn.edu.garmero.wordsnet_d.ui.view.TwoWayProgressBar
import cn.edu.garmero.wordsnet_d.util.ZmIcon
import com.mikepenz.iconics.view.IconicsImageView

class ExamHuanboActivity: BaseVMActivity<PlaybackViewModel>() {

    /**
     * Assigned in initHuanboFragment before any observer is registered, so showWord always finds
     * it set.
     */
    private lateinit var huanboFragment: HuanboWordFragment

    /**
     * Null until onCreateOptionsMenu runs; safe calls make earlier visibility changes no-ops.
     */
    private var settingMenuItem: MenuItem? = null


    /**
     * Created only for REVIEW sessions and stays null otherwise, so setProgressValues is skipped
     * through the safe call.
     */
    private var progressBar: TwoWayProgressBar? = null

    /**
     * Built once, on the first toggleFocusChangeDialog call, and reused after that. The second
     * button finishes the activity, and the first calls stopPlayback on the view model.
     */
    private val focusChangeDialog by lazy {
        DialogBuilder().apply {
            setIconResId(R.drawable.ic_warning_sign)
            setFirstButtonText("继续播放")
            setCanceledOnTouchOutside(false)
            setMessage("音频播放被别的应用中断啦~~")
            setSecondButtonText("退出训练")
            setSecondButtonAction({
                this@ExamHuanboActivity.finish()
            }, true)
            setFirstButtonAction({
                viewModel.stopPlayback()
            }, true)
        }
    }

    /**
     * Lazy so the lambda can refer to its own property and unregister itself. It acts only when
     * the back stack count reaches 0, that is once the settings fragment has been popped.
     */
    private val backStackListener: FragmentManager.OnBackStackChangedListener by lazy {
        // 监听回退
        FragmentManager.OnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                viewModel.stopPlayback()
                settingMenuItem?.isVisible = true
                supportFragmentManager.removeOnBackStackChangedListener(backStackListener)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // A missing extra or one of another type falls back to REVIEW, because the safe cast
        // yields null instead of throwing.
        val type = intent.getSerializableExtra("type") as? ReviewType ?: ReviewType.REVIEW

        // Only review sessions get the bar; other types report the word count in the title
        // instead.
        if (type == ReviewType.REVIEW) addProgressBar()
        setContentView(R.layout.activity_huanbo)
        // The fragment exists before the word observer is attached, so onWordLoaded can bind to
        // it.
        initHuanboFragment()

        viewModel.word.observe(this, ::onWordLoaded)
        // The type is captured here so each stats update picks between the progress bar and the
        // title.
        viewModel.statsLiveData.observe(this) { updateTitleOrProgress(type, it) }
        viewModel.dialogLiveData.observe(this, ::showFocusChangeDialog)
        viewModel.playing.observe(this, ::updateRepeatHint)
        viewModel.handler.observe(this, ::runWithHandler)
        viewModel.hint.observe(this, ::showToastAndFinish)
        viewModel.playState.observe(this, ::updateDateBar)
        // Loading false shows the shared dialog and true dismisses it.
        viewModel.loading.observe(this, ::toggleFocusChangeDialog)


        // 唤播界面
        findViewById<ConstraintLayout>(R.id.huanboLayout).setOnClickListener(::onLayoutClick)

        // 中间日期区域点击
        findViewById<IconicsImageView>(R.id.huanboDateLeft).setOnClickListener(::onDateLeftClick)
        findViewById<IconicsImageView>(R.id.huanboDateRight).setOnClickListener(::onDateRightClick)

        findViewById<View>(R.id.huanboDateBg).setOnClickListener(::onDateBgClick)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Keeps super's result and inflates the menu afterwards, caching the settings item for
        // later visibility toggling.
        return super.onCreateOptionsMenu(menu).also {
            menuInflater.inflate(R.menu.huanbo_menu, menu)
            this.settingMenuItem = menu.findItem(R.id.huanboMenuSetting)
            settingMenuItem?.icon = getIconDrawable(ZmIcon.ZM_SETTING)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the keep-screen-on flag set in onCreate.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.huanboMenuSetting -> {
                showSettingFragment()
                // The item stays hidden until backStackListener sees an empty stack and shows it
                // again.
                viewModel.playNext()
                item.isVisible = false
            }
        }

        // Returns super's result for every item, including the settings one.
        return super.onOptionsItemSelected(item)
    }


    private fun initHuanboFragment() {
        this.huanboFragment = HuanboWordFragment()
        supportFragmentManager.beginTransaction().apply {
            // Added without a back stack entry, so it stays as the base content.
            add(R.id.huanboFragmentContainer, huanboFragment, "detail")
            commit()
        }
    }

    private fun addProgressBar() {
        this.progressBar = TwoWayProgressBar(this)
        // The bar takes the toolbar's room left between the back icon, the title and the menu.
        progressBar!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        getToolbar().addView(progressBar)
    }


    private fun showSettingFragment() {
        supportFragmentManager.beginTransaction().apply {
            add(R.id.huanboSettingContainer, HuanboSettingFragment(), "setting")
            // The back stack entry lets Back pop the settings fragment, which fires
            // backStackListener with a count of 0.
            addToBackStack("setting")
            commit()
        }
        // Registered each time settings opens; the listener removes itself after the pop.
        supportFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    private fun showWord(word: WordBean) {
        huanboFragment.bindHead(word)
    }


    private fun onWordLoaded(word: WordBean?) {
        // A null word is ignored, so the last bound word stays on screen.
        if (word != null) showWord(word)
    }

    private fun showFocusChangeDialog(dialog: DialogBuilder?) {
        dialog?.show(this)
    }

    private fun toggleFocusChangeDialog(b: Boolean) {
        when(b) {
            false -> focusChangeDialog.show(this)
            true -> focusChangeDialog.dismiss()
        }
    }

    /**
     * Exactly one of the two hints is visible at any time.
     */
    private fun updateRepeatHint(b: Boolean) {
        if (b) {
            findViewById<TextView>(R.id.huanboBottomRepeatHintTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.huanboBottomHintTv).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.huanboBottomRepeatHintTv).visibility = View.GONE
            findViewById<TextView>(R.id.huanboBottomHintTv).visibility = View.VISIBLE
        }
    }

    private fun runWithHandler(handler: Handler) {
        ResourcePackDownloader(this).downloadForPlanNotCancelable(handler)
    }

    private fun showToastAndFinish(s: String) {
        showToast(s)
        // Any hint from the view model ends the screen right after the toast.
        finish()
    }



    /**
     * The first value is the date text; the second and third control the left and right icons.
     * INVISIBLE keeps their space, so with ("x", true, false) the right icon hides and the text
     * doesn't shift.
     */
    private fun updateDateBar(r: Triple<String, Boolean, Boolean>) {
        findViewById<View>(R.id.huanboDateBg).visibility = View.VISIBLE
        findViewById<TextView>(R.id.huanboDate).visibility = View.VISIBLE
        findViewById<TextView>(R.id.huanboDate).text = r.first
        findViewById<IconicsImageView>(R.id.huanboDateLeft).visibility = if (r.second) View.VISIBLE else View.INVISIBLE
        findViewById<IconicsImageView>(R.id.huanboDateRight).visibility = if (r.third) View.VISIBLE else View.INVISIBLE
    }

    /**
     * For REVIEW, (3, 5, 10) goes straight to setProgressValues(3, 5, 10). For other types only
     * the first value is used, so (20, _, _) sets the title "共20词".
     */
    private fun updateTitleOrProgress(type: ReviewType, r: Triple<Int,Int,Int>) {
        if (type == ReviewType.REVIEW) progressBar?.setProgressValues(r.first, r.second, r.third)
        else this.title = "共${r.first}词"
    }





    // * * * * * * * * * * * * * * * * *
    // * 交互
    // * * * * * * * * * * * * * * * * *


    private fun onLayoutClick(view: View) {
        // A tap anywhere on the layout replays the current word.
        viewModel.replayCurrent()
    }

    private fun onDateLeftClick(view: View) {
        viewModel.markUnknown()
    }

    private fun onDateRightClick(view: View) {
        viewModel.markKnown()
    }

    // 日期背景点击,什么也不做
    private fun onDateBgClick(view: View) {
    }





    companion object Launcher {
        /**
         * The type goes in as a Serializable extra under "type", the key onCreate reads it back
         * with.
         */
        fun start(activity: Activity, bookIndex: Int, type: ReviewType) {
            val intent = Intent(activity, ExamHuanboActivity::class.java).apply {
                putExtra("type", type)
                putExtra("bookIndex", bookIndex)
            }
            activity.startActivity(intent)
        }
    }
}
