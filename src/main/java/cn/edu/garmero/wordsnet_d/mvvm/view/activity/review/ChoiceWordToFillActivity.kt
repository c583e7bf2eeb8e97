/*
 * Runs a review screen where the user fills up to three collocation blanks by tapping from four
 * word choices, then submits the group to see it graded. The view model's words LiveData delivers
 * a pair of four choice words and the questions. showChoices and showQuestions bind these, and
 * focusedBlank records which blank the next tapped choice will fill. Tapping a choice fills the
 * focused blank, disables that button and moves focus to the first empty visible blank. Tapping a
 * blank clears it and re-enables its button. The submit label acts as a two-state switch between
 * grading the current group and requesting the next one.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity.review

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.dialog.DialogBuilder
import cn.edu.garmero.wordsnet_d.review.ChoiceWordToFillQuestions.ChoiceWordQuestion
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.WordListViewModel
import cn.edu.garmero.wordsnet_d.ui.view.FillBlankView
import cn.edu.garmero.wordsnet_d.ui.view.TwoWayProgressBar
import cn.edu.garmero.wordsnet_d.util.DensityUtil

class ChoiceWordToFillActivity : BaseVMActivity<WordListViewModel>() {

    /** 四个选项按钮 */
    private val choiceBtnArray: Array<TextView> by lazy {
        arrayOf(findViewById<TextView>(R.id.choiceBtn1),
            findViewById<TextView>(R.id.choiceBtn2),
            findViewById<TextView>(R.id.choiceBtn3),
            findViewById<TextView>(R.id.choiceBtn4))
    }

    /** 三个问题 */
    private val questionGroupArray by lazy {
        arrayOf(findViewById<View>(R.id.choiceWordQuestionLayout1),
            findViewById<View>(R.id.choiceWordQuestionLayout2),
            findViewById<View>(R.id.choiceWordQuestionLayout3))
    }

    /**
     * The blank that receives the next tapped choice; it is null once every visible blank is
     * filled, and that null is what enables submit.
     */
    private var focusedBlank: FillBlankView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_choice_word_fill)
        initView()
    }

    private fun initView() {
        // The first group hides its divider, and the groups are numbered from 1 to 3.
        questionGroupArray.forEachIndexed { i, group ->
            if (i == 0) group.findViewById<View>(R.id.questionDivider).visibility = View.INVISIBLE
            group.findViewById<TextView>(R.id.questionNumTv).text = "${i + 1}、"
        }
        viewModel.words.observe(this) { onWordsLoaded(it) }
        viewModel.statsLiveData.observe(this) { onProgressChanged(it) }
        viewModel.dialogLiveData.observe(this) { onDialogRequested(it) }
        findViewById<TextView>(R.id.choiceWordSubmitBtn).setOnClickListener { onSubmitClicked(it) }
        // 背景区域的点击在此消耗掉
        findViewById<View>(R.id.choiceWordBg2).setOnClickListener { onBgClick(it) }
    }

    private fun onWordsLoaded(pair: Pair<List<WordBean>, List<ChoiceWordQuestion>>?) {
        // A null pair is ignored and leaves the screen unchanged.
        pair ?: return
        showChoices(pair.first)
        showQuestions(pair.second)
        findViewById<TextView>(R.id.choiceWordSubmitBtn).apply {
            isEnabled = false
            text = "提交"
        }
        (findViewById<View>(R.id.choiceWordBg2).layoutParams as ConstraintLayout.LayoutParams).apply {
            topToTop = ConstraintLayout.LayoutParams.UNSET
            topToBottom = findViewById<View>(R.id.choiceWordBg1).id
            val margin = DensityUtil.dpToPx(10f)
            setMargins(leftMargin, margin, rightMargin, bottomMargin)
        }
    }

    private fun onProgressChanged(progress: Triple<Int, Int, Int>) {
        findViewById<TwoWayProgressBar>(R.id.choiceWordProgressBar)
            .setProgressValues(progress.first, progress.second, progress.third)
    }

    private fun onDialogRequested(it: DialogBuilder?) {
        it?.show(this)
    }

    private fun onSubmitClicked(it: View) {
        // The label holds the screen state: "提交" means the group is still unanswered, and any
        // other text means results are showing.
        if (findViewById<TextView>(R.id.choiceWordSubmitBtn).text == "提交") {
            questionGroupArray.forEach {
                if (it.visibility == View.VISIBLE) {
                    val view = it.findViewById<FillBlankView>(R.id.questionView)
                    val wordId = view.wordId
                    // The tag holds the WordBean chosen in onChoiceClicked, and it is compared
                    // with the wordId given by setRelation; an empty blank has a null tag, so its
                    // result is false.
                    val question = view.tag as? WordBean
                    val result = wordId == question?.wordId
                    viewModel.updateProgress(view.wordId, result)
                    // 展示中文释义
                    it.findViewById<TextView>(R.id.questionCnTv).visibility = View.VISIBLE
                    if (!result) {
                        // 展示正确答案
                        it.findViewById<TextView>(R.id.questionAnswerTv).visibility = View.VISIBLE
                        it.findViewById<TextView>(R.id.questionAnswerTv).text = "你的答案: ${view.editText.text}"
                        // editText.tag holds the correct lemma set in showQuestions, so a wrong
                        // blank shows the right word while questionAnswerTv keeps the user's
                        // input.
                        view.editText.setText(view.editText.tag?.toString())
                    }
                    view.blankStyle = FillBlankView.BlankStyle.RIGHT
                }
            }
            (findViewById<View>(R.id.choiceWordBg2).layoutParams as ConstraintLayout.LayoutParams).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                topToBottom = ConstraintLayout.LayoutParams.UNSET
                setMargins(leftMargin, 0, rightMargin, bottomMargin)
            }
            findViewById<TextView>(R.id.choiceWordSubmitBtn).text = "下一组"
        } else {
            // The 3 matches the three question groups on screen.
            viewModel.nextQuestion(3)
        }
    }

    private fun showChoices(list: List<WordBean>) {
        choiceBtnArray.forEachIndexed { i, textView ->
            val word = list[i]
            textView.text = word.lemma
            textView.tag = word
            textView.isEnabled = true
            // 点击选项按钮，选择确定答案
            textView.setOnClickListener { onChoiceClicked(textView, word) }
        }
    }

    private fun onChoiceClicked(textView: TextView, word: WordBean) {
        // Taps are ignored while no blank is focused, which is once every blank is filled.
        focusedBlank ?: return
        textView.isEnabled = false
        focusedBlank?.editText?.setText(word.lemma)
        focusedBlank?.tag = word
        // For example, filling blank 2 while blank 1 is still empty moves focus back to blank 1;
        // if no blank is empty, focus becomes null and submit is enabled.
        focusBlank(findFirstEmptyBlank())
    }

    private fun showQuestions(list: List<ChoiceWordQuestion>) {
        questionGroupArray.forEachIndexed { i, it ->
            val blankView = it.findViewById<FillBlankView>(R.id.questionView)
            // getOrNull lets a list with fewer than three questions hide the unused groups instead
            // of failing.
            val question = list.getOrNull(i)
            if (question != null) {
                blankView.blankStyle = FillBlankView.BlankStyle.NOT_FOCUS
                blankView.setRelation(question.relationShip, question.relationShip.wordId)
                blankView.editText.setOnClickListener { onBlankClicked(blankView) }
                blankView.editText.tag = question.lemma
                it.findViewById<TextView>(R.id.questionCnTv).text = question.relationShip.collocCn
                questionGroupArray[i].visibility = View.VISIBLE
                it.findViewById<TextView>(R.id.questionCnTv).visibility = View.GONE
                it.findViewById<TextView>(R.id.questionAnswerTv).visibility = View.GONE
            } else {
                questionGroupArray[i].visibility = View.GONE
            }
        }
        // Each new group starts with the first blank focused, which also keeps submit disabled.
        focusBlank(questionGroupArray[0].findViewById(R.id.questionView))
    }

    private fun onBlankClicked(view: FillBlankView) {
        // A blank is emptied and refocused whether or not it held a word.
        view.editText.text = null
        // 用单词在ChoiceButton中找到对应的选项按钮，并恢复为可用状态
        choiceBtnArray.find { it.tag == view.tag }?.isEnabled = true
        view.tag = null
        focusBlank(view)
    }

    /**
     * 获取第一个还未输入的空
     */
    private fun findFirstEmptyBlank(): FillBlankView? {
        // Hidden groups are skipped, so unused slots never take focus.
        questionGroupArray.forEach { group ->
            if (group.visibility == View.VISIBLE) {
                val et = group.findViewById<FillBlankView>(R.id.questionView).editText
                if (et.text.isEmpty()) return group.findViewById(R.id.questionView)
            }
        }
        return null
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onBgClick(view: View) {}

    private fun focusBlank(blank: FillBlankView?) {
        // Only one blank shows FOCUS at a time: the previous blank reverts to NOT_FOCUS before the
        // new one is styled.
        focusedBlank?.blankStyle = FillBlankView.BlankStyle.NOT_FOCUS
        focusedBlank = blank
        focusedBlank?.blankStyle = FillBlankView.BlankStyle.FOCUS
        findViewById<TextView>(R.id.choiceWordSubmitBtn).isEnabled = focusedBlank == null
    }
}
