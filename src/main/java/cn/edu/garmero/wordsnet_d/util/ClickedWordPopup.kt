/*
 * Shows a dictionary card in a popup when the user taps a word in one or more text views.
 * showWordPopup hands the text views to the clicked-words library along with a
 * ClickedWordListener, and the library then calls that listener to clean the tapped word, build
 * the popup, place it, clear it and report the cleaned word. wordFetched looks the word up on an
 * IO thread and returns to the main thread. There the card's word group is filled, or the card
 * falls back to its hint view. The hint view and the word group are toggled as opposites, so every
 * path ends with exactly one of them visible.
 */
package cn.edu.garmero.wordsnet_d.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager
import cn.edu.garmero.wordsnet_d.cache.VoiceCache
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver

import com.github.hurshi.clickedwordslib.core.ClickedWords
import com.github.hurshi.clickedwordslib.helper.ClickedWordsDisplayer
import com.github.hurshi.clickedwordslib.listener.OnWordsDisplayListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

object ClickedWordPopup {

    /**
     * 去掉下划线、转小写并去掉首尾标点；空白内容返回 null
     */
    private fun normalizeWord(rawWord: String?): String? {
        // A word that is null, or that trims to nothing, yields null; the clicked-words library
        // receives that from getCleanedWord.
        if (rawWord == null) return null

        var result: String = rawWord.trim { it <= ' ' }
        if (result.isEmpty()) return null
        result = rawWord.replace("_".toRegex(), "")
        result = result.lowercase(Locale.getDefault())
        result = result.trim { it <= ' ' }
        // Each anchored regex removes at most one punctuation character, so "((word))" becomes
        // "(word)". Trace: "  Hello!" lowercases and trims to "hello!", and the trailing "!" is
        // then dropped to give "hello".
        result = result.replace("^[\\p{P}]".toRegex(), "")
        result = result.trim { it <= ' ' }
        result = result.replace("[\\p{P}]$".toRegex(), "")
        result = result.trim { it <= ' ' }

        // A word made only of punctuation, such as "!", comes back as an empty string rather than
        // null; wordFetched treats that the same as null.
        return result
    }

    private fun createListener(context: Context): OnWordsDisplayListener {
        return ClickedWordListener(context)
    }

