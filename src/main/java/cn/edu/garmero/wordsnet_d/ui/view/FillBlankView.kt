/*
 * Renders a collocation as a wrapping row of word labels with one editable blank, and switches
 * that blank between input and answer looks. setRelation splits the English collocation into
 * words, finds the blank position for the given word id in a "id,position;…" mapping, and adds the
 * words before the blank as labels. It then adds the shared EditText and the words after it, and
 * returns the word that was removed. Setting blankStyle later restyles that same EditText. Text
 * size, colour and boldness for the labels are read once from XML attributes during construction.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil

import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout

/**
 * description: 完形填空视图
 */
class FillBlankView(context: Context, attrs: AttributeSet): FlexboxLayout(
    context,
    attrs
) {

    /**
     * Created once in readAttributes and reused by every setRelation call; removeAllViews detaches
     * it before it is added again.
     */
    lateinit var editText: EditText
        private set

    private var textSize = 17f
    private var textColor = Color.BLACK
    private var isBold = true

    /**
     * Set by setRelation to its index argument, even when no blank is found.
     */
    var wordId = -1 // 这道题目对应的待默写单词id
        private set
    /**
     * The setter touches editText, which readAttributes has already created during init, so
     * assigning a style after construction is valid.
     */
    var blankStyle = BlankStyle.NORMAL
        set(value) {
            field = value
            when (value) {
                BlankStyle.NOT_FOCUS -> {
                    editText.apply {
                        // The non-focused look keeps the input enabled but not focusable, with a
                        // white rounded background and at least 60 dp width.
                        setTextColor(ColorUtils.resolveThemeColor(context, 2130968825))
                        setFocusable(false)
                        setEnabled(true)
                        setBackgroundResource(R.drawable.bg_round_white)
                        minWidth = DensityUtil.dp2px(60f)
                        setPadding(DensityUtil.dp2px(10f), paddingTop, DensityUtil.dp2px(10f), paddingBottom)
                    }

                }
                BlankStyle.FOCUS -> {
                    editText.apply {
                        setFocusable(false)
                        setEnabled(false)
                        setBackgroundResource(R.drawable.bg_fill_blank_focus)
                        // The focused look clears any typed text and disables input.
                        setText("")
                        minWidth = DensityUtil.dp2px(60f)
                        setPadding(DensityUtil.dp2px(10f), paddingTop, DensityUtil.dp2px(10f), paddingBottom)
                    }
                }
                BlankStyle.NORMAL -> {
                    editText.apply {
                        setTextColor(ColorUtils.resolveThemeColor(context, 2130968825))
                        setBackgroundResource(R.drawable.bg_round_white)
                        minWidth = DensityUtil.dp2px(60f)
                        setPadding(DensityUtil.dp2px(10f), paddingTop, DensityUtil.dp2px(10f), paddingBottom)
                    }
                }
                BlankStyle.RIGHT -> {
                    // The answer look removes background, side padding, minimum width and margins,
                    // and appends a space, so the word reads inline like the surrounding labels
                    // that end in a space.
                    editText.apply {
                        setTextColor(ColorUtils.resolveThemeColor(context, R.attr.colorPrimary))
                        setEnabled(false)
                        setFocusable(false)
                        background = null
                        gravity = Gravity.CENTER
                        setPadding(0, paddingTop, 0, paddingBottom)
                        minWidth = 0
                        text.append(" ")
                        (layoutParams as FlexboxLayout.LayoutParams).setMargins(0, 0, 0, 0)
                    }
                }
                BlankStyle.WRONG -> {
                    editText.apply {
                        setTextColor(ColorUtils.resolveThemeColor(context, R.attr.colorError))
                        setEnabled(false)
                        setFocusable(false)
                        background = null
                        gravity = Gravity.CENTER
                        setPadding(0, paddingTop, 0, paddingBottom)
                        minWidth = 0
                        text.append(" ")
                        (layoutParams as FlexboxLayout.LayoutParams).setMargins(0, 0, 0, 0)
                    }
                }
            }
        }

    init {
        readAttributes(context, attrs)
    }

    private fun createTextView(content: String): TextView {
        val view = TextView(context)
        // textSize holds pixels, because getDimension converts the XML dimension to px; the 17f
        // fallback is therefore 17 px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        if (isBold) {
            view.setTypeface(null, Typeface.BOLD)
        }
        view.gravity = Gravity.CENTER_VERTICAL
        view.setTextColor(textColor)
        // The 30 dp label height matches the height styleEditText gives the blank, so all items in
        // a line share one height.
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            DensityUtil.dp2px(30f)
        )
        view.text = content
        return view
    }

    /**
     *  读取xml布局中的自定义属性
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        // Load attributes
        val a = context.obtainStyledAttributes(attrs, R.styleable.FillBlankView, 0, 0)

        textSize = a.getDimension(R.styleable.FillBlankView_fbv_textSize, 17f)
        textColor = a.getColor(R.styleable.FillBlankView_fbv_textColor, Color.BLACK)
        isBold = a.getBoolean(R.styleable.FillBlankView_fbv_isBold, true)

        a.recycle()

        // Wrapping lets long collocations flow onto several lines.
        flexWrap = FlexWrap.WRAP

        // Inflated with this layout as parent but not attached, so it gets
        // FlexboxLayout.LayoutParams, which styleEditText and the RIGHT and WRONG styles cast to.
        editText = LayoutInflater.from(context).inflate(
            R.layout.adapter_fill_blank_edittext,
            this,
            false
        ) as EditText
    }

    /**
     * 设置输入缝的样式，校正大小，重新设置边框和间隔
     */
    private fun styleEditText() {
        val lp = editText.layoutParams as FlexboxLayout.LayoutParams
        // Start margin 2 dp and end margin 5 dp; top and bottom margins are written back
        // unchanged, and the height becomes 30 dp.
        val editMargin= DensityUtil.dp2px(2f)
        val paddingSize = DensityUtil.dp2px(5f)
        val topMargin = lp.topMargin
        val bottomMargin = lp.bottomMargin
        lp.marginStart = editMargin
        lp.topMargin = topMargin
        lp.marginEnd = paddingSize
        lp.bottomMargin = bottomMargin
        lp.height = DensityUtil.dp2px(30f)
        editText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }


    /**
     * Scans "id,position" pairs separated by semicolons; for "12,0;34,2" and index 34 it returns
     * 2, and for index 99 it returns -1.
     */
    private fun findBlankValue(blankMapping: String?, index: Int): Int {
        if (blankMapping.isNullOrEmpty()) {
            return -1
        }

        val mappings = blankMapping.split(";")
        for (mapping in mappings) {
            val s = mapping.trim().split(",")
            // A non-numeric part or a pair without a comma ends the search at once with -1, even
            // if a later pair would match.
            try {
                if (s[0].trim().toInt() == index) {
                    return s[1].trim().toInt()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return -1
            }
        }
        return -1
    }

    /**
     * Adds a space after commas, question marks, slashes, semicolons and exclamation marks, so
     * "yes,no" becomes "yes, no" and then splits into ["yes,", "no"].
     */
    private fun splitWords(str: String): List<String> {
        var result = str.replace(",", ", ")
        result = result.replace("\\?".toRegex(), "\\? ")
        result = result.replace("/", "/ ")

        result = result.replace(";", "; ")
        result = result.replace("!", "! ")

        // Repeatedly collapses double spaces, so words end up separated by single spaces.
        while (result.contains("  ")) {
            result = result.replace("  ", " ")
        }
        // The character class splits on any single whitespace character or a plus sign.
        return result.split("[\\s+]".toRegex())
    }

    /**
     * 将搭配关系解析成完形填空格式，并设置到控件中
     * @param relationShip 搭配关系
     * @param index 待填空单词的id，用于查找其在搭配中的填空位置
     */
    fun setRelation(relationShip: Collocation, index: Int): String? {
        wordId = index
        removeAllViews()
        editText.setText("")
        val collocBody = relationShip.collocEng
        val words = splitWords(collocBody)
        val blankIndex = findBlankValue(relationShip.wordStr, index)

        // Returns null with every child removed, so the view stays empty when the word has no
        // blank.
        if (blankIndex == -1) {
            return null
        }

        val preContent = StringBuilder()
        val postContent = StringBuilder()
        var blankAnswer = ""

        // For "make a decision" and blank position 2, pre becomes "make a ", the answer "decision"
        // and post stays empty; a position beyond the last word puts every word before the blank
        // and leaves the answer "".
        words.forEachIndexed { i, s ->
            when {
                i < blankIndex -> {
                    preContent.append(s).append(" ")
                }
                i > blankIndex -> {
                    postContent.append(s).append(" ")
                }
                else -> blankAnswer = s
            }
        }

        if (preContent.isNotEmpty()) {
            // Each collected word becomes its own label with a trailing space, so the flexbox can
            // wrap between words.
            for (t in preContent.split("\\s+".toRegex())) {
                val text = t.trim()
                if (text.isNotEmpty()) {
                    addView(createTextView("$text "))
                }
            }
        }
        addView(editText)
        // Must run after addView, since it edits the layout params the blank received from this
        // layout.
        styleEditText()
        if (postContent.isNotEmpty()) {
            for (t in postContent.split("\\s+".toRegex())) {
                val text = t.trim()
                if (text.isNotEmpty()) {
                    addView(createTextView("$text "))
                }
            }
        }
        return blankAnswer
    }


    enum class BlankStyle {
        NORMAL,  // 输入状态
        FOCUS, // 一聚焦状态
        NOT_FOCUS, // 未聚焦状态
        RIGHT, // 输入正确，展示答案状态
        WRONG, // 输入错误，展示答案状态
    }
}
