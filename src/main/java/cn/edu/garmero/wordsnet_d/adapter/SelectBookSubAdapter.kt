/*
 * Binds books to grid cards that show the cover, name, progress, current marker, and a price or
 * bought badge. A long press on a card reveals its clear group through ShowClearGroupListener, and
 * the next tap on that card calls onClearStudyRecord instead of onBookClick. The introduction
 * button opens a local HTML dialog when mode is 1 and starts BookIntroduceActivity for any other
 * mode.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.Book2
import cn.edu.garmero.wordsnet_d.config.glide.GlideImageLoader
import cn.edu.garmero.wordsnet_d.view.dialog.CustomDialog
import cn.edu.garmero.wordsnet_d.ui.activity.BookIntroduceActivity
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.IntentUtil
import cn.edu.garmero.wordsnet_d.util.ToastUtil
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_book2.view.*

class SelectBookSubAdapter(
    val mode: Int,
    list: List<Book2>,
    val onBookClick: (book: Book2) -> Unit,
    val onClearStudyRecord: (book: Book2) -> Unit
) : BaseQuickAdapter<Book2, BaseViewHolder>(R.layout.item_book2, list) {

    override fun convert(helper: BaseViewHolder?, item: Book2?) {
        if (helper == null || item == null) return
        helper.itemView.apply {
            GlideImageLoader.with(mContext).load(item.bookImg)
                .placeholder(R.drawable.img_loading_book_grid)
                .error(R.drawable.img_loading_book_grid)
                .transform(RoundedCorners(DensityUtil.dp2px(mContext, 6f)))
                .into(bookImg)
            bookNameTv.text = item.name
            // Books in the database show a completion label once unlearnCount reaches 0 and
            // otherwise show remaining over total, such as 30/100. Books not in the database show
            // only the total word count.
            bookCountTv.text =
                if (item.isExistInDB()) {
                    if (item.unlearnCount == 0) "已完成"
                    else "${item.unlearnCount}/${item.wordCount}"
                } else {
                    "共${item.wordCount}词"
                }
            bookCurrentTv.visibility = if (item.isCurrent()) View.VISIBLE else View.GONE
            // The introduction button is visible only when des is non-null, which the des!! in its
            // click handler relies on.
            bookIntroduceTv.visibility = if (item.des == null) View.GONE else View.VISIBLE
            // This is reset on every bind because a recycled row could still show a group revealed
            // by an earlier long press.
            bookClearGroup.visibility = View.GONE
            // A null price counts as 0, so the price area appears only for paid books that are not
            // the current one.
            if ((item.price ?: 0.0) > 0 && !item.isCurrent()) {
                bookPriceBg.visibility = View.VISIBLE
                if (item.isBuy()) {
                    bookHasBuyTv.visibility = View.VISIBLE
                    bookPriceGroup.visibility = View.GONE
                } else {
                    bookPriceTv.text = "${item.price}"
                    bookHasBuyTv.visibility = View.GONE
                    bookPriceGroup.visibility = View.VISIBLE
                }
            } else {
                bookPriceBg.visibility = View.GONE
                bookPriceGroup.visibility = View.GONE
                bookHasBuyTv.visibility = View.GONE
            }

            setOnClickListener {
                // The clear group's visibility acts as the row's mode flag: the tap after a long
                // press hides it and clears the study records.
                if (bookClearGroup.visibility == View.VISIBLE) {
                    bookClearGroup.visibility = View.GONE
                    onClearStudyRecord(item)
                } else {
                    onBookClick(item)
                }
            }
            setOnLongClickListener(ShowClearGroupListener(this))
            bookIntroduceTv.setOnClickListener {
                if (mode == 1) {
                    mContext.showDescriptionDialog(item.des!!)
                } else {
                    val b = Bundle()
                    // The book's index and description reach the activity under these keys.
                    b.putInt("key_book_index", item.ind)
                    b.putString("des", item.des)
                    IntentUtil.startActivity(mContext, BookIntroduceActivity::class.java, b)
                    ToastUtil.show(mContext, "词组介绍")
                }

            }
        }
    }

    // Inflates the description layout, hides des_ll, shows the got-it button, and renders the text
    // as centered HTML, then shows it in a dialog that also closes on an outside touch.
    private fun Context.showDescriptionDialog(description: String) {
        val v = LayoutInflater.from(this).inflate(R.layout.dialog_book_description_tv, null)
        val content = v.findViewById<TextView>(R.id.des_tv)
        val ll = v.findViewById<LinearLayout>(R.id.des_ll)
        val getIt = v.findViewById<TextView>(R.id.got_it_tv)
        ll.visibility = View.GONE
        getIt.visibility = View.VISIBLE
        content.text = Html.fromHtml(description)
        content.gravity = Gravity.CENTER

        CustomDialog(this, v, R.style.CustomDialog, false).run {
            setCanceledOnTouchOutside(true)
            show()
            // The got-it button closes this same dialog through DismissDialogListener.
            getIt.setOnClickListener(DismissDialogListener(this))
        }

    }
}
