/*
 * Runs a spelling exam screen with two modes chosen by the view model's mode value. In spell mode
 * the learner types the word on an in-app keyboard and gets letter-by-letter colour feedback. In
 * handwriting mode the learner writes the word elsewhere, taps a cover to reveal the answer, and
 * grades themselves. The view model pushes each word with its collocation, the progress counts,
 * dialogs and the mode through LiveData. The activity reports each result back through
 * updateProgress and then nextQuestion. Per-word state in checkState and hintStage is reset by
 * bindWord, and the first verdict recorded for a word is the one reported.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity.review

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.SpellViewModel
import cn.edu.garmero.wordsnet_d.ui.view.FillBlankView
import cn.edu.garmero.wordsnet_d.ui.view.TwoWayProgressBar
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.PlayerManager
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import com.dalvelix.pyrus.lib.ime.view.ZMKeyboardView

class ExamSpellActivity : BaseVMActivity<SpellViewModel>() {
    private lateinit var inputEt: EditText
    private lateinit var progressBar: TwoWayProgressBar

    private var modeMenuItem: MenuItem? = null
    private var currentWord : WordBean? = null
    /**
     * Normalized lemma of the current word; set in bindWord.
     */
    private var answerText: String? = null
    /**
     * Normalized string returned by the fill-blank view's setRelation, accepted as a second valid
     * spelling.
     */
    private var alternateAnswer: String? = null

    private var checkState: Int = 0 // -1错, 0默认, 1对
    private var hintStage = 0 // 0=无提示, 1=显示音标, 2=显示答案

    private val ANSWER_RIGHT_COLOR = Color.parseColor("#43c494")
    private val ANSWER_WRONG_COLOR = Color.parseColor("#e85757")

    /**
     * Returns true when the normalized input occurs anywhere inside either answer, not only at its
     * start, or when the raw input is empty. A null result from normalizeWord always gives false.
     * For example, with the answer "apple", both "app" and "ppl" pass.
     */
    private fun matchesAnswer(input: String): Boolean {
        val text = viewModel.normalizeWord(input) ?: return false
        val exact = answerText?.contains(text) == true ||
                alternateAnswer?.contains(text) == true
        val partial = input.isEmpty()
        return exact || partial
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initProgressBar()
        setContentView(R.layout.activity_exam_spell)
        initView()
        // A null word clears currentWord, so the grade buttons and Enter do nothing until the next
        // word arrives.
        viewModel.wordsLiveData.observe(this) { words ->
            if (words != null) bindWord(words) else currentWord = null
        }
        viewModel.statsLiveData.observe(this) { counts ->
            progressBar.setProgressValues(counts.first, counts.second, counts.third)
        }
        viewModel.dialogLiveData.observe(this) {
            it?.show(this)
        }
        // Each mode change rebuilds the layout, which clears the typed text.
        viewModel.modeLiveData.observe(this) { mode ->
            updateModeTitle(mode)
            if (mode == ReviewMode.SPELL.value) applySpellLayout() else applyHandwritingLayout()
        }
    }

    /**
     * The field must hold focus before the custom keyboard is bound to it and told it is the
     * target.
     */
    private fun showKeyboard() {
        inputEt.requestFocus()
        findViewById<ZMKeyboardView>(R.id.spellKeyBoard).bindEditText(inputEt)
        findViewById<ZMKeyboardView>(R.id.spellKeyBoard).onTargetClicked(inputEt)
    }

    /**
     * Only the first verdict per word sticks. A wrong mark from revealing the answer stays, even
     * if the word is typed correctly afterwards.
     */
    private fun setCheckState(correct: Boolean) {
        if (checkState == 0) checkState = if (correct) 1 else -1
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val superRet = super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_exam_spell, menu)
        modeMenuItem = menu.findItem(R.id.modeSwitchItem)
        // The mode observer may have fired before the menu existed, when modeMenuItem was still
        // null, so the title is set again here from the current mode.
        updateModeTitle(viewModel.spellMode)
        return superRet
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.modeSwitchItem) viewModel.toggleSpellMode()
        return super.onOptionsItemSelected(item)
    }

    private fun updateModeTitle(mode: Int) {
        val text = if (mode == ReviewMode.SPELL.value) "拼写模式" else "手写模式"
        val span = SpannableString(text)
        val color = ColorUtils.resolveThemeColor(this, R.attr.colorPrimary)
        span.setSpan(ForegroundColorSpan(color), 0, span.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        modeMenuItem?.title = span
    }

    /**
     * Shows the tap-to-reveal cover, hides the keyboard and hint button, and disables the field.
     * The meaning text is anchored between the blank view and the right button.
     */
    private fun applyHandwritingLayout() {
        findViewById<View>(R.id.spellCover).visibility = View.VISIBLE
        findViewById<Group>(R.id.spellBtnGroup).visibility = View.GONE
        findViewById<TextView>(R.id.spellAnswerPhoneticTv).visibility = View.GONE
        findViewById<TextView>(R.id.spellAnswerLemmaTv).visibility = View.GONE
        findViewById<ZMKeyboardView>(R.id.spellKeyBoard).visibility = View.GONE
        findViewById<TextView>(R.id.spellHintBtn).visibility = View.GONE
        inputEt.isEnabled = false
        inputEt.text.clear()
        ConstraintSet().apply {
            clone(findViewById<ConstraintLayout>(R.id.spellLayout))
            connect(R.id.spellAnswerLemmaTv, ConstraintSet.TOP, R.id.spellFlowLayout, ConstraintSet.BOTTOM, 0)
            connect(R.id.spellAnswerLemmaTv, ConstraintSet.BOTTOM, R.id.spellRightBtn, ConstraintSet.TOP, 0)
            setVerticalBias(R.id.spellAnswerLemmaTv, 0.3f)
            applyTo(findViewById<ConstraintLayout>(R.id.spellLayout))
        }
    }

    /**
     * Hides the cover and the answers, shows the keyboard and hint button, and anchors the meaning
     * text above the keyboard. It resets hintStage and refocuses the field. It also clears the
     * text, which fires the watcher and so highlightInput.
     */
    private fun applySpellLayout() {
        findViewById<View>(R.id.spellCover).visibility = View.GONE
        findViewById<Group>(R.id.spellBtnGroup).visibility = View.GONE
        findViewById<TextView>(R.id.spellAnswerPhoneticTv).visibility = View.GONE
        findViewById<TextView>(R.id.spellAnswerLemmaTv).visibility = View.GONE
        findViewById<ZMKeyboardView>(R.id.spellKeyBoard).visibility = View.VISIBLE
        findViewById<TextView>(R.id.spellHintBtn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.spellHintBtn).text = "给点提示"
        inputEt.isEnabled = true
        inputEt.text.clear()
        ConstraintSet().apply {
            clone(findViewById<ConstraintLayout>(R.id.spellLayout))
            connect(R.id.spellAnswerLemmaTv, ConstraintSet.TOP, R.id.spellFlowLayout, ConstraintSet.BOTTOM, 0)
            connect(R.id.spellAnswerLemmaTv, ConstraintSet.BOTTOM, R.id.spellKeyBoard, ConstraintSet.TOP, 0)
            setVerticalBias(R.id.spellAnswerLemmaTv, 0.3f)
            applyTo(findViewById<ConstraintLayout>(R.id.spellLayout))
        }
        hintStage = 0
        showKeyboard()
    }

    /**
     * Resets checkState before the new word is shown. The layout call at the end clears the
     * previous input and the hint state.
     */
    private fun bindWord(words: Pair<WordBean, Collocation>) {
        checkState = 0
        val (word, collocation) = words
        currentWord = word
        findViewById<TextView>(R.id.spellAnswerLemmaTv).text = currentWord!!.getFormattedMeanings(this)
        findViewById<TextView>(R.id.spellAnswerPhoneticTv).text = currentWord!!.phonetic
        findViewById<TextView>(R.id.spellCollocCnTv).text = currentWord!!.senses
        // The blank view is emptied before setRelation fills it for the new collocation.
        findViewById<FillBlankView>(R.id.spellFlowLayout).removeAllViews()
        answerText = viewModel.normalizeWord(currentWord!!.lemma)
        alternateAnswer = findViewById<FillBlankView>(R.id.spellFlowLayout).setRelation(collocation, currentWord!!.wordId)
        alternateAnswer = viewModel.normalizeWord(alternateAnswer)
        if (viewModel.spellMode == ReviewMode.SPELL.value) applySpellLayout() else applyHandwritingLayout()
    }

    /**
     * Recolours the typed text after each change. A full match is shown all green. Otherwise the
     * longest matching prefix is green, and only the first character after it is kept, in red. For
     * example, with the answer "apple", typing "apxz" tries "apxz", "apx" and then "ap". "ap"
     * matches, so "apx" is shown with "x" red and "z" is dropped.
     */
    private fun highlightInput() {
        val input = inputEt.text.toString()
        if (input.isEmpty()) return
        var span: SpannableString? = null

        if (matchesAnswer(input)) {
            span = SpannableString(input)
            span.setSpan(ForegroundColorSpan(ANSWER_RIGHT_COLOR), 0, input.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            // 找出能匹配的最长前缀，保留其后第一个字符并标红
            for (cut in 0..input.length) {
                if (matchesAnswer(input.substring(0, input.length - cut))) {
                    val partial = input.substring(0, input.length - cut + 1)
                    span = SpannableString(partial)
                    span.setSpan(ForegroundColorSpan(ANSWER_RIGHT_COLOR), 0, partial.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    span.setSpan(ForegroundColorSpan(ANSWER_WRONG_COLOR), partial.length - 1, partial.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    break
                }
            }
        }

        // The watcher is detached while the text is replaced; otherwise setText would fire
        // onTextChanged and call this method again.
        inputEt.removeTextChangedListener(textWatcher)
        inputEt.setText(span)
        inputEt.setSelection(inputEt.text.length)
        inputEt.addTextChangedListener(textWatcher)

        // Any typing hides a shown hint and restarts the hint cycle.
        if (hintStage != 0) {
            hintStage = 0
            findViewById<TextView>(R.id.spellAnswerLemmaTv).visibility = View.GONE
            findViewById<TextView>(R.id.spellAnswerPhoneticTv).visibility = View.GONE
            findViewById<TextView>(R.id.spellHintBtn).text = "给点提示"
        }
    }

    /**
     * True only when the first verdict for this word was correct, so any earlier reveal makes it
     * false.
     */
    private fun isRevealed(): Boolean = checkState == 1

    private fun initView() {
        findViewById<ZMKeyboardView>(R.id.spellKeyBoard).attachActivity(this)
        findViewById<FillBlankView>(R.id.spellFlowLayout).blankStyle = FillBlankView.BlankStyle.NORMAL
        inputEt = findViewById<FillBlankView>(R.id.spellFlowLayout).editText
        inputEt.imeOptions = EditorInfo.IME_ACTION_DONE

        // Handwriting mode: tapping the cover reveals the answer and the self-grade buttons and
        // plays the word.
        findViewById<View>(R.id.spellCover).setOnClickListener {
            findViewById<View>(R.id.spellCover).visibility = View.GONE
            findViewById<Group>(R.id.spellBtnGroup).visibility = View.VISIBLE
            findViewById<TextView>(R.id.spellAnswerPhoneticTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.spellAnswerLemmaTv).visibility = View.VISIBLE
            currentWord?.let { PlayerManager.getInstance().playWord(it) }
        }

        // Cycles through the three hint stages. Stage 1 shows the phonetic and keeps the meaning
        // INVISIBLE so the layout does not shift. Stage 2 shows the meaning and marks the word
        // wrong. A third tap hides both again. The word is played on entering stages 1 and 2.
        findViewById<TextView>(R.id.spellHintBtn).setOnClickListener {
            when (hintStage) {
                0 -> {
                    hintStage = 1
                    findViewById<TextView>(R.id.spellHintBtn).text = "查看答案"
                    findViewById<TextView>(R.id.spellAnswerLemmaTv).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.spellAnswerPhoneticTv).visibility = View.VISIBLE
                }
                1 -> {
                    hintStage = 2
                    findViewById<TextView>(R.id.spellHintBtn).text = "重新拼写"
                    setCheckState(false)
                    findViewById<TextView>(R.id.spellAnswerLemmaTv).visibility = View.VISIBLE
                }
                2 -> {
                    hintStage = 0
                    findViewById<TextView>(R.id.spellHintBtn).text = "给点提示"
                    findViewById<TextView>(R.id.spellAnswerLemmaTv).visibility = View.GONE
                    findViewById<TextView>(R.id.spellAnswerPhoneticTv).visibility = View.GONE
                }
            }
            if (hintStage > 0) currentWord?.let { PlayerManager.getInstance().playWord(it) }
        }

        // Self-grade buttons record the learner's own verdict and move on. They do nothing when
        // there is no current word.
        findViewById<View>(R.id.spellRightBtnBg).setOnClickListener {
            currentWord?.let {
                viewModel.updateProgress(it.wordId, true)
                viewModel.nextQuestion()
            }
        }

        findViewById<View>(R.id.spellWrongBtnBg).setOnClickListener {
            currentWord?.let {
                viewModel.updateProgress(it.wordId, false)
                viewModel.nextQuestion()
            }
        }

        findViewById<TextView>(R.id.examRunCoverTv).text = "先在纸上默写单词，再点我验证拼写"
        inputEt.addTextChangedListener(textWatcher)
        // Enter is consumed on every key action, but only the key-down event checks the answer.
        // Unlike matchesAnswer, this needs an exact match with either normalized answer. On
        // success, the reported result is isRevealed(), so a word whose answer was shown is still
        // recorded as wrong.
        inputEt.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action != KeyEvent.ACTION_DOWN) true
            else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                val submitted = viewModel.normalizeWord(inputEt.text.toString())
                if ((answerText != null && answerText == submitted) ||
                    (alternateAnswer != null && alternateAnswer == submitted)) {
                    setCheckState(true)
                    currentWord?.let {
                        PlayerManager.getInstance().playWord(it)
                        viewModel.updateProgress(it.wordId, isRevealed())
                        viewModel.nextQuestion()
                    }
                } else {
                    ToastUtils.showToastAsync("单词未拼写完成，请检查")
                }
                true
            } else false
        }
    }

    private fun initProgressBar() {
        progressBar = TwoWayProgressBar(this)
        // The bar takes the toolbar's room left between the back icon, the title and the menu.
        progressBar.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        getToolbar().addView(progressBar)
    }

    /**
     * Created lazily on first use in initView. highlightInput removes and re-adds this same
     * instance, so it must stay a single object.
     */
    private val textWatcher: TextWatcher by lazy { ExamSpellWatcher(this) }

    /**
     * Forwards every text change to highlightInput. The other two callbacks are intentionally
     * empty.
     */
    private class ExamSpellWatcher(private val activity: ExamSpellActivity) : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            activity.highlightInput()
        }
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    }
}
