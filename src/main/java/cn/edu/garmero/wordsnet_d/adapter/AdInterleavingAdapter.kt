/*
 * Wraps another RecyclerView adapter and interleaves custom ad rows into its list, with one ad
 * slot at firstAdPosition and then one every adInterval positions after it. Every RecyclerView
 * call arrives with a combined position. The wrapper checks isAdPosition, serves ad slots itself
 * through AdViewHolder, and maps every other position back with getOriginalPosition before
 * delegating to the wrapped adapter. Changes in the wrapped adapter reach this one through a data
 * observer registered at construction, and destroy removes that observer. When no ad has a
 * positive weight, positions pass through unchanged.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd
import cn.edu.garmero.wordsnet_d.bean.json.CustomAdItem
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.ad.AdManager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import kotlin.random.Random

/**
 * The type parameter lets the wrapped adapter keep its own holder type. Bind and recycle calls
 * cast it to an adapter of plain ViewHolder, so each non-ad holder handed back must be one the
 * wrapped adapter created.
 */
class AdInterleavingAdapter<VH : RecyclerView.ViewHolder> constructor(
    private val activity: Activity,
    private val originAdapter: RecyclerView.Adapter<VH>,
    customAds: MutableList<CustomAd>,
    private val compactStyle: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is a distance in combined positions, so five original items sit between two consecutive
     * ads.
     */
    private val adInterval = 6 // 每6个item插一个广告
    /**
     * This view type marks ad slots, and onCreateViewHolder relies on the wrapped adapter never
     * returning this same value.
     */
    private val adViewType = -10000// 广告view item 的type类型
    private val adItems = mutableListOf<CustomAdItem>() // 广告数据
    /**
     * Before this combined position, combined and original positions are equal.
     */
    private var firstAdPosition = -1 // 第一个广告在item列表中的位置

    private val placeholderIds = arrayOf(
        R.drawable.placeholder_book_blue,
        R.drawable.placeholder_book_red,
        R.drawable.placeholder_book_green,
        R.drawable.placeholder_book_purple
    )

    private lateinit var dataObserver: RecyclerView.AdapterDataObserver

    init {
        // The first ad position is taken once from AdManager.randomCount, so the ad slots stay
        // fixed for the adapter's lifetime.
        firstAdPosition = AdManager.randomCount()
        // Ad groups are ordered by descending attrValue and groups with a non-positive weight are
        // dropped. Their adMains lists are then flattened into one list that the ad slots cycle
        // through.
        adItems.addAll(
            customAds.sortedWith(
                AttrValueComparator<CustomAd>()
            ).filter { it.attrValue > 0
                    // 权重为0 不展示
            }.map { it.adMains }.flatten()
        )

        registerDataObserver()
    }

    /**
     * Counts the ad slots before an original index at or after firstAdPosition: the first ad, plus
     * one more for every five further originals. With firstAdPosition 2, original 7 gives (7 - 2)
     * / 5 + 1 = 2 ads, so it sits at combined position 9.
     */
    private fun countAdsBefore(i: Int): Int {
        return if (i < firstAdPosition) i
        else (i - firstAdPosition) / (adInterval - 1) + 1
    }

    /**
     * Numbers the ad slots in order. With firstAdPosition 2, combined positions 2, 8 and 14 give
     * (2 - 1) / 6 = 0, 7 / 6 = 1 and 13 / 6 = 2.
     */
    private fun getAdIndex(position: Int): Int {
        return (position - (firstAdPosition - 1)) / adInterval
    }

    /**
     * Registers an observer on the original adapter and forwards its item events to this adapter.
     */
    private fun registerDataObserver() {
        dataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                notifyDataSetChanged()
            }

            // Both ends of the changed original range are mapped to combined positions, so any ad
            // slots inside the range are included. With firstAdPosition 2, originals 1 to 3 become
            // combined 1 to 4, a count of 4.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                notifyItemRangeChanged(toCombinedPosition(positionStart),
                    toCombinedPosition(positionStart + itemCount - 1) - toCombinedPosition(positionStart) + 1)
            }

            // Inserts, removals and moves shift which items sit beside each ad slot, so the whole
            // list is refreshed instead of mapping the range.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                notifyDataSetChanged()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                notifyDataSetChanged()
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                notifyDataSetChanged()
            }
        }

        this@AdInterleavingAdapter.originAdapter.apply {
            registerAdapterDataObserver(dataObserver)
        }
    }

    /**
     * @return <code>true</code> if an ad is shown at the given adapter position,
     * <code>false</code> otherwise.
     */
    private fun isAdPosition(position: Int): Boolean {
        // With firstAdPosition 2 and six-position spacing, this is true at 2, 8, 14 and so on.
        return adItems.isNotEmpty() && (position == firstAdPosition
                || ((position - firstAdPosition) % adInterval == 0))
    }

    /**
     * Convert original adapter position to a new one with ad block.
     */
    fun toCombinedPosition(originalPosition: Int): Int {
        // Originals before the first ad, and every original when there are no ads, keep their
        // index.
        return if (originalPosition < firstAdPosition || adItems.isEmpty()) {
            originalPosition
        } else {
            originalPosition + countAdsBefore(originalPosition)
        }
    }

    /**
     * Unregister adapter data observer.
     */
    fun destroy() {
        originAdapter.unregisterAdapterDataObserver(dataObserver)
    }

    override fun getItemCount(): Int {
        // Passing the item count as an index adds every ad slot it would pass, including one right
        // after the last item. With firstAdPosition 2, seven items give 7 + 2 = 9 rows, and the
        // last row is an ad at combined position 8.
        return toCombinedPosition(originAdapter.itemCount)
    }

    override fun getItemId(position: Int): Long {
        // Ad slots report -1, the same value RecyclerView uses for NO_ID.
        return if (isAdPosition(position)) {
            // 此处广告的id是否会影响原有id及相关逻辑，待评估。
            -1L
        } else {
            originAdapter.getItemId(getOriginalPosition(position))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isAdPosition(position)) {
            adViewType
        } else {
            originAdapter.getItemViewType(getOriginalPosition(position))
        }
    }

    /**
     * Convert adapter position to an original one in <code>originAdapter</code> item list.
     */
    fun getOriginalPosition(adapterPosition: Int): Int {
        return if (adapterPosition >= firstAdPosition && adItems.isNotEmpty()) {
            // Subtracts the ad slots at or before this position. With firstAdPosition 2, combined
            // 9 has (9 - 2) / 6 + 1 = 2 ads up to it and maps to original 7.
            adapterPosition - (((adapterPosition - firstAdPosition) / adInterval) + 1)
        } else {
            adapterPosition
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        originAdapter.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == adViewType) {
            // The modulo makes ads repeat when there are more slots than ad items.
            val customAdItem = adItems[getAdIndex(position) % adItems.size]
            (holder as AdViewHolder).bind(holder.itemView, customAdItem, position)
        } else {
            val original = getOriginalPosition(position)

            // Binding is skipped when the mapped index falls outside the wrapped adapter's items.
            if (original in 0..(originAdapter.itemCount - 1)) {
                (originAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, original)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == adViewType) {
            // compactStyle chooses this layout and also the bind path in AdViewHolder.bind, which
            // looks up view ids inside it.
            val layoutRes = if (compactStyle) R.layout.layout_list_inner_ad_body_item else R.layout.layout_list_inner_ad_main_item
            AdViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
        } else {
            originAdapter.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        originAdapter.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Ad holders were created here and get the default handling; all other holders came from
        // the wrapped adapter and go back to it.
        if (holder is AdViewHolder) {
            super.onViewAttachedToWindow(holder)
        } else {
            (originAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onViewAttachedToWindow(holder)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is AdViewHolder) {
            super.onViewDetachedFromWindow(holder)
        } else {
            (originAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onViewDetachedFromWindow(holder)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is AdViewHolder) {
            super.onViewRecycled(holder)
        } else {
            (originAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onViewRecycled(holder)
        }
    }

    override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(hasStableIds)
        // The original adapter must have no observer while its stable-id mode changes.
        originAdapter.unregisterAdapterDataObserver(dataObserver)
        originAdapter.setHasStableIds(hasStableIds)
        originAdapter.registerAdapterDataObserver(dataObserver)
    }

    /**
     * In compact style, binds an ad row as a title with a random placeholder icon; otherwise as a
     * title, subtitle and remote image. Both paths install a click handler and log a shown event.
     */
    inner class AdViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(itemView: View, customAdItem: CustomAdItem, position: Int) {
            // The tag holds the position last bound into this view. Rebinding the same position
            // therefore does not reload the image, pick a new placeholder or log another shown
            // event.
            if (itemView.tag == position) {
                return
            }

            if (compactStyle) {
                bindIconAd(itemView, customAdItem)
            } else {
                bindImageAd(itemView, customAdItem)
            }
            // The tag is set only after the bind steps finish.
            itemView.tag = position
        }

        /**
         * Compact rows show no remote image; the icon is one of four placeholder drawables picked
         * at random on each bind.
         */
        private fun bindIconAd(view: View, customAdItem: CustomAdItem) {
            val nameTv = view.findViewById<TextView>(R.id.essayNameTv)
            val img = view.findViewById<ImageView>(R.id.essayImg)

            // 设置标题
            nameTv.text = customAdItem.title

            // 设置图片
            img.setImageResource(placeholderIds[Random.nextInt(placeholderIds.size)])

            bindClick(view, customAdItem)
        }

        private fun bindImageAd(view: View, customAdItem: CustomAdItem) {
            val essayImg = view.findViewById<ImageView>(R.id.essayImg)
            val essayNameTv = view.findViewById<TextView>(R.id.essayNameTv)
            val essayWordCountTv = view.findViewById<TextView>(R.id.essayWordCountTv)

            essayNameTv.text = customAdItem.title

            essayWordCountTv.text = customAdItem.subtitle

            // Loads picLink into essayImg with corners rounded by 4 dp converted to pixels, and
            // R.color.default_ad is passed to two of the builder calls.
            GlideRequestManagers.withActivity(activity)
                .load(customAdItem.picLink)
                .W(R.color.default_ad)
                .k(R.color.default_ad)
                .f0(RoundedCorners(DensityUtil.dpToPx(4f)))
                .into(essayImg)

            bindClick(view, customAdItem)
        }

        private fun bindClick(view: View, customAdItem: CustomAdItem) {
            // A click hands the ad to AdManager.handleAdClick and logs a click event with the
            // ESSAY_LIST position and the ad's companyId.
            view.setOnClickListener { view -> onAdClick(customAdItem, this@AdInterleavingAdapter, view) }
            // The shown event is logged each time a row is bound to a new position.
            AnalyticsEvents.logAdShown(ZMApplication.instance, AdConstants.AdPositionEnum.ESSAY_LIST.position, customAdItem.companyId)
        }

        private fun onAdClick(customAdItem: CustomAdItem, adapter: AdInterleavingAdapter<*>, view: View?) {
            AdManager.handleAdClick(customAdItem, adapter.activity)
            AnalyticsEvents.logAdClicked(adapter.activity, AdConstants.AdPositionEnum.ESSAY_LIST.position, customAdItem.companyId)

        }
    }


    // 广告权重由高到低
    private class AttrValueComparator<T> : Comparator<CustomAd> {
        override fun compare(o1: CustomAd, o2: CustomAd): Int {
            // The arguments are swapped so that a higher attrValue sorts first.
            return compareValues(o2.attrValue, o1.attrValue)
        }

    }
}
