/*
 * Builds in code a quiz page where the user picks, from up to four pictures, the mnemonic picture
 * of the shown word. render fills the page from a WordQuizState, putting the word's own picture id
 * at a random place among the tag ids and loading each shown id into a picture view. Clicks only
 * change the page. The result is submitted when the user taps next: WRONG if any wrong picture was
 * tapped first, RIGHT otherwise.
 */
package cn.edu.garmero.wordsnet_d.exam.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState
import cn.edu.garmero.wordsnet_d.examrun.AnswerResult
import cn.edu.garmero.wordsnet_d.util.ClickUtils.setDebouncedClick
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.mnemonic.ImageLoader

/**
 * mode 9 看词选图: the word is shown with its own mnemonic picture among the distractor pictures
 * WordQuizState.loadMnemonic put into mnemonic.tags; the user picks the picture of the word.
 */
class Mode9Fragment : BaseVmFragment() {

    private lateinit var headTv: TextView
    private lateinit var answerStateTv: TextView
    private lateinit var nextBtn: TextView
    private val pictures = mutableListOf<ImageView>()

    /** Picture id of each shown option, in the order of [pictures]. */
    private var optionIds: List<String> = emptyList()
    /**
     * Id of the word's own picture, null when the state has no mnemonic; then no option can match.
     */
    private var rightId: String? = null
    // Set by any wrong pick, so "next" then submits WRONG.
    private var wrongPicked = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val padding = DensityUtil.dp2px(16f)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        headTv = TextView(context).apply {
            textSize = 24f
            gravity = Gravity.CENTER
        }
        root.addView(headTv)
        root.addView(TextView(context).apply {
            text = "选择与单词对应的助记图片"
            gravity = Gravity.CENTER
        })
        // Two rows of two pictures.
        val size = DensityUtil.dp2px(140f)
        for (row in 0 until 2) {
            val rowLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
            }
            for (col in 0 until 2) {
                val picture = ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setPadding(padding / 2, padding / 2, padding / 2, padding / 2)
                }
                // The index is taken before the view is added, so views 0 to 3 match optionIds
                // positions in the same order.
                val index = pictures.size
                picture.setOnClickListener { onPictureClick(index) }
                pictures.add(picture)
                rowLayout.addView(picture, LinearLayout.LayoutParams(size, size))
            }
            root.addView(rowLayout)
        }
        answerStateTv = TextView(context).apply { gravity = Gravity.CENTER }
        root.addView(answerStateTv)
        nextBtn = TextView(context).apply {
            text = "下一个"
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
        }
        // Next becomes visible only after the right picture is picked, so a result is submitted
        // only after a right pick.
        nextBtn.setDebouncedClick {
            submitResult(if (wrongPicked) AnswerResult.WRONG else AnswerResult.RIGHT)
        }
        root.addView(nextBtn)
        return root
    }

    override fun render(state: WordQuizState) {
        headTv.text = state.word.lemma
        // Each render resets the page, so a new word starts with no wrong pick and the next button
        // hidden.
        answerStateTv.text = ""
        nextBtn.visibility = View.GONE
        wrongPicked = false
        val mnemonic = state.mnemonic
        rightId = mnemonic?.id?.toString()
        // The word's own picture goes to a random place among the distractors.
        val ids = (mnemonic?.tags ?: emptyList()).toMutableList()
        // The position runs from 0 to ids.size inclusive: with 3 tags, Math.random()*4 truncates
        // to 0..3, so the right id can land first, last or between.
        rightId?.let { ids.add((Math.random() * (ids.size + 1)).toInt(), it) }
        // At most four ids are kept; views past the last option are hidden below.
        optionIds = ids.take(pictures.size)
        pictures.forEachIndexed { i, picture ->
            picture.alpha = 1f
            picture.isEnabled = true
            if (i < optionIds.size) {
                picture.visibility = View.VISIBLE
                ImageLoader.loadMnemonicImage(optionIds[i], 0, picture, null)
            } else {
                picture.visibility = View.GONE
            }
        }
    }

    private fun onPictureClick(index: Int) {
        // Clicks on hidden views past the options are ignored.
        if (index >= optionIds.size) return
        // A right pick disables every picture, so no later tap can change wrongPicked.
        if (optionIds[index] == rightId) {
            answerStateTv.text = "回答正确"
            // Only the right picture stays bright once it is found.
            pictures.forEachIndexed { i, picture ->
                picture.isEnabled = false
                if (i != index) picture.alpha = 0.3f
            }
            nextBtn.visibility = View.VISIBLE
        } else {
            // Only the wrong picture is dimmed and disabled; the rest stay pickable, so the user
            // retries until the right one is found.
            wrongPicked = true
            answerStateTv.text = "回答错误，再选一次"
            pictures[index].alpha = 0.3f
            pictures[index].isEnabled = false
        }
    }
}
