/*
 * Inflates the word detail header, fills its lemma, Chinese sense and phonetic text views from a
 * WordBean, and starts the embedded VocPlayer for that word. When pronunciation finishes, the
 * lemma text is replaced by the formatted meanings unless lemmaHidden is set.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import kotlinx.android.synthetic.main.layout_header_word_detail.view.*

class WordHeaderView(context: Context, attrs: AttributeSet): ConstraintLayout(context, attrs) {

    private var lemmaHidden = false

    init {
        inflate(context, R.layout.layout_header_word_detail, this)
    }

    private fun updateLemma(word: WordBean) {
        if (!lemmaHidden) {
            wordLemmaTv.text = word.getFormattedMeanings(context)
        }
    }

    fun bindWord(word: WordBean, lifecycleOwner: LifecycleOwner) {
        wordLemmaTv.text = word.lemma
        // Newlines are removed so the senses render on one line.
        wordCnTv.text = word.sensesSenior.replace("\n", "")
        wordPhoneticTv.text = word.phonetic
        // Reset on every bind so the meanings are shown again for each new word.
        lemmaHidden = false
        // Auto-download is always on, and the header itself is the secondary clickable, so tapping
        // anywhere on it replays the word.
        wordVocPlayer.playWord(lifecycleOwner, word, UserPreferences.isAutoPronunciation(), true, this) { updateLemma(word) }
    }

    fun setCnVisible(visibility: Int) {
        wordCnTv.visibility = visibility
    }
}
