/*
 * Builds a recall card page in code: a large word, its phonetic line, a meaning area hidden behind
 * a placeholder, and three equal rating buttons. QuestionFragment calls bindCard only once the
 * view exists, either from setCard or from onViewCreated. Tapping the meaning area reveals the
 * senses. Each button reports one ReviewResult through sendResult, which passes on only the first
 * answer until prepareAnswer resets it.
 */
package cn.edu.garmero.wordsnet_d.review.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState
import cn.edu.garmero.wordsnet_d.callback2.ReviewListener.ReviewResult
import cn.edu.garmero.wordsnet_d.review.question.QuestionFragment
import cn.edu.garmero.wordsnet_d.util.DensityUtil

/**
 * 经典认记模式: the word is shown, its meaning on demand, and the user rates recall as
 * 认识 (RIGHT), 模糊 (AGAIN) or 忘记了 (WRONG).
 */
class RememberFragment : QuestionFragment() {

    /**
     * These are set in onCreateView, and bindCard runs only after the view exists, so they are
     * initialised before any card is bound.
     */
    private lateinit var lemmaTv: TextView
    private lateinit var phoneticTv: TextView
    private lateinit var meaningTv: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 16 dp converted to pixels, used for the column's border and as the meaning view's gap
        // above and below.
        val padding = DensityUtil.dp2px(16f)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
        }
        lemmaTv = TextView(context).apply { textSize = 28f; gravity = Gravity.CENTER }
        phoneticTv = TextView(context).apply { gravity = Gravity.CENTER }
        meaningTv = TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            setOnClickListener { showMeaning() }
        }
        root.addView(lemmaTv)
        root.addView(phoneticTv)
        root.addView(meaningTv)
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        // A width of 0 with weight 1f gives each of the three buttons an equal third of the row.
        buttons.addView(button("认识") { sendResult(ReviewResult.RIGHT) }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(button("模糊") { sendResult(ReviewResult.AGAIN) }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(button("忘记了") { sendResult(ReviewResult.WRONG) }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(buttons)
        return root
    }

    override fun bindCard(card: WordQuizState) {
        lemmaTv.text = card.word.lemma
        phoneticTv.text = card.word.phonetic
        // The meaning stays hidden until tapped.
        meaningTv.text = "点击显示释义"
        // The senses wait in the view's tag until showMeaning reads them, and binding a new card
        // puts the placeholder back.
        meaningTv.tag = card.word.senses
    }

    /**
     * The placeholder is replaced only when the tag holds a String; otherwise the text is left
     * unchanged.
     */
    private fun showMeaning() {
        (meaningTv.tag as? String)?.let { meaningTv.text = it }
    }

    /**
     * Builds one rating button as a padded, centred TextView; requireContext works here because
     * this runs inside onCreateView while the fragment is attached.
     */
    private fun button(text: String, action: () -> Unit): TextView {
        val padding = DensityUtil.dp2px(12f)
        return TextView(requireContext()).apply {
            this.text = text
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            setOnClickListener { action() }
        }
    }
}
