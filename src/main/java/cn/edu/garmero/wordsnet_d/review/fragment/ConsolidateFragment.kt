/*
 * Builds a multiple-choice card in code: the lemma, its collocation, four option rows, a result
 * line and a next button. bindCard fills it from a WordQuizState, fetches up to three random
 * senses as distractors, and inserts the right sense at a random slot. An option tap locks all
 * options and records whether it was right. The next button then sends RIGHT or WRONG through
 * sendResult.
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
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.review.question.QuestionFragment
import cn.edu.garmero.wordsnet_d.util.DensityUtil

/**
 * 选择题模式: the word and its collocation are shown with four meanings, three of them random
 * senses of other words. The first pick decides the result.
 */
class ConsolidateFragment : QuestionFragment() {

    private lateinit var lemmaTv: TextView
    private lateinit var collocTv: TextView
    private lateinit var stateTv: TextView
    private lateinit var nextBtn: TextView
    /**
     * Always four rows; bindCard hides any rows beyond the options it actually got.
     */
    private val optionViews = mutableListOf<TextView>()
    /**
     * Slot of the right sense among the current card's options, set in bindCard and compared on
     * each tap.
     */
    private var rightIndex = 0
    /**
     * Outcome of the pick, read when next is tapped and reset to false for each card.
     */
    private var pickedRight = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val padding = DensityUtil.dp2px(16f)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        lemmaTv = TextView(context).apply { textSize = 28f; gravity = Gravity.CENTER }
        collocTv = TextView(context).apply { gravity = Gravity.CENTER; setPadding(0, 0, 0, padding) }
        root.addView(lemmaTv)
        root.addView(collocTv)
        // The fragment instance and this list can outlive a view, so old rows are dropped before a
        // new view adds its own four.
        optionViews.clear()
        for (i in 0 until 4) {
            val option = TextView(context).apply {
                setPadding(padding, padding / 2, padding, padding / 2)
                setOnClickListener { onOptionClick(i) }
            }
            optionViews.add(option)
            root.addView(option)
        }
        stateTv = TextView(context).apply { gravity = Gravity.CENTER }
        nextBtn = TextView(context).apply {
            text = "下一个"
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            // Next only becomes visible after a pick, so the result sent always reflects that
            // pick.
            setOnClickListener { sendResult(if (pickedRight) ReviewResult.RIGHT else ReviewResult.WRONG) }
        }
        root.addView(stateTv)
        root.addView(nextBtn)
        return root
    }

    override fun bindCard(card: WordQuizState) {
        lemmaTv.text = card.word.lemma
        collocTv.text = card.senseInfo?.let { "${it.collocEng}  ${it.collocCn}" } ?: ""
        stateTv.text = ""
        // Hidden until an option is tapped, so no result can be sent for an unanswered card.
        nextBtn.visibility = View.GONE
        pickedRight = false
        val dao = WordDao.getInstance()
        // Gets random senses from the learned-word count and this word's id, and keeps at most
        // three; fewer distractors mean fewer options shown.
        val options = dao.getRandomSenses(dao.getLearnedCount(), card.word.wordId).take(3).toMutableList()
        // The answer slot is 0 to the number of distractors.
        rightIndex = (Math.random() * (options.size + 1)).toInt()
        // Example: with 3 distractors, Math.random() * 4 ranges from 0 up to just under 4 and
        // truncates to 0 to 3; at 3 the answer goes after all distractors.
        options.add(rightIndex, card.word.senses)
        optionViews.forEachIndexed { i, view ->
            view.isEnabled = true
            view.alpha = 1f
            if (i < options.size) {
                view.visibility = View.VISIBLE
                // 'A' + i gives the letters A to D for slots 0 to 3.
                view.text = "${'A' + i}. ${options[i]}"
            } else {
                view.visibility = View.GONE
            }
        }
    }

    private fun onOptionClick(index: Int) {
        // rightIndex was set by bindCard for this card, so the tap is compared with the slot where
        // the answer was inserted.
        pickedRight = index == rightIndex
        stateTv.text = if (pickedRight) "回答正确" else "回答错误"
        // The right option stays bright so a wrong pick shows the answer.
        optionViews.forEachIndexed { i, view ->
            view.isEnabled = false
            if (i != rightIndex) view.alpha = 0.4f
        }
        nextBtn.visibility = View.VISIBLE
    }
}
