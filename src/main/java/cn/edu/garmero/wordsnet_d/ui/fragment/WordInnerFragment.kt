/*
 * Renders one word's study content as up to four sections: image memory, mnemonics with affix and
 * related words, phrases and examples, and similar-shape words. Arguments stored by
 * setWordArguments are read in onCreateView, which also forgets any section layouts from an
 * earlier view. onActivityCreated then subscribes to the WordInnerVM LiveData streams and only
 * afterwards hands the word to vm.setCurrentWord, so each stream's results reach its show method.
 * Each section starts as a ViewStub that is inflated on its first data. Most sections keep the
 * title at child index 0 and replace the children after it.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.ExampleItem
import cn.edu.garmero.wordsnet_d.bean.word.Word
import cn.edu.garmero.wordsnet_d.callback.ImageLoadCallback
import cn.edu.garmero.wordsnet_d.widget.dialog.StudyNoticeDialog
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.IconFont
import cn.edu.garmero.wordsnet_d.util.ThemeUtil
import cn.edu.garmero.wordsnet_d.util.WordViewFactory
import cn.edu.garmero.wordsnet_d.util.image.ImageLoader
import cn.edu.garmero.wordsnet_d.ui.activity.StudyExtandActivity
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseVMFragment
import cn.edu.garmero.wordsnet_d.vm.fragment.WordInnerVM

import com.mikepenz.iconics.view.IconicsTextView

/**
 * 单词内容
 */
class WordInnerFragment : BaseVMFragment<WordInnerVM>() {

    /**
     * Read from arguments in onCreateView and passed to vm.setCurrentWord once the observers are
     * registered.
     */
    private var word: Word? = null
    /**
     * Passed to vm.setCurrentWord together with the word.
     */
    private var testMode = false

    /**
     * Section roots stay null until their first data arrives. Once a ViewStub is inflated it
     * leaves the hierarchy, so the stub lookup returns null and the section is not inflated a
     * second time.
     */
    private var picLayout: LinearLayout? = null
    private var affixLayout: LinearLayout? = null
    private var relationshipLayout: LinearLayout? = null
    private var sameShapeLayout: LinearLayout? = null


    /**
     * 生成形近词布局
     */
    private fun showSameShape(similarWords: List<Word>?) {
        // Null or empty input leaves the section uninflated, or as it was.
        if (similarWords.isNullOrEmpty()) return
        if (sameShapeLayout == null && view!!.findViewById<ViewStub>(R.id.wordInnerSameshapeStub) != null) {
            sameShapeLayout = view!!.findViewById<ViewStub>(R.id.wordInnerSameshapeStub).inflate() as LinearLayout
        }
        sameShapeLayout?.findViewById<TextView>(R.id.wordInnerGroupTitle)?.text = "形近词"
        // With a non-null root, inflate attaches the item and returns that root, so the lookups
        // below search the whole section.
        val itemView = layoutInflater.inflate(R.layout.item_expand_words_stub, sameShapeLayout)
        val container = itemView.findViewById<LinearLayout>(R.id.sameshapeContainer)
        // The toggle only appears for more than two words. With 5 words, 2 show while collapsed
        // and all 5 show when expanded.
        if (similarWords.size > 2) {
            itemView.findViewById<IconicsTextView>(R.id.sameshapeMoreView).visibility = View.VISIBLE
        }
        // Each call keeps its own toggle state, held by the click lambda below.
        var showMore = false
        itemView.findViewById<IconicsTextView>(R.id.sameshapeMoreView).setOnClickListener {
            showMore = showMore.not()
            itemView.findViewById<IconicsTextView>(R.id.sameshapeMoreView).setExpandState(showMore)
            container.fillWords(similarWords, showMore)
        }
        // First render is always collapsed.
        container.fillWords(similarWords, showMore)
    }

