/*
 * Shows a horn icon that plays word or sentence audio through a VocPlayerViewModel and redraws
 * itself from that model's three LiveData streams. playWord and playSentence first bind the given
 * LifecycleOwner as observer, then build a VocBean, pass it to initPlayer and start playback with
 * playCurrent; that order is required because the view model throws until initPlayer has run.
 * Clicks on this view, or on an optional secondary view, call playAgain, and stop() forwards to
 * pauseAudio. Each display state is drawn by removing every child and adding back at most one: the
 * icon view or the progress bar.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.app.Application
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.dialog.ResourcePackDownloader
import cn.edu.garmero.wordsnet_d.callback2.DoneListener
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.ZmIcon
import com.mikepenz.iconics.view.IconicsImageView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.paddingDp
import io.reactivex.android.schedulers.AndroidSchedulers

class VocPlayer(context: Context, attributeSet: AttributeSet): FrameLayout(context, attributeSet) {

    // 喇叭图标
    private val greenIcon = IconicsDrawable(context, ZmIcon.ZM_HORN_2).apply { apply { colorInt = ColorUtils.resolveThemeColor(context, R.attr.colorPrimary) } }
    /**
     * hornIcon0 and hornIcon1 are only used as animation frames, padded by 1dp so they sit inside
     * the same bounds as the full horn.
     */
    private val hornIcon0 = IconicsDrawable(context, ZmIcon.ZM_HORN_0).apply { apply { colorInt = ColorUtils.resolveThemeColor(context, R.attr.colorPrimary); paddingDp = 1 } }
    private val hornIcon1 = IconicsDrawable(context, ZmIcon.ZM_HORN_1).apply { apply { colorInt = ColorUtils.resolveThemeColor(context, R.attr.colorPrimary); paddingDp = 1 } }
    /**
     * Drawn in the theme's secondary text color; shown for both the GRAY and ERROR icon states.
     */
    private val grayIcon = IconicsDrawable(context, ZmIcon.ZM_HORN_2).apply { apply { colorInt = ColorUtils.resolveThemeColor(context, R.attr.textColorSecondary) } }

    /**
     * A single reusable icon view; it must be detached before being added again, which is why
     * every show method starts with removeAllViews.
     */
    private val iconView = IconicsImageView(context).apply {
        this.setImageDrawable(greenIcon)
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START)
    }
    private val loadingBar = ProgressBar(context).apply {
        this.indeterminateDrawable = ResourcesCompat.getDrawable(resources, R.drawable.drawable_progress_bar, null)
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private val viewModel: VocPlayerViewModel

    init {
        // The view model is built directly from the application context rather than obtained from
        // a lifecycle-scoped store, so each VocPlayer instance owns its own model.
        viewModel = VocPlayerViewModel(context.applicationContext as Application)
    }

    /**
     * 开始喇叭图标的闪动动画
     */
    private fun startAnimation() {
        // Required before addView, since iconView may already be attached and a view cannot be
        // added to a second parent.
        removeAllViews()

        AnimationDrawable().apply {
            // Three frames of 200 ms each, so one full horn cycle takes 600 ms and repeats until
            // another state replaces the drawable.
            isOneShot = false
            addFrame(hornIcon0, 200)
            addFrame(hornIcon1, 200)
            addFrame(greenIcon, 200)
            iconView.setImageDrawable(this)
            addView(iconView)
            start()
        }

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Play sentence audio
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 播放句子音频
     * @param owner generally, activity or fragment
     * @param sentence english sentence text
     * @param secondaryClickable if not null, also play when this view clicked
     */
    fun playSentence(owner: LifecycleOwner, sentence: String, autoPlay: Boolean,
                     secondaryClickable: View?) {
        setLifecycleOwner(owner)
        // vocType 2 is not 1, so initPlayer picks the online player for sentences.
        viewModel.initPlayer(VocBean(vocType = 2, sentence = sentence, isAutoPlay = autoPlay))
        viewModel.playCurrent()
        setOnClickListener(this::onPlayClicked)
        secondaryClickable?.setOnClickListener(this::onSecondaryClicked)
    }







    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Play word audio
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 播放单词音频
     * @param owner 一般为 activity 或 fragment
     * @param autoDownload 是否自动获取单词音频
     */
    fun playWord(owner: LifecycleOwner, word: WordBean, autoPlay: Boolean = false,
                 autoDownload: Boolean = false, secondaryClickable: View? = null,
                 pronounceListener: DoneListener? = null) {
        setLifecycleOwner(owner)
        // The showDownloadDialog lambda fetches the word's audio only when autoDownload is true;
        // otherwise invoking it does nothing.
        viewModel.initPlayer(VocBean(vocType = 1, word = word, isAutoPlay = autoPlay, onPronounceListener = pronounceListener,
            showDownloadDialog = { if (autoDownload) playWordAudio(word) }))
        viewModel.playCurrent()
        setOnClickListener(this::onPlayWordClicked)
        secondaryClickable?.setOnClickListener(this::onRootClicked)
    }

    /**
     * 获取单词音频
     */
    private fun playWordAudio(word: WordBean) {
        // The downloader and its Handler are created on the main thread, and the Handler is bound
        // to the main looper so its messages arrive there as well.
        AndroidSchedulers.mainThread().scheduleDirect {
            val audioFileDownloader = ResourcePackDownloader(context)
            audioFileDownloader.downloadForVocabMode(word.audioFlag, object : Handler(context.mainLooper) {
                override fun handleMessage(msg: Message) {
                    // -110 and 114 call resumeAudio, 121 restarts playback with playCurrent, and
                    // every other message code is ignored.
                    when (msg.what) {
                        -110, 114 -> {
                            viewModel.resumeAudio()
                        }
                        121 -> {
                            viewModel.playCurrent()
                        }
                    }
                }
            })
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // private methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private fun setLifecycleOwner(it: LifecycleOwner) {
        // Observers from a previous owner are removed first so that rebinding the view does not
        // leave two owners driving the same icon.
        lifecycleOwner?.let { old ->
            viewModel.playingState.removeObservers(old)
            viewModel.loadingState.removeObservers(old)
            viewModel.iconState.removeObservers(old)
        }
        this.lifecycleOwner = it
        checkLifecycleOwner()
        // Each stream maps to one redraw method; LiveData delivers the latest value on
        // subscription, so state posted before binding is still shown.
        viewModel.playingState.observe(it, this::onPlayingChanged)
        viewModel.loadingState.observe(it, this::onLoadingChanged)
        viewModel.iconState.observe(it, this::onIconStateChanged)
    }


    private fun showIdleIcon() {
        showGreenIcon()
    }

    private fun showGreenIcon() {
        removeAllViews()
        iconView.setImageDrawable(greenIcon)
        addView(iconView)
    }

    private fun showLoading() {
        removeAllViews()
        addView(loadingBar)
    }

    private fun showGrayIcon() {
        removeAllViews()
        iconView.setImageDrawable(grayIcon)
        addView(iconView)
    }

    /**
     * A true value shows the bar; null and false fall back to the idle icon.
     */
    private fun onPlayingChanged(playing: Boolean?) {
        if (playing == true) {
            showLoading()
        } else {
            showIdleIcon()
        }
    }

    private fun onLoadingChanged(loading: Boolean?) {
        if (loading == true) {
            startAnimation()
        } else {
            showIdleIcon()
        }
    }

    private fun onIconStateChanged(status: HornStatus?) {
        // A null state leaves the current display unchanged.
        status ?: return
        when (status) {
            HornStatus.GRAY -> showGrayIcon()
            HornStatus.GREEN -> showGreenIcon()
            // Leaves the view with no children, which also makes onSecondaryClicked ignore clicks
            // until an icon is shown again.
            HornStatus.HIDDEN -> removeAllViews()
            HornStatus.ERROR -> showGrayIcon()
        }
    }

    private var lifecycleOwner: LifecycleOwner? = null
    private fun checkLifecycleOwner() {
        if (lifecycleOwner == null) {
            throw IllegalArgumentException("Please bind lifecycle owner before play voice")
        }
    }


    // region: view 事件
    private fun onPlayClicked(v: View) {
        // 显示加载进度条时不处理此点击事件
        if (childCount > 0 && getChildAt(0) == loadingBar) return
        // The first child is the loading bar only while playingState is true, so repeated taps
        // during that state do not queue extra retries.
        viewModel.playAgain()
    }
    /**
     * 点击 同级 view 触发此 view 点击事件
     */
    private fun onSecondaryClicked(v: View) {
        // Forwards only when something is displayed and the view is visible, so a hidden or
        // emptied horn cannot be triggered through the sibling view.
        if (childCount > 0 && visibility == VISIBLE) {
            performClick()
        }
    }
    /**
     * 点击单词音频时 重新播放
     */
    private fun onPlayWordClicked(v: View) {
        // 显示加载进度条时不处理此点击事件
        if (childCount > 0 && getChildAt(0) == loadingBar) return
        viewModel.playAgain()
    }
    /**
     * 点击 secondaryClickable 触发此 view 点击事件
     */
    private fun onRootClicked(v: View) {
        // Unlike onSecondaryClicked, this forwards even when no icon is shown; the loading-bar
        // check in onPlayWordClicked still applies.
        performClick()
    }
    // endregion

    /**
     * 停止播放
     */
    fun stop() {
        // Goes through pauseAudio, which dispatches onStop on the current player, and throws if no
        // player was set up by playWord or playSentence.
        viewModel.pauseAudio()
    }

}
