/*
 * Runs one four-option quiz question. render takes a WordQuizState, hands it to a fragment-scoped
 * WordQuizViewModel and resets every panel, while LiveData observers set up in onViewCreated fill
 * in the prompt, the four ChoiceViews and the related-word list. A pick that matches the view
 * model's choiceIndex reveals the answer panel with the collocation, its translation and audio.
 * Any other pick shows that word's card in the error container and calls markAnswered. The Next
 * button submits WRONG when fragmentVM.answered is set and RIGHT otherwise; fragmentVM and
 * choiceViews must both be initialised before render runs.
 */
package cn.edu.garmero.wordsnet_d.exam.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.viewModels

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.examrun.AnswerResult
import cn.edu.garmero.wordsnet_d.viewmodel.study.WordQuizViewModel
import cn.edu.garmero.wordsnet_d.ui.view.ChoiceView
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer
import cn.edu.garmero.wordsnet_d.util.ClickUtils
import cn.edu.garmero.wordsnet_d.util.ClickUtils.setDebouncedClick
import cn.edu.garmero.wordsnet_d.util.ClickedWordPopup
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.PlayerManager
import cn.edu.garmero.wordsnet_d.util.WordViewBuilder

class Mode4ChoiceFragment : BaseVmFragment() {

    /**
     * Assigned only in onPostInit, so any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentVM: WordQuizViewModel

    /**
     * Resets the local answered flag and the choice states before passing the new question to the
     * view model, then restores the unanswered layout: hint and choices shown, Next, error card
     * and collocation list hidden.
     */
    override fun render(question: WordQuizState) {
        answered = false
        requireView().findViewById<TextView>(R.id.mode4En).text = ""
        resetChoiceViews()

        fragmentVM.setQuestion(question)

        requireView().findViewById<TextView>(R.id.mode4HintTv).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.mode4ChoiceGroup).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.mode4NextBtn).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.mode4ErrorContainer).visibility = View.GONE
        requireView().findViewById<Group>(R.id.mode4NextBtnGroup).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.mode4DetailCollocContainer).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.mode4ExpandImg).setImageResource(R.drawable.ic_mode4_expand_more)

        // INVISIBLE rather than GONE keeps the translation's space in the layout; the hint button
        // or a right answer reveals it.
        requireView().findViewById<TextView>(R.id.mode4Cn).run {
            visibility = View.INVISIBLE
            text = question.senseInfo?.collocCn
        }

        requireView().findViewById<VocPlayer>(R.id.mode4Player).run {
            visibility = View.GONE
            // senseInfo is force-unwrapped here, so a question without sense info throws. The
            // player stays hidden until showRightAnswer and is also given the translation
            // TextView.
            playSentence(viewLifecycleOwner, question.senseInfo!!.collocEng, false, requireView().findViewById(R.id.mode4Cn))
        }
        requireView().findViewById<LinearLayout>(R.id.mode4DetailRightContainer).run {
            removeAllViews()
            addView(WordViewBuilder.createWordView(viewLifecycleOwner, this@Mode4ChoiceFragment.layoutInflater, question.word))
        }
    }


    /**
     * Local flag, true once the right option is picked for the current question and cleared by
     * render; it only blocks further error cards and is separate from fragmentVM.answered.
     */
    private var answered = false
    private lateinit var choiceViews: Array<ChoiceView>

    /**
     * index is the view's position in choiceViews, compared against the view model's choiceIndex.
     */
    private fun onChoiceSelected(view: ChoiceView, word: WordBean, index: Int) {
        if (index == fragmentVM.choiceIndex) {
            requireView().findViewById<FrameLayout>(R.id.mode4ErrorContainer).visibility = View.GONE
            view.showRightState()
            showRightAnswer()

            activityVM.showToast("选择题 选对")
        } else {
            view.showWrongState()
            showWrongAnswer(word)
            // Only wrong picks call markAnswered; the Next handler then reads fragmentVM.answered
            // to choose WRONG, so even a later right pick still scores the question as wrong.
            fragmentVM.markAnswered()

            activityVM.showToast("选择题 选错")
        }
    }

    /**
     * Indexes list by choice position, so list must hold at least four words. The label is the
     * letter offset by index, e.g. index 2 gives 'C' and the text "C.".
     */
    private fun updateChoices(list: List<WordBean>) {
        choiceViews.forEachIndexed { index, choiceView ->
            val wordBean = list[index]
            choiceView.run {
                setItemText("${'A' + index}.", wordBean.lemma)
                // Rebinding on every update makes each listener capture the current word and index
                // for this question.
                setOnClickListener { onChoiceSelected(this, wordBean, index) }
                isEnabled = true
            }
        }
        // 初始化 详细信息
        requireView().findViewById<LinearLayout>(R.id.mode4DetailErrorContainer).run {
            removeAllViews()
            // The correct option is skipped here because it appears under the separate
            // right-answer container.
            list.forEachIndexed { index, wordBean ->
                if (index != fragmentVM.choiceIndex) {
                    addView(WordViewBuilder.createWordView(viewLifecycleOwner, layoutInflater, wordBean))
                }
            }
        }
    }

    private fun resetChoiceViews() {
        choiceViews.forEach {
            it.showDefaultState()
        }
    }

    /**
     * Loaded on the first wrong pick and reused for every later error card, with its duration
     * forced to 400 ms.
     */
    private val pushAnim by lazy {
        AnimationUtils.loadAnimation(requireContext(), R.anim.push_bottom_in_exam).apply {
            duration = 400
        }
    }

    /**
     * Setting answered first stops showWrongAnswer from reopening the error card after the
     * question is solved.
     */
    private fun showRightAnswer() {
        answered = true
        activityVM.requestRefresh()
        requireView().findViewById<Group>(R.id.mode4ChoiceGroup).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.mode4HintTv).visibility = View.GONE
        requireView().findViewById<ScrollView>(R.id.mode4DetailContainer).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.mode4NextBtnGroup).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.mode4ErrorContainer).run {
            // Stops a slide-in that a wrong pick may still be playing, so the hidden container is
            // not left mid-animation.
            animation?.cancel()
            clearAnimation()
            visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.mode4En).run {
            text = WordViewBuilder.formatCollocation(fragmentVM.question?.senseInfo!!)
            ClickedWordPopup.showWordPopup(requireContext(), this)
        }
        requireView().findViewById<TextView>(R.id.mode4Cn).visibility = View.VISIBLE
        requireView().findViewById<VocPlayer>(R.id.mode4Player).visibility = View.VISIBLE

        // Plays the word only when the question has a word and the auto-pronunciation preference
        // is on.
        if (fragmentVM.question?.word != null && UserPreferences.isAutoPronunciation()) {
            PlayerManager.getInstance().playWord(fragmentVM.question?.word)
        }

        // Clears the right or wrong marks now, although the choices stay hidden until the next
        // render.
        resetChoiceViews()
    }

    private fun showWrongAnswer(word: WordBean) {

        // Once the right answer is shown, further wrong picks only change their own ChoiceView.
        if (answered) return

        // Each wrong pick replaces the previous card, so only the latest wrong word is shown.
        requireView().findViewById<FrameLayout>(R.id.mode4ErrorContainer).run {
            removeAllViews()
            val wordView = WordViewBuilder.createWordView(viewLifecycleOwner, layoutInflater, word)
            val padding = DensityUtil.dpToPx(10f)
            // Uses 10 dp on the left, right and bottom, and no top padding.
            wordView.setPadding(padding, 0, padding, padding)
            addView(wordView)
            startAnimation(pushAnim)
            visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mode4_choice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<View>(R.id.mode4RightGroupTitle).findViewById<TextView>(R.id.wordInnerGroupTitle).text = "正确答案"
        requireView().findViewById<View>(R.id.mode4OtherGroupTitle).findViewById<TextView>(R.id.wordInnerGroupTitle).text = "选项中的其他单词"

        // Order A to D must match the wordList order, because the array index is compared with
        // choiceIndex.
        choiceViews = arrayOf(
                requireView().findViewById(R.id.mode4ChoiceA),
                requireView().findViewById(R.id.mode4ChoiceB),
                requireView().findViewById(R.id.mode4ChoiceC),
                requireView().findViewById(R.id.mode4ChoiceD)
        )

        requireView().findViewById<View>(R.id.mode4NextBtn).let {
            // Debounced so that a quick double tap does not submit the result twice.
            it.setDebouncedClick {
                activityVM.showToast("选择题 点击“下一个”")
                if (fragmentVM.answered) {
                    submitResult(AnswerResult.WRONG)
                } else {
                    submitResult(AnswerResult.RIGHT)
                }
            }
        }

        // Shows the translation early without marking the question, so using the hint does not
        // change the result.
        requireView().findViewById<TextView>(R.id.mode4HintTv).setOnClickListener {
            activityVM.showToast("选择题 点击“给点提示”")
            requireView().findViewById<TextView>(R.id.mode4HintTv).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.mode4Cn).visibility = View.VISIBLE
        }


        // Toggles the related-word list and swaps the arrow icon to match the new visibility.
        requireView().findViewById<RelativeLayout>(R.id.mode4DetailExpandLayout).setOnClickListener {
            val mode3CollocContainer = requireView().findViewById<LinearLayout>(R.id.mode4DetailCollocContainer)
            if (mode3CollocContainer.visibility == View.GONE) {
                mode3CollocContainer.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.mode4ExpandImg).setImageResource(R.drawable.ic_mode4_expand_less)
            } else {
                mode3CollocContainer.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.mode4ExpandImg).setImageResource(R.drawable.ic_mode4_expand_more)
            }

            activityVM.showToast("选择题 点击“选项单词”")
        }

        // The prompt text is re-attached to the word popup each time the title changes.
        fragmentVM.title.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.mode4En).run {
                text = it
                ClickedWordPopup.showWordPopup(requireContext(), this)
            }
        }

        fragmentVM.wordList.observe(viewLifecycleOwner) {
            updateChoices(it)
        }

        // Rebuilds the related-word list from scratch on each emission, so no stale entries
        // remain.
        fragmentVM.relatedWords.observe(viewLifecycleOwner) { list ->
            requireView().findViewById<LinearLayout>(R.id.mode4DetailCollocContainer).run {
                removeAllViews()
                list.forEach {
                    addView(WordViewBuilder.createWordView(viewLifecycleOwner, layoutInflater, it))
                }
            }
        }
    }

    override fun onPostInit() {
        super.onPostInit()
        // Scoped to this fragment via ownerProducer, so each quiz fragment gets its own view
        // model. It is added to items and then stored in fragmentVM.
        val vm: WordQuizViewModel by viewModels(ownerProducer = { this })
        items.add(vm)
        fragmentVM = vm
    }


}