    private fun createPopupWindow(context: Context): PopupWindow {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        @SuppressLint("InflateParams")
        val contentView: View = inflater.inflate(R.layout.layout_screen_word_card, null)
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorUtils.getDrawable(context, R.drawable.v_screen_word_card))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.elevation = 20f
        return popupWindow
    }

    private fun queryWord(rawWord: String): WordBean? {
        // The fuzzy lemma match comes first; only when it finds nothing is the word resolved
        // through its prototype id, which covers inflected forms.
        var result = WordDao.getInstance().findWordByLemmaLike(rawWord)
        if (result == null) {
            val variantId = WordDao.getInstance().getPrototypeWordId(rawWord)
            result = WordDao.getInstance().getWordByIndex(variantId)
        }
        return result
    }

    private fun fillWordViews(oneWord: WordBean, popupWindow: PopupWindow) {
        // The hint view is hidden and the word group shown here, which is the reverse of
        // restoreHintView.
        popupWindow.contentView.findViewById<View>(R.id.screenWordHintView).visibility = View.GONE
        popupWindow.contentView.findViewById<View>(R.id.screenWordGroup).visibility = View.VISIBLE
        if (VoiceCache.getInstance().hasVocForWord(oneWord)) {
            popupWindow.contentView.findViewById<View>(R.id.screenWordVocPlayer).visibility = View.VISIBLE
        } else {
            popupWindow.contentView.findViewById<View>(R.id.screenWordVocPlayer).visibility = View.GONE
        }
        popupWindow.contentView.findViewById<TextView>(R.id.screenWordLemmaTv).text = oneWord.lemma
        popupWindow.contentView.findViewById<TextView>(R.id.screenWordCnTv).text = oneWord.senses
        popupWindow.contentView.findViewById<TextView>(R.id.screenWordPhoneticTv).text = oneWord.phonetic
        // The listeners are set again for every lookup because the same popup view is reused, and
        // each new lambda captures the word currently shown.
        popupWindow.contentView.findViewById<View>(R.id.screenWordAddBtn).setOnClickListener { v: View -> this.onAddClicked(oneWord, v) }
        // With auto pronunciation on, the word plays as soon as the card is filled, before the
        // user taps the player.
        if (UserPreferences.isAutoPronunciation()) PlayerManager.getInstance().playLocal(oneWord)
        popupWindow.contentView.findViewById<View>(R.id.screenWordVocPlayer).setOnClickListener { v: View -> this.onVocPlayClicked(oneWord, v) }
    }


    private fun onAddClicked(oneWord: WordBean, v: View) {
        // isWordHidden marks a word as already added, so a second tap only shows the "already
        // exists" toast and does not call rememberWord again.
        if (!oneWord.isWordHidden) {
            oneWord.isWordHidden = true
            StudyPushManager.rememberWord(oneWord)
            ToastUtils.showToastAsync("添加成功！该词已在学习队列中，自动保留学习进度")
        } else {
            ToastUtils.showToastAsync("词汇本中已存在")
        }
    }

    private fun onVocPlayClicked(oneWord: WordBean, v: View) {
        PlayerManager.getInstance().playLocal(oneWord)
    }

    private fun restoreHintView(popupWindow: PopupWindow) {
        // Safe calls are used so that a popup without a content view or without these ids is left
        // unchanged.
        popupWindow.contentView?.findViewById<View>(R.id.screenWordGroup)?.setVisibility(View.GONE)
        popupWindow.contentView?.findViewById<View>(R.id.screenWordHintView)?.setVisibility(View.VISIBLE)
    }

    fun lookupWord(rawWord: String): NullableValue<WordBean> {
        val oneWord: WordBean? = queryWord(rawWord)
        // An empty NullableValue stands in for a missing word, because RxJava 2 does not let map
        // emit null.
        return if (oneWord == null) NullableValue.empty() else NullableValue(oneWord)
    }

    fun showWordPopup(context: Context, vararg textView: TextView) {
        val view = ClickedWords.Builder().setTextViews(*textView)
        ClickedWordsDisplayer.showAsPopupWindow(view, createListener(context), R.color.cardview_light_background, R.color.v_clicked_screen_word_bg)
    }

    /**
     * Holds the context that createPopupWindow needs each time the library asks for a popup.
     */
    private class ClickedWordListener internal constructor(private val context: Context) : OnWordsDisplayListener {
        override fun getCleanedWord(rawWord: String): String? {
            return normalizeWord(rawWord)
        }

        override fun getInitedPopupWindow(): PopupWindow {
            return createPopupWindow(context)
        }

        override fun hidePopupWindow(popupWindow: PopupWindow) {
            // Only the three text fields are cleared on hide; which of the hint view and the word
            // group is visible stays as it was until the next wordFetched.
            val tvs = arrayOf(
                    popupWindow.contentView.findViewById<TextView>(R.id.screenWordLemmaTv),
                    popupWindow.contentView.findViewById<TextView>(R.id.screenWordCnTv),
                    popupWindow.contentView.findViewById<TextView>(R.id.screenWordPhoneticTv))
            ViewUtil.clearTexts(*tvs)
        }

        override fun showPopupWindow(popupWindow: PopupWindow, textView: TextView, x: Int, y: Int) {
            // x and y come from the library and are applied as offsets from the top-centre of the
            // window that holds textView.
            popupWindow.showAtLocation(textView, Gravity.CENTER_HORIZONTAL or Gravity.TOP, x, y)
        }

        override fun wordFetched(popupWindow: PopupWindow, rawWord: String?) {
            if (rawWord == null || rawWord.isEmpty()) {
                restoreHintView(popupWindow)
            } else {
                // The database lookup runs on the IO scheduler, and the result is observed on the
                // main thread because the popup views can only be touched there.
                Observable.just(rawWord)
                        .subscribeOn(Schedulers.io())
                        .map<NullableValue<WordBean>> { word: String -> lookupWord(word) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(WordFetchObserver(popupWindow))
            }
        }

        private class WordFetchObserver(private val popupWindow: PopupWindow) : CrashReportingObserver<NullableValue<WordBean>>() {
            override fun onResult(value: NullableValue<WordBean>) {
                // An empty result, meaning no lemma match and no prototype match, brings back the
                // hint view.
                if (value.value == null) {
                    restoreHintView(popupWindow)
                } else {
                    fillWordViews(value.value!!, popupWindow)
                }
            }

            override fun onError(e: Throwable) {
                // The error is passed to the base observer first, and the card then reverts to the
                // hint view so it does not show stale or half-filled content.
                super.onError(e)
                restoreHintView(popupWindow)
            }
        }

    }
}
