/*
 * Runs one quiz page that shows a word's spelling and phonetic while its Chinese meaning stays
 * hidden behind a tap-to-reveal cover, and submits RIGHT or WRONG from the know and don't-know
 * buttons. A child WordInnerFragment draws the word card. render passes each question to a
 * fragment-scoped FillBlankViewModel, whose result LiveData then calls showMnemonic. The cover
 * text and which button group is visible depend on the question's test mode and on the view
 * model's attempt count, which cover taps raise in dictation mode. The mnemonic panel is inflated
 * from a ViewStub the first time it is needed.
 */
package cn.edu.garmero.wordsnet_d.exam.fragment

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStoreOwner
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.MnemonicType
import cn.edu.garmero.wordsnet_d.bean.word.QuestionMode.TestMode
import cn.edu.garmero.wordsnet_d.bean.word.WordDetail
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.examrun.AnswerResult
import cn.edu.garmero.wordsnet_d.mnemonic.WordInnerFragment
import cn.edu.garmero.wordsnet_d.viewmodel.study.FillBlankViewModel
import cn.edu.garmero.wordsnet_d.util.ClickUtils.setDebouncedClick
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import kotlinx.android.synthetic.main.rev_exam_item_2.*

/**
 * mode 2 显示单词拼写及中文意思
 */
class Mode2Fragment : BaseVmFragment() {

    // Assigned in onPostInit, so any read before that call throws
    // UninitializedPropertyAccessException.
    private lateinit var fragmentVM: FillBlankViewModel

    // Turns off the card's observers between questions; render turns them back on once the new
    // word is on the card.
    override fun onPrepare() {
        cardFragment?.setObservers(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rev_exam_item_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mode2Cover.setOnClickListener { onMode2CoverClick(it) }
        modeButtonGroup.visibility = View.VISIBLE
        knowBtn.setDebouncedClick {
            activityVM.showToast("单词认知 点击“认识”")
            submitResult(AnswerResult.RIGHT)
        }
        unknownBtn.setDebouncedClick {
            activityVM.showToast("单词认知 点击“不认识”")
            submitResult(AnswerResult.WRONG)
        }

        // A new child card is made each time the view is created and kept in cardFragment so that
        // render and onPrepare can reach it. replace swaps out any earlier child in
        // fragContainerL.
        val wordFragment = WordInnerFragment()
        this.cardFragment = wordFragment
        wordFragment.putWordArguments(null, true)
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fragContainerL, wordFragment)
        transaction.commit()

        // Bound to viewLifecycleOwner, so the observer is removed along with the view and cannot
        // touch views that have been destroyed.
        fragmentVM.result.observe(viewLifecycleOwner) {
            onModeChanged(it)
        }
    }

    private fun onModeChanged(pair: Pair<TestMode, WordDetail>) {
        val (mode, word) = pair
        showMnemonic(mode, word)
    }

    override fun render(question: WordQuizState) {
        // Runs first so the view model holds this question before updateCoverByMode reads its
        // attempt count.
        fragmentVM.setQuestion(question)
        updateCoverByMode(question)
        mnemonicHolder?.setContainerVisible(false)
        wordLemmaTv.text = question.word.lemma
        wordCnTv.text = question.word.sensesSenior.replace("\n", "")
        wordCnTv.visibility = View.INVISIBLE
        wordPhoneticTv.text = question.word.phonetic
        mode2Cover.visibility = View.VISIBLE // 点击屏幕显示中英文
        cardFragment?.showWord(question.word, true)
        cardFragment?.setObservers(true)
        // The trailing lambda runs after playback and may swap the lemma for the formatted
        // meanings.
        wordVocPlayer.playWord(
            this, question.word, UserPreferences.isAutoPronunciation(), true, mode2HeadLayout) {
            showLemmaAfterPlay(question)
        }
    }

    /**
     * 音频播放完后, 仅在尚未更新时更新一次 wordLemmaTv
     */
    private fun showLemmaAfterPlay(question: WordQuizState) {
        // The answered flag allows this swap only once per answered state, so a repeated playback
        // callback does not overwrite the text again.
        if (!fragmentVM.answered) {
            wordLemmaTv.text = question.word.getFormattedMeanings(requireContext())
            fragmentVM.answered = true
        }
    }

    private fun onMode2CoverClick(view: View) {
        // In dictation mode, each tap counts as an attempt and redraws the cover, which moves
        // TEST_MODE_10 to its second cover once the count is no longer zero, and it also reveals
        // the condition text. In the other modes, the tap removes the cover and shows the meaning.
        if (fragmentVM.isDictationMode()) {
            fragmentVM.incrementAttempt()
            fragmentVM.question?.let { updateCoverByMode(it) }
            mnemonicHolder?.showConditionText()
        } else {
            activityVM.requestRefresh()
            mode2Cover.visibility = View.GONE
            wordCnTv.visibility = View.VISIBLE
            mnemonicHolder?.setContainerVisible(false)
            activityVM.showToast("单词认知 点击“显示释义”")
        }
    }

    private var cardFragment: WordInnerFragment? = null

