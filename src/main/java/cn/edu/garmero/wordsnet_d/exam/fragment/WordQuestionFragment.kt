/*
 * Runs one word-exam question. render resets the page to a covered state with the lemma and
 * phonetic shown, the Chinese meaning hidden and the answer buttons gone, loads the word into a
 * child WordInnerFragment card and plays the pronunciation. Tapping the cover reveals the meaning
 * and buttons; know and unknown submit RIGHT or WRONG, and the too-easy button requests the next
 * word. The too-easy button can be dragged, snaps to the nearer side edge and stores its position
 * as an "x,y" string in UserPreferences, which setupTooEasyButton restores as layout margins when
 * the view is next created.
 */
package cn.edu.garmero.wordsnet_d.exam.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.examrun.AnswerResult
import cn.edu.garmero.wordsnet_d.mnemonic.WordInnerFragment
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer
import cn.edu.garmero.wordsnet_d.util.ClickUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.ScreenUtil
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * 单词考试 单词页面
 */
class WordQuestionFragment : BaseVmFragment() {

    /**
     * Child card fragment, either found after recreation or added in onViewCreated; its observers
     * are switched on in render and off in onPrepare.
     */
    private var cardFragment: WordInnerFragment? = null

    /**
     * Reset to false by each render; while false, the pronunciation callback overwrites the lemma
     * with formatted meanings.
     */
    private var answerRevealed = false