    /**
     * 生成助记并展示
     */
    private fun showAffix(memoryAndRelativeWordPair: Pair<Int, Triple<String?, String?, List<Word>?>>) {
        if (affixLayout == null && view!!.findViewById<ViewStub>(R.id.wordInnerAffixStub) != null) {
            affixLayout = view!!.findViewById<ViewStub>(R.id.wordInnerAffixStub).inflate() as LinearLayout
        }
        affixLayout?.findViewById<TextView>(R.id.wordInnerGroupTitle)?.text = "助记"
        // 移除标题以外的子view
        affixLayout?.removeViews(1, (affixLayout?.childCount ?: 0) - 1)
        // The Int is a kind. kindNotOpen shows an upsell card whose message is the first string of
        // the triple. Every other kind shows the mnemonic content.
        when (memoryAndRelativeWordPair.first) {
            WordInnerVM.kindNotOpen -> {
                val root = layoutInflater.inflate(R.layout.layout_pic_case_card, null)
                root.findViewById<ImageView>(R.id.pic_case_img).setImageResource(R.drawable.pic_case_unvip_img)
                root.findViewById<TextView>(R.id.pic_case_tv).setTextColor(Color.parseColor("#3B5E77"))
                root.findViewById<View>(R.id.pic_case_btn_bg).setBackgroundColor(Color.parseColor("#B7E1FF"))
                root.findViewById<TextView>(R.id.pic_case_tv).text = memoryAndRelativeWordPair.second.first
                root.findViewById<TextView>(R.id.pic_case_sure_btn).text = "开通"
                root.findViewById<TextView>(R.id.pic_case_sure_btn).setOnClickListener {
                    StudyExtandActivity.start(activity)
                }
                root.findViewById<TextView>(R.id.pic_case_cancel_btn).text = "关闭"
                root.findViewById<TextView>(R.id.pic_case_cancel_btn).setOnClickListener {
                    // Closing removes the whole section from its parent and asks the vm to clear
                    // the message text.
                    affixLayout?.removeFromParent()
                    vm.clearMessageText()
                }
                affixLayout?.addView(root)
            }
            else -> {
                // Attached into affixLayout, so when that layout is non-null the returned view is
                // the section itself.
                val view = layoutInflater.inflate(R.layout.item_word_inner_stub, affixLayout)
                val memory: String? = memoryAndRelativeWordPair.second.first
                val affix: String? = memoryAndRelativeWordPair.second.second
                val relativeWords: List<Word>? = memoryAndRelativeWordPair.second.third

                // Memory counts only if it is non-blank after trim. Affix below is not trimmed, so
                // an affix made only of whitespace is still shown.
                if (memory?.trim().isNullOrEmpty().not()) {
                    view.findViewById<TextView>(R.id.memoryTitle).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.memoryContent).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.memoryContent).text = memory
                }

                if (affix.isNullOrEmpty().not()) {
                    view.findViewById<TextView>(R.id.affixTitle).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.affixContent).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.affixContent).text = affix
                    // This divider separates memory from affix, so it appears only when both are
                    // present.
                    if (memory?.trim().isNullOrEmpty().not()) {
                        view.findViewById<View>(R.id.memeoryDivider).visibility = View.VISIBLE
                    }
                }

                if (relativeWords.isNullOrEmpty().not()) {
                    view.findViewById<TextView>(R.id.relativeWordTitle).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.relativeWordContainer).visibility = View.VISIBLE
                    // This divider appears only when both affix and related words are present.
                    if (affix.isNullOrEmpty().not()) {
                        view.findViewById<View>(R.id.affixDivider).visibility = View.VISIBLE
                    }
                    // relativeWords is non-null here because of the isNullOrEmpty check above.
                    if (relativeWords!!.size > 2) {
                        view.findViewById<IconicsTextView>(R.id.relativeWordMoreView).visibility = View.VISIBLE
                    }
                    var showMore = false
                    view.findViewById<IconicsTextView>(R.id.relativeWordMoreView).setOnClickListener {
                        showMore = showMore.not()
                        view.findViewById<IconicsTextView>(R.id.relativeWordMoreView).setExpandState(showMore)
                        view.findViewById<LinearLayout>(R.id.relativeWordContainer).appendWords(relativeWords, showMore)
                    }
                    view.findViewById<LinearLayout>(R.id.relativeWordContainer).appendWords(relativeWords, showMore)
                }
            }
        }


    }

    /**
     * 同一样式的view生成，用于展示形近词
     */
    private fun ViewGroup.fillWords(data: List<Word>, showMore: Boolean) {
        // Clearing first stops a toggle from duplicating views.
        this.removeAllViews()
        if (showMore) {
            data.forEach { word ->
                this.addView(WordViewFactory.createWordView(layoutInflater, word, activity))
            }
        } else {
            // Collapsed mode shows the first two words. A list of one shows just that word.
            data.take(2).forEach {
                this.addView(WordViewFactory.createWordView(layoutInflater, it, activity))
            }
        }
    }

    /**
     * The label and end icon name the action that is available: "收起" with the collapse icon when
     * expanded, "展开" with the expand icon when collapsed.
     */
    private fun IconicsTextView.setExpandState(expanded: Boolean) {
        if (expanded) {
            this.text = "收起"
            // If there is no end drawable, only the text changes.
            this.iconicsDrawableEnd?.icon(IconFont.ZM_COLLAPSE)
        } else {
            this.text = "展开"
            this.iconicsDrawableEnd?.icon(IconFont.ZM_EXPAND)
        }
    }

    /**
     * 同一样式的view生成，用于展示相关词
     */
    private fun ViewGroup.appendWords(relativeWords: List<Word>, showMore: Boolean) {
        // Works like fillWords but builds related-word views, which also receive this fragment.
        this.removeAllViews()
        if (showMore) {
            relativeWords.forEach { word ->
                this.addView(WordViewFactory.createRelativeWordView(word, activity, this@WordInnerFragment))
            }
        } else {
            relativeWords.take(2).forEach {
                this.addView(WordViewFactory.createRelativeWordView(it, activity, this@WordInnerFragment))
            }
        }
    }

    /**
     * 将布局从其父布局中移除
     */
    private fun ViewGroup?.removeFromParent() {
        // Does nothing on null, since a section may never have been inflated.
        if (this == null) return
        (this.parent as? ViewGroup)?.removeView(this)
    }

    /**
     * The triple holds a kind, a string, and an Int. The string is an image source for kindNormal
     * and a message for the cards. The Int is passed to recordPicViewed.
     */
    private fun showStatus(triple: Triple<Int, String, Int>) {
        when (triple.first) {
            // The image goes into a fresh ImageView. It is added to the section only on a
            // successful load, and the loader is released on both outcomes.
            WordInnerVM.kindNormal -> {
                val imgItem = ImageView(activity)
                imgItem.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                // In night mode a light gray background sits behind the image.
                if (ThemeUtil.isNightMode()) {
                    imgItem.setBackgroundColor(Color.LTGRAY)
                }
                val imageLoader = ImageLoader()
                imageLoader.load(context, imgItem, triple.second, object : ImageLoadCallback {
                    override fun onLoadSuccess() {
                        // A failed load never calls this, so the section keeps its previous
                        // content or stays uninflated.
                        addPicView(imgItem)
                        imageLoader.release()
                    }

                    override fun onLoadFailed() {
                        imageLoader.release()
                    }
                })
            }
            // 非vip用户提示
            WordInnerVM.kindNotOpen -> {
                val root = layoutInflater.inflate(R.layout.layout_pic_case_card, null)
                root.findViewById<TextView>(R.id.pic_case_tv).text = triple.second
                root.findViewById<TextView>(R.id.pic_case_sure_btn).text = "开通"
                root.findViewById<TextView>(R.id.pic_case_sure_btn).setOnClickListener {
                    StudyExtandActivity.start(activity)
                }
                root.findViewById<TextView>(R.id.pic_case_cancel_btn).text = "关闭"
                root.findViewById<TextView>(R.id.pic_case_cancel_btn).setOnClickListener {
                    picLayout.removeFromParent()
                    // Closing removes the image section and records the dismissal through the vm.
                    vm.markExtensionDismissed()
                }
                addPicView(root)
            }
            // 试用版提示
            WordInnerVM.kindTrial -> {
                val root = layoutInflater.inflate(R.layout.layout_pic_case_card, null)
                root.findViewById<TextView>(R.id.pic_case_tv).text = triple.second
                root.findViewById<TextView>(R.id.pic_case_sure_btn).text = "开通试用"
                root.findViewById<TextView>(R.id.pic_case_sure_btn).setOnClickListener {
                    // The trial button only calls vm.resetPicVip. Any new card arrives later
                    // through tipLive.
                    vm.resetPicVip()
                }
                root.findViewById<TextView>(R.id.pic_case_cancel_btn).text = "关闭"
                root.findViewById<TextView>(R.id.pic_case_cancel_btn).setOnClickListener {
                    picLayout.removeFromParent()
                    // The third value of the triple is reported when the trial card is closed.
                    vm.recordPicViewed(triple.third)
                }
                addPicView(root)
            }
            WordInnerVM.kindSceneTip -> {
                // kindSceneTip removes the image section entirely.
                picLayout.removeFromParent()
            }
        }
    }

    private fun addPicView(view: View?) {
        // The section is inflated lazily, as in the other sections.
        if (picLayout == null && this.view!!.findViewById<ViewStub>(R.id.wordInnerPicStub) != null) {
            picLayout = this.view!!.findViewById<ViewStub>(R.id.wordInnerPicStub).inflate() as LinearLayout
        }
        picLayout?.findViewById<TextView>(R.id.wordInnerGroupTitle)?.text = "图像记忆"
        val childCount = picLayout?.childCount ?: 0
        // 移除标题以外的子view
        if (childCount > 1) picLayout?.removeViews(1, childCount - 1)
        picLayout?.addView(view)
    }

    /**
     * The view already exists here, so viewLifecycleOwner can be used to register observers.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.observeViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Arguments must have been set through setWordArguments with a non-null word. Otherwise
        // the !! or the cast to Word throws.
        testMode = arguments!!.getBoolean("isTestMode")
        word = arguments!!.getSerializable("word") as Word
        // A new view has fresh stubs, so references into an old hierarchy are dropped and the
        // sections can inflate again.
        picLayout = null
        affixLayout = null
        relationshipLayout = null
        sameShapeLayout = null
        // Inflating with a null root leaves the view unattached; the fragment manager attaches it.
        return inflater.inflate(R.layout.item_word, null)
    }

    /**
     * Observers are registered before setCurrentWord, so the streams it triggers are delivered to
     * the show methods.
     */
    fun observeViewModel() {

        vm.tipLive.observe(viewLifecycleOwner, Observer<Triple<Int, String, Int>?> { pair ->
            pair?.let { showStatus(it) }
        })


        vm.wordLive.observe(viewLifecycleOwner, Observer<Pair<Int, Triple<String?, String?, List<Word>?>>?> { memoryAndRelativeWordPair ->
            memoryAndRelativeWordPair?.let { showAffix(it) }
        })

        vm.cardsLive.observe(viewLifecycleOwner, Observer<List<ExampleItem>?> { relationship ->
            showRelationship(relationship)
        })
        // Each emission constructs a StudyNoticeDialog for the host activity. The Boolean value
        // itself is not read.
        vm.vipTrialLive.observe(viewLifecycleOwner, Observer<Boolean> {
            StudyNoticeDialog(this.activity, true)
        })

        vm.wordListLive.observe(viewLifecycleOwner, Observer<List<Word>?> { similarWords ->
            similarWords?.let { showSameShape(it) }
        })
        // A null word leaves the vm untouched, and every section stays uninflated.
        this.word?.let { vm.setCurrentWord(it, testMode) }
    }


    /**
     * 生成关系view列表并展示
     */
    private fun showRelationship(relationship: List<ExampleItem>?) {
        // An empty list returns early and leaves any earlier examples in place.
        if (relationship.isNullOrEmpty()) return
        if (relationshipLayout == null && view!!.findViewById<ViewStub>(R.id.wordInnerRelationshipStub) != null) {
            relationshipLayout = view!!.findViewById<ViewStub>(R.id.wordInnerRelationshipStub).inflate() as LinearLayout
        }
        relationshipLayout?.findViewById<TextView>(R.id.wordInnerGroupTitle)?.text = "短语&例句"
        val childCount = relationshipLayout?.childCount ?: 0
        // 移除标题以外的子view
        if (childCount > 1) relationshipLayout?.removeViews(1, childCount - 1)
        // view填充
        relationship.forEach {
            // One view is added per ExampleItem, in list order.
            relationshipLayout?.addView(WordViewFactory.createExampleView(it, activity, this))
        }

        relationshipLayout?.let {
            // Only the bottom padding changes: 18dp converted to pixels for this activity's
            // density. The other sides are kept.
            it.setPadding(it.paddingLeft, it.paddingTop, relationshipLayout?.paddingRight
                    ?: 0, DensityUtil.dp2px(activity, 18F))
        }
    }

    /**
     * Builds a new Bundle whose keys must match the ones read in onCreateView. The fragment must
     * get its arguments this way before its view is created.
     */
    fun setWordArguments(word: Word?, isTestMode: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean("isTestMode", isTestMode)
        bundle.putSerializable("word", word)
        super.setArguments(bundle)
    }
}
