/*
 * Renders a mixed list where each row is either a single book card or a category card, choosing
 * the layout from each wrapper's own itemType through the nested delegate. convert decides which
 * binder runs; both binders load a cover with rounded corners and wire the click callbacks passed
 * to the constructor. On a book card, the price badges depend on displayMode and on the mutable
 * userBookAuthority, whose setter redraws all rows so the badges follow a changed authority.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.Book
import cn.edu.garmero.wordsnet_d.bean.BookClassify
import cn.edu.garmero.wordsnet_d.bean.BookWrapper
import cn.edu.garmero.wordsnet_d.bean.json.UserBookAuthority
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers
import cn.edu.garmero.wordsnet_d.util.DensityUtil

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mikepenz.iconics.view.IconicsImageView

class SelectBookAdapter(private val displayMode: Int,
                         list: List<BookWrapper>, userBookAuthority: UserBookAuthority,
                         val onBookClick: (Book) -> Unit, val onClassifyClick: ((BookClassify) -> Unit)?,
                         val onBookIntroduceClick: (Book) -> Unit) : BaseDelegateMultiAdapter<BookWrapper, BaseViewHolder>(list.toMutableList()) {

    /**
     * Assigning a new authority calls notifyDataSetChanged, so every bound book card re-runs
     * bindBook and recomputes its trial and price badges.
     */
    var userBookAuthority: UserBookAuthority = userBookAuthority
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        setMultiTypeDelegate(ItemTypeDelegate())
        // These ids must match the values BookWrapper.itemType returns, since ItemTypeDelegate
        // passes that value straight through as the view type.
        getMultiTypeDelegate()?.addItemType(0, R.layout.item_select_book_type0)
        getMultiTypeDelegate()?.addItemType(1, R.layout.item_select_book_type1)
    }

    private fun bindClassify(view: View, classify: BookClassify) {
        // A null picture is passed to Glide as an empty string; the corner radius is 6dp converted
        // to pixels.
        GlideRequestManagers.withContext(context)
            .load(classify.itemPic ?: "")
            .error(R.drawable.ic_book_cover_placeholder)
            .placeholder(R.drawable.ic_book_cover_placeholder)
            .transform(RoundedCorners(DensityUtil.dp2px(6.0f)))
            .into(view.findViewById<ImageView>(R.id.classifyImg))

        view.findViewById<TextView>(R.id.classifyName).text = classify.name
        // Shows how many books the category holds, e.g. an itemList of 12 books gives "12本".
        view.findViewById<TextView>(R.id.bookCountTv).text = "${classify.itemList.size}本"

        view.setOnClickListener {
            onClassifyClick?.invoke(classify)
        }
    }

    private fun bindBook(view: View, book: Book) {
        GlideRequestManagers.withContext(context)
            .load(book.bookImg ?: "")
            .error(R.drawable.ic_book_cover_placeholder)
            .placeholder(R.drawable.ic_book_cover_placeholder)
            .transform(RoundedCorners(DensityUtil.dp2px(6.0f)))
            .into(view.findViewById<ImageView>(R.id.bookImg))

        view.findViewById<TextView>(R.id.bookNameTv).text = book.name

        // A book already in the local database shows remaining over total, e.g. unlearnCount 40
        // and wordCount 200 give "40/200"; zero remaining shows the finished text; a book not in
        // the database shows only its total word count.
        view.findViewById<TextView>(R.id.bookCountTv).text = if (book.isExistInDB) {
            if (book.unlearnCount != 0) {
                "${book.unlearnCount}" + "/" + "${book.wordCount}"
            } else {
                "已完成"
            }
        } else {
            "共" + "${book.wordCount}" + "词"
        }

        // The introduction icon appears only when the book content carries a new_des value.
        view.findViewById<IconicsImageView>(R.id.bookIntroduceTv).visibility =
                if (book.content?.new_des != null) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

        // A null price counts as 0, so free books hide all four badges. Every branch sets all four
        // views because rows are recycled, and any view left untouched would keep the previous
        // book's state.
        if ((book.price ?: 0) > 0) {
            if (book.isBuy) {
                view.findViewById<TextView>(R.id.bookHasBuyTv).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.bookPriceTv).visibility = View.GONE
                view.findViewById<TextView>(R.id.bookCanTryTv).visibility = View.GONE
                view.findViewById<TextView>(R.id.bookPriceLineThroughTv).visibility = View.GONE
            } else {
                // An unbought paid book in displayMode 1, when the user's authority equals
                // CAN_TRY, shows a struck-through price plus the trial badge; in any other case it
                // shows the plain price.
                if (displayMode == 1 && userBookAuthority.bookAuthority == UserBookAuthority.Authority.CAN_TRY.value) {
                    view.findViewById<TextView>(R.id.bookPriceTv).visibility = View.GONE
                    view.findViewById<TextView>(R.id.bookPriceLineThroughTv).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.bookPriceLineThroughTv).text = "${book.price}豆"
                    view.findViewById<TextView>(R.id.bookPriceLineThroughTv).paint.flags =
                            Paint.STRIKE_THRU_TEXT_FLAG
                    view.findViewById<TextView>(R.id.bookCanTryTv).visibility = View.VISIBLE
                } else {
                    view.findViewById<TextView>(R.id.bookPriceTv).text = "${book.price}豆"
                    view.findViewById<TextView>(R.id.bookPriceTv).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.bookPriceLineThroughTv).visibility = View.GONE
                    view.findViewById<TextView>(R.id.bookCanTryTv).visibility = View.GONE
                }
                view.findViewById<TextView>(R.id.bookHasBuyTv).visibility = View.GONE
            }
        } else {
            view.findViewById<TextView>(R.id.bookHasBuyTv).visibility = View.GONE
            view.findViewById<TextView>(R.id.bookPriceTv).visibility = View.GONE
            view.findViewById<TextView>(R.id.bookPriceLineThroughTv).visibility = View.GONE
            view.findViewById<TextView>(R.id.bookCanTryTv).visibility = View.GONE
        }

        // The whole card opens the book, while the introduction icon has its own listener that
        // reports the same book separately.
        view.setOnClickListener {
            onBookClick(book)
        }
        view.findViewById<IconicsImageView>(R.id.bookIntroduceTv).setOnClickListener {
            onBookIntroduceClick(book)
        }

        // Marks the book the user is currently learning.
        view.findViewById<TextView>(R.id.bookIsLearnTv).visibility = if (book.isCurrent) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun convert(holder: BaseViewHolder, item: BookWrapper) {

        val book = item.book
        val bookClassify = item.bookClassify

        // A row binds as a book only when its view type is 0 and it holds a book; otherwise its
        // category is bound if one is present, and a row holding neither is left as it was.
        if (holder.itemViewType == 0 && book != null) {
            bindBook(holder.itemView, book)
        } else if (bookClassify != null) {
            bindClassify(holder.itemView, bookClassify)
        }
    }

    class ItemTypeDelegate : BaseMultiTypeDelegate<BookWrapper>() {
        override fun getItemType(data: List<BookWrapper>, position: Int): Int =
                data[position].itemType
    }

}