    /**
     * Reveals the answer side: cover off, hint INVISIBLE so its space stays reserved, meaning and
     * answer buttons on.
     */
    private fun onCoverClicked(view: View) {
        activityVM.requestRefresh()
        requireView().findViewById<View>(R.id.mode1Cover).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.mode1BottomHintTv).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.wordCnTv).visibility = View.VISIBLE
        setModeButtonsVisible(true)
        activityVM.showToast("单词初学 点击“显示释义")
    }

    private fun setupTooEasyButton() {
        val screenW = ScreenUtil.getScreenWidth()

        // Restoring is posted to the button so it runs after layout, when the measured sizes used
        // by the clamps are set; without a saved key the button keeps its XML position.
        val savedPosition = UserPreferences.contains("too_easy_position")
        if (savedPosition) {
            val positionStr = UserPreferences.getStringPref("too_easy_position")
            // A stored value such as "864.0,312.0" splits into ["864.0", "312.0"].
            val positionArr: List<String> = positionStr.split(",")

            val knowBtn = view?.findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn)
            knowBtn?.post {
                restoreTooEasyPosition(this, positionArr, screenW)
            }
        }

        requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).setOnTouchListener(object : View.OnTouchListener {

            // event.x and event.y are relative to the button, which moves with the finger, so each
            // MOVE adds only the offset from the down point.
            var startX = 0f
            var startY = 0f
            // Translation at the down event, compared on UP to decide whether the button really
            // moved.
            private var startTranslationX = 0f
            private var startTranslationY = 0f
            private var downTime = 0L

            private val edgeMargin = DensityUtil.dp2px(16f)
            private val touchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.actionMasked) {
                    // This branch does not return, so the listener falls through to false and the
                    // button's own touch handling still sees DOWN and can later fire its click.
                    MotionEvent.ACTION_DOWN -> {
                        startX = event.x
                        startY = event.y
                        val btn = requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn)
                        startTranslationX = btn.translationX
                        startTranslationY = requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).translationY
                        downTime = System.currentTimeMillis()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val btn = requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn)
                        btn.translationX += event.x - startX
                        btn.translationY += event.y - startY
                        // The clamps keep the button fully on screen horizontally and inside the
                        // fragment root vertically.
                        btn.x = clampXToBounds(screenW, this@WordQuestionFragment, btn.x)
                        btn.y = clampYToBounds(this@WordQuestionFragment, btn.y)
                        // Consuming MOVE keeps the button's own handler from treating the drag as
                        // a press.
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        // a long enough press that moved beyond the touch slop counts as a drag
                        val isDrag = System.currentTimeMillis() - downTime > 100
                                && (Math.abs(requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).translationX - startTranslationX) > touchSlop
                                || Math.abs(requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).translationY - startTranslationY) > touchSlop)

                        // Returning true on a drag hides UP from the button, so the click does not
                        // fire and the pressed state is cleared here by hand.
                        if (isDrag) {
                            requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).isPressed = false
                            // Snaps to the nearer side: with screenW 1080, width 168 and a 48 px
                            // margin, x 700 snaps to 1080 - 168 - 48 = 864 and x 300 snaps to 48.
                            if (requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).x < screenW / 2) {
                                requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).x = edgeMargin.toFloat()
                            } else {
                                requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).x = (screenW - requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).width - edgeMargin).toFloat()
                            }
                            requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).x = clampXToBounds(screenW, this@WordQuestionFragment, requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).x)
                            requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).y = clampYToBounds(this@WordQuestionFragment, requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).y)
                            // Saved as "x,y" in absolute pixels; restoreTooEasyPosition reads the
                            // same format back as margins.
                            UserPreferences.putStringSetting("too_easy_position", "${requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).x}," +
                                    "${requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).y}")
                        }
                        return isDrag
                    }
                    else -> {
                        return false
                    }
                }
                return false
            }
        })
    }

    /**
     * Limits x to [0, screenWidth - button width]; with 1080 and 168, -20 becomes 0 and 1000
     * becomes 912. A missing view counts as width 0.
     */
    private fun clampXToBounds(screenWidth: Int, fragment: WordQuestionFragment, currentX: Float): Float {
        val x = currentX.coerceAtLeast(0f)
        val maxX = (screenWidth - (fragment.view?.findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn)?.measuredWidth ?: 0)).toFloat()
        return x.coerceAtMost(maxX)
    }

    /**
     * Same bounds for y, using the fragment root's measured height instead of the screen height.
     */
    private fun clampYToBounds(fragment: WordQuestionFragment, currentY: Float): Float {
        val y = currentY.coerceAtLeast(0f)
        val maxY = (fragment.requireView().measuredHeight - (fragment.view?.findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn)?.measuredHeight ?: 0)).toFloat()
        return y.coerceAtMost(maxY)
    }

    private fun restoreTooEasyPosition(fragment: WordQuestionFragment, positionArr: List<String>, screenW: Int) {
        // The posted restore can run after the fragment is hidden, in which case it does nothing.
        if (!fragment.isVisible) return
        // Needs at least two numeric parts; a malformed stored string makes the index or toFloat
        // throw.
        var x = positionArr[0].toFloat()
        var y = positionArr[1].toFloat()

        x = clampXToBounds(screenW, fragment, x)
        y = clampYToBounds(fragment, y)

        fragment.view?.findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn)?.apply {
            // Re-anchors the button to the parent's start and top and drops the end and bottom
            // constraints, so the margins act as absolute x and y offsets.
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.marginStart = x.toInt()
            params.topMargin = y.toInt()
            params.endToEnd = ConstraintLayout.LayoutParams.UNSET
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            layoutParams = params
        }
    }

    /**
     * GONE removes the group and the too-easy button from layout while the cover is shown.
     */
    private fun setModeButtonsVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        requireView().findViewById<Group>(R.id.modeButtonGroup).visibility = visibility
        requireView().findViewById<FloatingActionButton>(R.id.mode1TooEasyBtn).visibility = visibility
    }

    /**
     * Runs from the pronunciation callback and only changes the lemma while the answer is not
     * revealed.
     */
    private fun refreshWordLemma(question: WordQuizState) {
        if (!answerRevealed) {
            requireView().findViewById<TextView>(R.id.wordLemmaTv).text = question.word.getFormattedMeanings(requireContext())
        }
    }

    /**
     * Turns the card's observers off before the next question; render turns them back on.
     */
    override fun onPrepare() {
        cardFragment?.setObservers(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exam_word_question_mode1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<View>(R.id.mode1Cover).setOnClickListener {
            onCoverClicked(it)
        }

        with(ClickUtils) {
            requireView().findViewById<View>(R.id.knowBtn).setDebouncedClick {
                submitResult(AnswerResult.RIGHT)
            }
            requireView().findViewById<View>(R.id.unknownBtn).setDebouncedClick {
                submitResult(AnswerResult.WRONG)
            }
            requireView().findViewById<View>(R.id.mode1TooEasyBtn).setDebouncedClick {
                requestNext()
            }
        }

        // Looks up an existing child first so a recreated fragment reuses the restored card
        // instead of adding a second one.
        cardFragment = childFragmentManager.findFragmentById(R.id.cardFragContainer) as? WordInnerFragment
        if (cardFragment == null) {
            cardFragment = WordInnerFragment().also {
                it.putWordArguments(null, true)
            }
            childFragmentManager.beginTransaction()
                    .add(R.id.cardFragContainer, cardFragment!!)
                    .commit()
        }

        // Runs after the child card is set up, on every view creation, so a saved button position
        // is applied again each time.
        setupTooEasyButton()
    }

    override fun render(question: WordQuizState) {
        requireView().findViewById<TextView>(R.id.wordLemmaTv).text = question.word.lemma
        requireView().findViewById<TextView>(R.id.wordCnTv).apply {
            // Line breaks are removed so all senses show on one line; the text stays INVISIBLE so
            // its space is kept until the cover is tapped.
            text = question.word.sensesSenior.replace("\n", "")
            visibility = View.INVISIBLE
        }
        requireView().findViewById<TextView>(R.id.wordPhoneticTv).text = question.word.phonetic

        // Each new question starts covered, with the hint shown and the answer buttons hidden.
        requireView().findViewById<View>(R.id.mode1Cover).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.mode1BottomHintTv).visibility = View.VISIBLE
        setModeButtonsVisible(false)

        cardFragment?.showWord(question.word, true)
        cardFragment?.setObservers(true)

        // Reset before playback starts so the callback below may replace the lemma for this
        // question.
        answerRevealed = false
        requireView().findViewById<VocPlayer>(R.id.wordVocPlayer).playWord(this, question.word, UserPreferences.isAutoPronunciation(), true, view?.findViewById<View>(R.id.mode1HeadLayout)) {
            refreshWordLemma(question)
        }
    }
}