    private var mnemonicHolder: MnemonicHolder? = null
    private fun showMnemonic(mode: TestMode, word: WordDetail) {
        // A ViewStub has a parent only until it is inflated, so the holder is built once for each
        // view. Later calls reuse it, and inflating twice would throw.
        if (mode2MnemonicStub?.parent != null) {
            mnemonicHolder = MnemonicHolder(mode2MnemonicStub)
        }
        mnemonicHolder?.setContainerVisible(true)
        // When the word is not of the same-shape type, the condition loses every character except
        // apostrophes, hyphens, ASCII letters, digits and whitespace. For example, "苹果 apple!"
        // becomes " apple".
        if (mode == TestMode.TEST_MODE_10 && !TextUtils.isEmpty(word.condition)) {
            val text = if (word.mnemonicType == MnemonicType.TYPE_SAMESHAPE.code) {
                word.condition
            } else {
                word.condition!!.replace("[^'\\-a-zA-Z0-9\\s]*".toRegex(), "")
            }
            mnemonicHolder!!.showMnemonicText(text)
        } else if (mode == TestMode.TEST_MODE_11 && !TextUtils.isEmpty(word.context)) {
            // TEST_MODE_11 shows the context with a blank filled in by the view model as the head
            // text, and hides the condition text and its cover.
            mnemonicHolder!!.showHeadText(fragmentVM.fillBlank(word.context))
        }
    }

    private fun updateCoverByMode(question: WordQuizState) {
        when (question.questionMode.testMode) {
            TestMode.TEST_MODE_10 -> {
                examRunCoverTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                examRunCoverTv.setTextColor(ColorUtils.resolveThemeColor(
                    requireContext(), R.attr.colorPrimary))
                // With zero attempts, the answer buttons stay hidden behind their cover, so in
                // TEST_MODE_10 the user has to tap the screen at least once before answering.
                if (fragmentVM.attemptCount == 0) {
                    mode2BtnGroup.visibility = View.GONE
                    mode2BtnGroupCover.visibility = View.VISIBLE
                    examRunCoverImg.setImageResource(R.drawable.ic_exam_cover_wordnumber)
                    val spanStr = SpannableStringBuilder("先回忆助记词\n再点击屏幕查看")
                    // Covers indices 0 to 6, which is the six-character first line, and draws it
                    // at 15sp while the rest stays at 13sp.
                    spanStr.setSpan(
                        AbsoluteSizeSpan(DensityUtil.sp2px(requireContext(), 15f)),
                        0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    examRunCoverTv.text = spanStr

                } else {
                    mode2BtnGroup.visibility = View.VISIBLE
                    mode2BtnGroupCover.visibility = View.GONE
                    examRunCoverImg.setImageResource(R.drawable.ic_exam_cover_clock)
                    val spanStr = SpannableStringBuilder("先根据助记词回想场景\n再点击屏幕查看释义")
                    // The span ends at index 10, which is the length of the first line, so only
                    // that line is enlarged.
                    spanStr.setSpan(
                        AbsoluteSizeSpan(DensityUtil.sp2px(requireContext(), 15f)),
                        0, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    examRunCoverTv.text = spanStr
                }
            }
            else -> {
                mode2BtnGroup.visibility = View.VISIBLE
                mode2BtnGroupCover.visibility = View.GONE
                examRunCoverTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                examRunCoverTv.setTextColor(ColorUtils.resolveThemeColor(
                    requireContext(), R.attr.tvColorL2C))
                examRunCoverImg.setImageResource(R.drawable.ic_exam_cover_clock)
                // Modes other than 2 and 11 leave the cover text as it was.
                when (question.questionMode.testMode) {
                    TestMode.TEST_MODE_2 -> {
                        examRunCoverTv.text = "点击屏幕显示释义"
                    }
                    TestMode.TEST_MODE_11 -> {
                        examRunCoverTv.text = "先根据语境提示回忆待记单词和助记单词\n再点击屏幕显示释义"
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onPostInit() {
        // The view model comes from this fragment's own ViewModelStore, so each fragment instance
        // has its own FillBlankViewModel. It is also added to viewModelList.
        super.onPostInit()
        val ownerProducer: () -> ViewModelStoreOwner = { this }
        val vmLazy = createViewModelLazy(FillBlankViewModel::class, { ownerProducer().viewModelStore }, null)
        viewModelList.add(vmLazy.value)
        fragmentVM = vmLazy.value
    }

    // Inflates the stub in its constructor, so it must be built only once for each stub.
    private class MnemonicHolder(stub: ViewStub) {
        private val containerView: View = stub.inflate()
        private val conditionTv: TextView = containerView.findViewById(R.id.mnemonicConditionTv)
        private val conditionHeadTv: TextView = containerView.findViewById(R.id.mnemonicConditionHeadTv)
        private val conditionCoverView: View = containerView.findViewById(R.id.mnemonicConditionCover)

        /**
         * The text is set but kept hidden under the cover until showConditionText reveals it.
         */
        fun showMnemonicText(text: String?) {
            conditionTv.text = text
            conditionTv.visibility = View.GONE
            conditionCoverView.visibility = View.VISIBLE
            conditionHeadTv.text = "助记词: "
        }

        fun showHeadText(text: CharSequence?) {
            conditionTv.visibility = View.GONE
            conditionCoverView.visibility = View.GONE
            conditionHeadTv.text = text
        }

        fun setContainerVisible(visible: Boolean) {
            containerView.visibility = if (visible) View.VISIBLE else View.GONE
        }

        /**
         * Reveals the mnemonic text that showMnemonicText set earlier, by hiding its cover.
         */
        fun showConditionText() {
            conditionTv.visibility = View.VISIBLE
            conditionCoverView.visibility = View.GONE
        }
    }

}
