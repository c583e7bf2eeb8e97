package cn.edu.garmero.wordsnet_d.review.question

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState
import cn.edu.garmero.wordsnet_d.callback2.ReviewListener

/**
 * A consolidation question page. The host activity hands in the word with [setCard], calls
 * [prepareAnswer] before each question, and receives the answer through [ReviewListener].
 */
abstract class QuestionFragment : Fragment() {

    protected var currentCard: WordQuizState? = null
        private set

    /** Set once this question has been answered, so a result is reported only once. */
    protected var answered = false

    /**
     * The card may arrive before the view exists; it is then bound in onViewCreated.
     */
    fun setCard(card: WordQuizState?) {
        currentCard = card
        if (view != null && card != null) {
            bindCard(card)
        }
    }

    /**
     * Resets the answer state for the next question.
     */
    open fun prepareAnswer() {
        answered = false
    }

    protected abstract fun bindCard(card: WordQuizState)

    protected fun sendResult(result: ReviewListener.ReviewResult) {
        if (answered) return
        answered = true
        (activity as? ReviewListener)?.onReviewed(result)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentCard?.let { bindCard(it) }
    }
}
