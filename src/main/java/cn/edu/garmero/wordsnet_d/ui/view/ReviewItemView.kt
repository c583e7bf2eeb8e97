/*
 * Shows a review-mode tile: a title with the mode's icon, followed by either an item count or a
 * refresh icon. setReviewModel has to run first, since it sets the icon and the title prefix that
 * setData builds on. setData then chooses between the count and the refresh state and records
 * whether the mode has items. That flag is read when the tile is clicked, and decides whether the
 * click reaches the caller's listener or only shows a toast.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.review.ReviewMode
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.ZmIcon

import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp
import com.mikepenz.iconics.view.IconicsImageView
import com.mikepenz.iconics.view.IconicsTextView

class ReviewItemView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private lateinit var titleTv: IconicsTextView
    private lateinit var refreshIcon: IconicsImageView
    private var titlePrefix: String = ""
    /**
     * Starts true, so clicks pass through until setData reports a mode with no items.
     */
    private var hasReviewItems = true
    
    init {
        View.inflate(getContext(), R.layout.view_review_item, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The children added by the inflate in init are looked up here; setData and setReviewModel
        // cannot be used before this runs.
        titleTv = findViewById(R.id.reviewItemTitleTv)
        refreshIcon = findViewById(R.id.reviewRefreshIcon)
    }

    fun setData(data: Pair<List<Int>, Boolean>) {
        hasReviewItems = data.second
        val reviewItemNum = data.first.size
        if (!hasReviewItems) {
            // 当前模式 没有复习单词
            refreshIcon.visibility = View.GONE
            // For example, the prefix " 全拼练习" with 3 items gives " 全拼练习(3)".
            titleTv.text = "${titlePrefix}(${reviewItemNum})"
        } else {
            // 当前模式有单词 但是需要加载 则展示加载图标
            if (reviewItemNum == 0) {
                refreshIcon.visibility = View.VISIBLE
                titleTv.text = titlePrefix
            } else {
                // 当前模式有单词 不需要加载 则展示该模式复习次数
                refreshIcon.visibility = View.GONE
                titleTv.text = "${titlePrefix}(${reviewItemNum})"
            }
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // Wraps the listener so that dispatchClick can filter clicks; the listener receives this
        // view, not the inner clicked view.
        super.setOnClickListener {
            dispatchClick(this, l, it)
        }
    }

    private fun dispatchClick(reviewItemView: ReviewItemView, listener: OnClickListener?, view: View) {
        if (reviewItemView.hasReviewItems) {
            listener?.onClick(reviewItemView)
        } else {
            ToastUtils.showToastAsync("没有单词可以复习哦~")
        }
    }

    fun setReviewModel(reviewModel: ReviewMode) {
        val iconText = when (reviewModel) {
            ReviewMode.CHOICE_WORD_TO_FILL -> {
                titlePrefix = " 选词填空"
                ZmIcon.ZM_MORE_STUDY_CHOICE_WORD_TO_FILL
            }
            ReviewMode.LISTEN_CHECK_MEAN -> {
                titlePrefix = " 听音辨意"
                ZmIcon.ZM_MORE_STUDY_LISTEN_CHECK_MEAN
            }
            ReviewMode.HUANBO -> {
                titlePrefix = " 听音复习"
                ZmIcon.ZM_MORE_STUDY_HUANBO
            }
            ReviewMode.SPELL -> {
                titlePrefix = " 全拼练习"
                ZmIcon.ZM_MORE_STUDY_SPELL
            }
            ReviewMode.TEST -> {
                titlePrefix = " 单词测试"
                ZmIcon.ZM_MORE_STUDY_TEST
            }
            ReviewMode.KAOYAN_EXPAND -> {
                titlePrefix = " 考研拓展"
                ZmIcon.ZM_MORE_STUDY_KAOYAN
            }
        }
        // The icon is 21 dp in the theme's colorPrimary and sits before the title text.
        val icon = IconicsDrawable(context, iconText).apply {
            colorInt = ColorUtils.resolveThemeColor(this@ReviewItemView.context, R.attr.colorPrimary)
            sizeDp = 21
        }
        titleTv.setIconicsDrawableStart(icon)
        // Resets the title to the bare prefix; a count appears only after the next setData.
        titleTv.text = titlePrefix
    }
}
