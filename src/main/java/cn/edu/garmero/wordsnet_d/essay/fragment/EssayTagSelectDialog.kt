/*
 * Shows a bottom sheet for choosing an essay tag from a tree. It uses EssayViewModel from the
 * parent fragment's store. onBindContent builds the content and calls initData, which reads
 * fragmentVM and so depends on onSheetCreated having run. initData calls selectTagFromNode and
 * then observes tagPathData, a pair of the top-level tags and the selected tag. onTagsLoaded walks
 * the selected tag's parents to find its depth, shows up to two spinners for the levels above it,
 * and fills the list with the tags at its level. Choosing a spinner entry calls selectTagFromNode
 * with that tag. Tapping a list item marks it, reports it through selectTag and dismisses the
 * sheet after 100 ms.
 */
package cn.edu.garmero.wordsnet_d.essay.fragment

import androidx.fragment.app.createViewModelLazy
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.essay.EssaySelectTagAdapter
import cn.edu.garmero.wordsnet_d.bean.essay.EssayTag
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayViewModel
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseBottomSheetDialogFragment
import cn.edu.garmero.wordsnet_d.ui.view.SpacingItemDecoration
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil

class EssayTagSelectDialog: BaseBottomSheetDialogFragment() {

    lateinit var fragmentVM: EssayViewModel
    lateinit var adapter: EssaySelectTagAdapter
    var selectedTag: EssayTag? = null

    init {
        setIconRes(R.drawable.ic_index)
        setTitle("目录")
        setExpanded(true)
    }

    override fun onBindContent(parentView: ViewGroup) {
        super.onBindContent(parentView)
        val rvContainer = parentView.findViewById<View>(R.id.bottom_sheet_recycler_view)
        val params = rvContainer.layoutParams as ConstraintLayout.LayoutParams
        // In ConstraintLayout a height of 0 means match constraints, so the container stretches to
        // the parent's bottom edge.
        params.height = 0
        params.bottomToBottom = ConstraintSet.PARENT_ID
        rvContainer.layoutParams = params

        val contentView = layoutInflater.inflate(R.layout.dialog_select_essay_tag, parentView, false)
        initData(contentView)
        setContentView(contentView)
    }

    override fun onSheetCreated() {
        super.onSheetCreated()
        fragmentVM = createViewModelLazy(EssayViewModel::class, { requireParentFragment().viewModelStore }).value
    }

    private fun initData(contentView: View) {
        fragmentVM.selectTagFromNode()
        setupTagRecycler(contentView)
        // Each emission rebuilds the spinners and the list, including emissions caused by the
        // spinner callbacks below.
        fragmentVM.tagPathData.observe(this) { (allTags, selectTag) ->
            onTagsLoaded(contentView, allTags, selectTag)
        }
    }

    private fun onTagsLoaded(contentView: View, tagsLevel1: List<EssayTag>, selectTag: EssayTag?) {
        selectedTag = selectTag
        // Builds the chain from the highest non-root ancestor down to the selected tag by
        // prepending parents. For example, root > A > B > C with C selected gives [A, B, C].
        val titlePath = mutableListOf(selectedTag!!)
        while (titlePath[0].parentNode != null && titlePath[0].parentNode?.isRoot != true) {
            titlePath.add(0, titlePath[0].parentNode!!)
        }
        // Size 1 means the tag is top level, so both spinners are hidden and the list shows
        // tagsLevel1. Size 2 shows one spinner for the first level and lists A's children. With
        // three or more levels, only the first two levels get spinners and the list shows the
        // children of titlePath[1].
        when (titlePath.size) {
            1 -> {
                contentView.findViewById<Spinner>(R.id.level1Spinner).visibility = View.GONE
                contentView.findViewById<Spinner>(R.id.level2Spinner).visibility = View.GONE
                adapter.setList(tagsLevel1)
            }
            2 -> {
                val level1Spinner = contentView.findViewById<Spinner>(R.id.level1Spinner)
                bindSpinner(level1Spinner, tagsLevel1, titlePath[0]) {
                    fragmentVM.selectTagFromNode(it)
                }
                contentView.findViewById<Spinner>(R.id.level2Spinner).visibility = View.GONE
                adapter.setList(titlePath[0].nodes)
            }
            else -> {
                val level1Spinner = contentView.findViewById<Spinner>(R.id.level1Spinner)
                bindSpinner(level1Spinner, tagsLevel1, titlePath[0]) {
                    fragmentVM.selectTagFromNode(it)
                }
                val level2Spinner = contentView.findViewById<Spinner>(R.id.level2Spinner)
                bindSpinner(level2Spinner, titlePath[0].nodes!!, titlePath[1]) {
                    fragmentVM.selectTagFromNode(it)
                }
                adapter.setList(titlePath[1].nodes)
            }
        }

    }

