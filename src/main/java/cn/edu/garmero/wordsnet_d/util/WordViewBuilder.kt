/*
 * Inflates the views that show words, example sentences, collocations and word relations.
 * fillWordContainer rebuilds a container from an array, and createWordView binds lemma, phonetic
 * and senses and hands the word to a VocPlayer. Text that should respond to taps goes through
 * setTextAndFont, which sets the text before passing the view to ClickedWordPopup.
 * buildCollocationText turns a Collocation into spanned text with its indexed words in bold, and
 * the two format functions simply return that result. createRelationView pairs English and Chinese
 * lines and shows a sentence player only when a lifecycle owner is given.
 */
package cn.edu.garmero.wordsnet_d.util

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer

object WordViewBuilder {

    /**
     * 将缠绕词的数组填入缠绕单词的View
     * @param mInflater LayoutInflater
     * @param lifecycleOwner LifecycleOwner
     * @param oneWords 词
     * @param skipQuestion 跳过第几个
     */
    @JvmStatic
    fun fillWordContainer(
        lifecycleOwner: LifecycleOwner,
        mInflater: LayoutInflater,
        container: LinearLayout,
        oneWords: Array<WordBean>,
        skipQuestion: Int
    ) {
        // Old rows are dropped first, so repeated calls replace the content instead of appending
        // to it.
        container.removeAllViews()
        for (i in oneWords.indices) {
            // With three words and skipQuestion 1, only words 0 and 2 are added; an index outside
            // the array, such as -1, skips nothing.
            if (i == skipQuestion)
                continue
            val wordView = createWordView(lifecycleOwner, mInflater, oneWords[i])
            container.addView(wordView)
        }
    }


    @JvmStatic
    fun createExampleView(context: Context, example: String?, answer: String?): View {
        // Inflated without a parent, so the root's layout_* attributes are not applied until the
        // caller adds the view to a container.
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_example_sentence, null)
        val tvSentence: TextView = view.findViewById(R.id.tv_sentence)
        val tvAnswer = view.findViewById<TextView>(R.id.tv_answer)
        tvAnswer.text = answer

        setTextAndFont(tvSentence, example, context)
        return view
    }

    private fun setTextAndFont(tv: TextView, text: CharSequence?, context: Context) {
        tv.text = text
        ClickedWordPopup.showWordPopup( context,tv)
    }

    /**
     * 创建一个单词的View
      */
    /**
     * Tapping the audio row plays the word while its owner is started: its cached audio, else online.
     */
    @JvmStatic
    fun setupAudio(audioLayout: LinearLayout, word: WordBean, context: Context, owner: LifecycleOwner) {
        audioLayout.setOnClickListener {
            // The lifecycle state is checked on each click, not at setup, so taps arriving while
            // the owner is only created or already stopped are ignored.
            if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
                && !PlayerManager.getInstance().playWordWithListener(word, null)) {
                PlayerManager.getInstance().playOnline(word, null)
            }
        }
    }

    @JvmStatic
    fun createWordView(
        lifecycleOwner: LifecycleOwner?,
        mInflater: LayoutInflater,
        word: WordBean
    ): View {
        val wordView = mInflater.inflate(R.layout.fragment_one_word, null)
        val tvLemma = wordView.findViewById<TextView>(R.id.mean_lemma)
        val tvPhoneticSymbol = wordView.findViewById<TextView>(R.id.mean_phoneticSymbol)
        val tvSenses = wordView.findViewById<TextView>(R.id.mean_prop_mean)
        val vocPlayer = wordView.findViewById<VocPlayer>(R.id.wordVocPlayer)
        val playBtn = wordView.findViewById<View>(R.id.FragmentOneWord_BTN_play)
        // The owner is force-unwrapped, so a null lifecycleOwner throws here; createCollocView
        // forwards its nullable owner to this same call.
        vocPlayer.playWord(lifecycleOwner!!, word, false, false, playBtn,null)
        tvLemma.text = word.lemma
        tvPhoneticSymbol.text = word.phonetic
        tvSenses.text = word.senses
        val context = wordView.context
        ClickedWordPopup.showWordPopup(context, tvLemma)
        return wordView
    }

    // The collocation views and texts are built the same way as the word ones.
    fun createCollocView(lifecycleOwner: LifecycleOwner?, mInflater: LayoutInflater, word: WordBean): View =
        createWordView(lifecycleOwner, mInflater, word)

    fun formatRelationEn(relationShip: Collocation): CharSequence = buildCollocationText(relationShip)

    fun formatCollocation(relationShip: Collocation): CharSequence = buildCollocationText(relationShip)

    fun buildCollocationText(relationShip: Collocation): CharSequence {
        val indexes = Collocation.getWordIndexes(relationShip)
        val text = relationShip.collocEng
        // A null or empty index list returns collocEng unchanged, with no spans.
        if (indexes == null || indexes.isEmpty()) {
            return text
        }
        // Splitting on runs of whitespace and rejoining with single spaces collapses repeated
        // spaces, and leading whitespace produces an empty first token. For example, "make a
        // decision" with indexes [0, 2] becomes make a decision with "make" and "decision" in
        // bold.
        val words = text.split("\\s+".toRegex())
        val collocation = SpannableStringBuilder()
        for (i in words.indices) {
            val word = words[i]
            if (indexes.contains(i)) {
                val boldSpan = SpannableString(word)
                boldSpan.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    word.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                collocation.append(boldSpan)
            } else {
                collocation.append(word)
            }
            // The separator is skipped after the last word, so the result has no trailing space.
            if (i != words.size - 1) {
                collocation.append(" ")
            }
        }
        return collocation
    }

    fun createRelationView(
        eng: String,
        cn: String,
        context: Context,
        owner: LifecycleOwner?,
        isParseWord: Boolean
    ): View {
        val view = View.inflate(context, R.layout.fragment_wordsearch_relation, null)
        val tvRelationEnglish = view.findViewById<TextView>(R.id.tv_relation_english)

        // Only parsed text gets the word popup; otherwise the English line is set as plain text.
        if (isParseWord) {
            setTextAndFont(tvRelationEnglish, eng, context)
        } else {
            tvRelationEnglish.text = eng
        }
        val tvRelationChinese = view.findViewById<TextView>(R.id.tv_relation_chinese)
        tvRelationChinese.text = cn
        val vocPlayer: VocPlayer = view.findViewById<VocPlayer>(R.id.relationshipPlayer)
        // The player is hidden when there is no owner, and playSentence is only called when one
        // exists.
        vocPlayer.visibility = if (owner == null) View.GONE else View.VISIBLE
        owner?.let { vocPlayer.playSentence(it, eng, false, tvRelationChinese) }
        return view
    }
}
