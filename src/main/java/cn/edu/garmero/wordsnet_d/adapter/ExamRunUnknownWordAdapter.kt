/*
 * Lists the unknown words of an exam run; each row shows lemma, Chinese meaning and pronunciation,
 * plus a collapsible section with mnemonic details. At most one row is expanded at a time, tracked
 * by expandedPosition. Full binds in convert apply that state, and payload binds handle two
 * partial updates: code 1 collapses a formerly expanded row, and code 2 resets the mnemonic bottom
 * layout. Mnemonic binding fills hint, tag, condition, sentences and image, then either shows the
 * renewal prompt or restores normal padding, depending on showDownloadPrompt.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.LifecycleOwner
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.account.FindPageRepository
import cn.edu.garmero.wordsnet_d.bean.word.MnemonicType
import cn.edu.garmero.wordsnet_d.bean.word.UnknownWord
import cn.edu.garmero.wordsnet_d.bean.word.WordDetail
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer
import cn.edu.garmero.wordsnet_d.util.ClickedWordPopup
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.HighlightUtil
import cn.edu.garmero.wordsnet_d.util.ZmIcon
import cn.edu.garmero.wordsnet_d.util.mnemonic.ImageLoadCallback
import cn.edu.garmero.wordsnet_d.util.mnemonic.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp

/**
 * toVipCommodityDetail runs when the renewal prompt text is tapped; viewLifecycleOwner is handed
 * to VocPlayer for each row.
 */