    private fun bindSpinner(
        spinner: Spinner,
        tags: List<EssayTag>,
        default: EssayTag,
        onSelect: (EssayTag) -> Unit
    ) {
        // If default is not in tags, indexOf returns -1.
        val defaultSelectedIndex = tags.indexOf(default)

        spinner.visibility = View.VISIBLE

        // 1. 初始化适配器
        val adapter = HighlightSpinnerAdapter(spinner, this, requireContext(), tags.map { it.name })
        adapter.setDropDownViewResource(R.layout.item_spinner_drop_down_tag)

        // 2. 设置适配器
        spinner.adapter = adapter
        // Shifts the drop-down 40 dp down from its default position.
        spinner.dropDownVerticalOffset = DensityUtil.dp2px(40.0f)

        // 3. 设置默认显示的选中项
        spinner.setSelection(defaultSelectedIndex)

        // 4. 设置选中监听器
        spinner.onItemSelectedListener = SpinnerItemSelectedListener(
            defaultSelectedIndex,
            onSelect,
            tags
        )
    }

    private fun setupTagRecycler(contentView: View) {
        contentView.findViewById<RecyclerView>(R.id.selectTagRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            setHasFixedSize(true)
        }
        // Clears the flag on the previously selected row and marks the tapped one. Payload 1 asks
        // the adapter for a partial rebind of the two rows. selectTag runs even when the same row
        // is tapped again. The short delay lets the change show, and the isAdded check skips
        // dismiss if the fragment has already been removed.
        adapter = EssaySelectTagAdapter(emptyList()) { t, pos ->
            val oldIndex = adapter.data.indexOf(this.selectedTag)
            if (oldIndex != pos) {
                if (oldIndex >= 0) {
                    this.selectedTag?.isSelect = false
                    adapter.notifyItemChanged(oldIndex, 1)
                }
                t.isSelect = true
                adapter.notifyItemChanged(pos, 1)
            }
            fragmentVM.selectTag(t)
            contentView.postDelayed({
                if (isAdded) {
                    dismiss()
                }
            }, 100L)
        }
        contentView.findViewById<RecyclerView>(R.id.selectTagRecyclerView).adapter = adapter
        contentView.findViewById<RecyclerView>(R.id.selectTagRecyclerView).addItemDecoration(SpacingItemDecoration(bottom = DensityUtil.dp2px(15.0f)))
    }

    // --------------------------------------------------------- private class

    /**
     * 下拉框选中监听器
     */
    private class SpinnerItemSelectedListener(
        private val initialIndex: Int,
        private val callback: (EssayTag) -> Unit,
        private val tags: List<EssayTag>
    ) : AdapterView.OnItemSelectedListener {

        /**
         * Choosing the entry that was shown first, including reselecting it later, triggers
         * nothing.
         */
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // 只有当点击的位置与初始化时展示的“默认位置”不同时，才触发业务逻辑
            if (position == initialIndex) {
                return
            }

            // Positions line up with tags because the adapter's items were built from tags in the
            // same order.
            callback(tags[position])
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }


    /**
     * 带高亮背景的 Spinner 适配器
     */
    private class HighlightSpinnerAdapter(
        private val spinner: Spinner,
        private val dialog: EssayTagSelectDialog,
        context: Context,
        items: List<String>
    ) : ArrayAdapter<String>(context, R.layout.item_spinner_drop_down, items) {

        /**
         * Drop-down rows are recycled through convertView. Both branches therefore set the
         * background, so a reused row never keeps an old highlight.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getDropDownView(position, convertView, parent)

            // 如果这是当前选中的位置，设置高亮背景
            if (spinner.selectedItemPosition == position) {
                val context = dialog.requireContext()
                // The highlight color is resolved from the current theme's colorHighlightSelected
                // attribute, so it follows the active theme.
                val color = ColorUtils.resolveThemeColor(context, R.attr.colorHighlightSelected)
                view.setBackgroundColor(color)
            } else {
                view.setBackgroundColor(Color.TRANSPARENT)
            }
            return view
        }
    }
}