class ExamRunUnknownWordAdapter(
    private val activity: Activity,
    val viewLifecycleOwner: LifecycleOwner,
    list: MutableList<UnknownWord>,
    showDownloadPrompt: Boolean,
    val toVipCommodityDetail: () -> Unit,
) : BaseQuickAdapter<UnknownWord, BaseViewHolder>(R.layout.item_exam_run_unknown_word, list) {

    /**
     * Both eye icons are built once in init, tinted with the theme's colorPrimary at 18dp, and
     * shared by every row.
     */
    private var collapseIcon: IconicsDrawable
    private var expandIcon: IconicsDrawable
    /**
     * When true, each bound mnemonic section shows the renewal prompt instead of the normal bottom
     * padding.
     */
    private var showDownloadPrompt = showDownloadPrompt
    /**
     * Adapter position of the single expanded row, or -1 when none is expanded.
     */
    private var expandedPosition = -1

    init {
        val iconColor = ColorUtils.resolveThemeColor(activity, R.attr.colorPrimary)

        collapseIcon = IconicsDrawable(activity, ZmIcon.ZM_EYE_CLOSE).apply {
            colorInt = iconColor
            sizeDp = 18
        }

        expandIcon = IconicsDrawable(activity, ZmIcon.ZM_EYE_OPEN).apply {
            colorInt = iconColor
            sizeDp = 18
        }
    }

    /**
     * Does nothing when the value is unchanged; otherwise rebinds all rows with payload 2, which
     * takes the partial path in the payload convert.
     */
    fun setShowDownloadPrompt(show: Boolean) {
        if (showDownloadPrompt != show) {
            showDownloadPrompt = show
            notifyItemRangeChanged(0, itemCount, 2)
        }
    }

    /**
     * collapse and expand only swap the icon and toggle the expand layout; callers keep
     * expandedPosition in step themselves.
     */
    private fun collapse(view: View) {
        view.findViewById<IconicsImageView>(R.id.unknownWordExpandIcon).setIcon(collapseIcon)
        view.findViewById<LinearLayout>(R.id.unknownWordExpandLayout).visibility = View.GONE
    }

    private fun expand(view: View) {
        view.findViewById<IconicsImageView>(R.id.unknownWordExpandIcon).setIcon(expandIcon)
        view.findViewById<LinearLayout>(R.id.unknownWordExpandLayout).visibility = View.VISIBLE
    }

    /**
     * Used when a word has no mnemonicBean, so a recycled row keeps no other word's mnemonic
     * views.
     */
    private fun hideMnemonicViews(view: View) {
        view.findViewById<TextView>(R.id.unknownWordHintTv2).visibility = View.GONE
        view.findViewById<View>(R.id.unknownDivider).visibility = View.GONE
        view.findViewById<View>(R.id.unknownMnemonicContainer).visibility = View.GONE
    }

    /**
     * Undoes showDownloadView: hides the download layout if it exists and puts back a 20dp bottom
     * padding, which showDownloadView sets to 0.
     */
    private fun resetMnemonicLayout(view: View) {
        val vipHostLayout =view.findViewById<View>(R.id.mnemonicDownloadLayout)
        vipHostLayout?.visibility = View.GONE
        val mnemonicRootLayout =view.findViewById<View>(R.id.mnemonicRootLayout)
        mnemonicRootLayout?.let {
            // 下面给根布局设置基准padding 20dp
            val padding = DensityUtil.dpToPx(20f)
            it.setPadding(it.paddingLeft,it.paddingTop,it.paddingRight,padding)
        }

    }

    /**
     * The three views are made visible first because hideMnemonicViews may have hidden them on an
     * earlier bind of this recycled view.
     */
    private fun bindMnemonic(view: View, detail: WordDetail) {
        view.findViewById<TextView>(R.id.unknownWordHintTv2).visibility = View.VISIBLE
        view.findViewById<View>(R.id.unknownDivider).visibility = View.VISIBLE
        view.findViewById<View>(R.id.unknownMnemonicContainer).visibility = View.VISIBLE

        view.findViewById<TextView>(R.id.unknownWordHintTv2).text = MnemonicType.hintText(detail.mnemonicType)

        if (!MnemonicType.isTagHidden(detail.mnemonicType)) {
            view.findViewById<TextView>(R.id.mnemonicTag).text = MnemonicType.tagText(detail.mnemonicType)
            view.findViewById<TextView>(R.id.mnemonicTag).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.mnemonicTag).visibility = View.GONE
        }

        if (!detail.condition.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.mnemonicConditionTv).visibility = View.VISIBLE

            // Without word-root info the condition is plain text with a word popup; with it, the
            // root's fullSense is appended after a space, and the 14dp size span covers only that
            // sense.
            if (detail.wordRoot?.wordRootInfo == null) {
                view.findViewById<TextView>(R.id.mnemonicConditionTv).text = detail.condition
                ClickedWordPopup.showWordPopup(context, view.findViewById<TextView>(R.id.mnemonicConditionTv))
            } else {
                val ssb = SpannableStringBuilder()
                ssb.append(detail.condition)
                ssb.append(" ")
                val conditionTranslation = detail.wordRoot?.wordRootInfo?.fullSense
                val translations = SpannableString(conditionTranslation)
                val orangeSize = DensityUtil.dpToPx(context, 14f)
                translations.setSpan(
                    AbsoluteSizeSpan(orangeSize),
                    0,
                    translations.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                ssb.append(translations)
                view.findViewById<TextView>(R.id.mnemonicConditionTv).text = ssb
            }
        } else {
            view.findViewById<TextView>(R.id.mnemonicConditionTv).visibility = View.GONE
        }

        // At most two sentences are shown, underlined; further lines are ignored, and both groups
        // are hidden when context is null or empty.
        if (!detail.context.isNullOrEmpty()) {
            val lines = detail.getContextList()
            if (lines.isNotEmpty()) {
                HighlightUtil.setHighlightText(lines[0], view.findViewById<TextView>(R.id.mnemonicSentenceTv1), underline = true)
                view.findViewById<Group>(R.id.mnemonicSentenceGroup1).visibility = View.VISIBLE
            }
            if (lines.size > 1) {
                HighlightUtil.setHighlightText(lines[1], view.findViewById<TextView>(R.id.mnemonicSentenceTv2), underline = true)
                view.findViewById<Group>(R.id.mnemonicSentenceGroup2).visibility = View.VISIBLE
            } else {
                view.findViewById<Group>(R.id.mnemonicSentenceGroup2).visibility = View.GONE
            }
        } else {
            view.findViewById<Group>(R.id.mnemonicSentenceGroup1).visibility = View.GONE
            view.findViewById<Group>(R.id.mnemonicSentenceGroup2).visibility = View.GONE
        }

        // Width is fixed at 260dp before loading; the callback then shows the image on success or
        // hides it on failure.
        var lp = view.findViewById<ImageView>(R.id.mnemonicPic).layoutParams
        lp.width = DensityUtil.dpToPx(260f)
        view.findViewById<ImageView>(R.id.mnemonicPic).layoutParams = lp

        ImageLoader.loadMnemonicImage(
            detail.id.toString(), detail.userType, view.findViewById<ImageView>(R.id.mnemonicPic),
            object : ImageLoadCallback {
                override fun onSuccess() {
                    view.findViewById<ImageView>(R.id.mnemonicPic).visibility = View.VISIBLE
                }

                override fun onFailed() {
                    view.findViewById<ImageView>(R.id.mnemonicPic).visibility = View.GONE
                }
            }
        )

        if (showDownloadPrompt) {
            showDownloadView(view)
        } else {
            resetMnemonicLayout(view)
        }
    }

    /**
     * Inflates the prompt only while the lookup still finds a ViewStub, so later binds reuse the
     * inflated views.
     */
    private fun showDownloadView(view: View) {
        // 提示布局尚未加载时从ViewStub中加载
        val vipHostLayout = view.findViewById<View>(R.id.mnemonicDownloadStub)
        if (vipHostLayout is ViewStub) {
            view.findViewById<View>(R.id.mnemonicDownloadStub)?.let {
                (it as ViewStub).inflate()
            }
        }

        view.findViewById<View>(R.id.mnemonicRootLayout)?.let {
            // 去掉根布局的底部padding
            it.setPadding(it.paddingLeft,it.paddingTop,it.paddingRight,0)
        }


        view.findViewById<TextView>(R.id.mnemonicDownloadTv).setPadding(
            DensityUtil.dpToPx(15f).toInt(),
            view.findViewById<TextView>(R.id.mnemonicDownloadTv).paddingTop,
            view.findViewById<TextView>(R.id.mnemonicDownloadTv).paddingRight,
            view.findViewById<TextView>(R.id.mnemonicDownloadTv).paddingBottom)
        view.findViewById<TextView>(R.id.mnemonicDownloadTv).setOnClickListener {
            toVipCommodityDetail.invoke()
        }
        // With close icon and button hidden, the text is the only tap target.
        view.findViewById<IconicsImageView>(R.id.mnemonicDownloadClose).visibility = View.GONE
        view.findViewById<TextView>(R.id.mnemonicDownloadBtn).visibility = View.GONE
        setDownloadPromptText(view.findViewById(R.id.mnemonicDownloadTv))
    }

    /**
     * Uses mnemonic_ad from FindPageRepository.findPage when present, else the built-in text, and
     * colors the first 续费 in colorPrimary: if it starts at index 5, the span covers 5 to 7, end
     * exclusive. Without it the text is set uncolored.
     */
    private fun setDownloadPromptText(view: TextView) {
        val findPageDetail = FindPageRepository.findPage
        val text = findPageDetail?.mnemonic_ad ?: "你在学习流程中的助记已经到期了哦，点我续费"

        val targetStr = "续费"
        val startIndex = text.indexOf(targetStr)
        if (startIndex >= 0) {
            val spannable = SpannableString(text)

            val color = ForegroundColorSpan(
                ColorUtils.resolveThemeColor(context, R.attr.colorPrimary)
            )
            spannable.setSpan(
                color,
                startIndex,
                startIndex + targetStr.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            view.text = spannable
        } else {
            view.text = text
        }
    }

    override fun convert(holder: BaseViewHolder, item: UnknownWord) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.unknownWordLemmaTv).text = item.word.lemma
        itemView.findViewById<TextView>(R.id.unknownWordCnTv).text = item.word.cnMeaning
        itemView.findViewById<VocPlayer>(R.id.unknownWordVocPlayer).playWord(
            viewLifecycleOwner, item.word, false, false,
            holder.itemView.findViewById<TextView>(R.id.unknownWordLemmaTv), null
        )

        // Every full bind sets the expanded state from expandedPosition, since a recycled view may
        // still show another row's expanded state.
        if (expandedPosition == holder.bindingAdapterPosition) expand(itemView) else collapse(itemView)
        item.mnemonicBean?.let { bindMnemonic(holder.itemView, it) } ?:hideMnemonicViews(holder.itemView)

        // bindingAdapterPosition is read at click time, so the check follows rows that moved after
        // binding.
        itemView.findViewById<IconicsImageView>(R.id.unknownWordExpandIcon).setOnClickListener {
            if (expandedPosition == holder.bindingAdapterPosition) {
                expandedPosition = -1
                collapse(itemView)
            } else {
                // collapse previous expanded item
                if (expandedPosition >= 0) {
                    // With row 3 expanded and row 5 tapped, row 3 is notified, expandedPosition
                    // becomes 5 before that rebind runs, and the payload check 3 != 5 collapses
                    // row 3.
                    notifyItemChanged(expandedPosition, 1)
                }
                expandedPosition = holder.bindingAdapterPosition
                expand(itemView)
                recyclerView.smoothScrollToPosition(expandedPosition)
            }
        }
    }

    /**
     * Only the first payload is read, as an integer; values other than 1 or 2 leave the row
     * unchanged.
     */
    override fun convert(holder: BaseViewHolder, item: UnknownWord, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        val code = payloads[0].toString().toIntOrNull()
        // The position check keeps a row open if it became the expanded one again before this
        // partial bind ran.
        if(code == 1 && expandedPosition != holder.bindingAdapterPosition){
            holder.itemView.findViewById<IconicsImageView>(R.id.unknownWordExpandIcon).setIcon(collapseIcon)
            holder.itemView.findViewById<LinearLayout>(R.id.unknownWordExpandLayout).visibility = View.GONE
        }else if(code == 2){
            // Code 2 only hides the download layout and restores padding; it does not rebuild the
            // prompt.
            resetMnemonicLayout(holder.itemView)
        }
    }
}
