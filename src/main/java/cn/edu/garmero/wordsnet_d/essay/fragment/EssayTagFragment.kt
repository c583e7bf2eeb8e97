/*
 * Shows essay tags in a three-column grid and keeps it in step with view models owned by the
 * parent and grandparent fragments. initViews resolves those view models before onViewCreated
 * builds the adapter, because setupRecyclerView reads parentFragmentVM. Tapping a tag opens the
 * essay list activity. If that activity returns a "tag" extra, the tag is selected in the parent
 * view model and essays are reloaded. Load status switches the adapter's empty view between a
 * loading view, an error view and none, and the selected tag is marked as recently used in place.
 */
package cn.edu.garmero.wordsnet_d.essay.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.garmero.wordsnet_d.adapter.essay.EssayTagAdapter
import cn.edu.garmero.wordsnet_d.bean.essay.EssayTag
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.EssayListActivity
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayListViewModel
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayViewModel
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayVipViewModel
import cn.edu.garmero.wordsnet_d.ui.view.SpacingItemDecoration
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.loadstate.LoadState

class EssayTagFragment : BaseCollectionFragment() {

    /**
     * Resolved from the parent fragment's ViewModelStore, so it is the same instance the parent
     * uses.
     */
    lateinit var parentFragmentVM: EssayViewModel
    lateinit var grandParentFragmentVM: EssayListViewModel
    lateinit var sharedVM: EssayVipViewModel
    private lateinit var launcher: ActivityResultLauncher<Intent>

    var tagAdapter: EssayTagAdapter? = null
        private set
    /**
     * Name of the tag currently flagged isRecently, kept so the flag can be cleared when another
     * tag is selected.
     */
    private var recentTagName: String? = null

    /**
     * Both views are built by the parent on first use; the cast throws if the parent is not an
     * EssayFragment.
     */
    private val loadingView by lazy { (parentFragment as EssayFragment).createProgressView() }
    /**
     * The retry callback renders SUCCESS, which only removes the empty view and does not reload
     * anything.
     */
    private val errorView by lazy { (parentFragment as EssayFragment).createErrorView { renderState(LoadState.SUCCESS) } }

    /**
     * The position argument is ignored; the title is the keyword followed by a fixed suffix.
     */
    private val tagClickListener: (EssayTag, Int) -> Unit = { tag, _ ->
        launcher.launch(EssayListActivity.createTagIntent(requireActivity(), parentFragmentVM.currentCategoryId, tag.name, parentFragmentVM.keyword + "阅读真题"))
    }

    /**
     * LOADING and ERROR empty the list so the empty view becomes visible; any other state removes
     * the empty view and leaves the data unchanged.
     */
    private fun renderState(state: LoadState) {
        when (state) {
            LoadState.LOADING -> {
                tagAdapter?.setList(emptyList())
                tagAdapter?.setEmptyView(loadingView)
            }
            LoadState.ERROR -> {
                tagAdapter?.setList(emptyList())
                tagAdapter?.setEmptyView(errorView)
            }
            else -> {
                tagAdapter?.removeEmptyView()
            }
        }
    }

    /** 判断一个数据位置是否有效（在 [0, itemCount) 之内）*/
    private fun isValidPosition(pos: Int) = pos in 0 until (tagAdapter?.itemCount ?: 0)

    companion object {
        // LOADING shows the loading view only when nothing is displayed; with items present it
        // falls through to SUCCESS. ERROR shows the error view only when there is no data;
        // otherwise it changes nothing, so existing tags stay on screen.
        private fun onLoadingStatusChanged(fragment: EssayTagFragment, status: LoadState?) {
            when {
                status == LoadState.LOADING && fragment.essayRecyclerView.adapter?.itemCount == 0 -> fragment.renderState(LoadState.LOADING)// 没有数据并且加载中  -> 显示“加载提示”
                status == LoadState.ERROR -> if (fragment.tagAdapter?.data.isNullOrEmpty() == true) fragment.renderState(LoadState.ERROR)// 之前没数据 -> 显示“重新获取数据”的错误界面
                else -> fragment.renderState(LoadState.SUCCESS)// 其余情况 -> 显示 rv
            }
        }

        private fun onTagPicked(fragment: EssayTagFragment, result: ActivityResult) {
            // A cancelled result or a missing extra returns early, leaving the selection
            // unchanged.
            val tagName = result.data?.getStringExtra("tag") ?: return
            fragment.parentFragmentVM.selectTagByName(tagName)
            fragment.parentFragmentVM.loadCurrentEssay()
        }

        // Each emission is appended to the existing data rather than replacing it, and the tag
        // named "全部" is dropped.
        private fun onTagsLoaded(fragment: EssayTagFragment, tags: List<EssayTag>) = fragment.tagAdapter?.addData(tags.filter { it.name != "全部" })

        /** 当最近点击的 tag 改变时 */
        private fun onRecentTagChanged(fragment: EssayTagFragment, tag: EssayTag?) {
            // 首先去掉原先的 tag 的最近点击标识
            fragment.recentTagName?.let { recentTagName ->
                val pos = fragment.tagAdapter?.data?.indexOfFirst { it.name == recentTagName } ?: -1
                // The old flag is kept when the same tag is selected again. Payload 1 asks the
                // adapter for a partial rebind instead of a full one.
                if (fragment.isValidPosition(pos) && recentTagName != tag?.name) {
                    fragment.tagAdapter?.getItem(pos)?.also {
                        it.isRecently = false
                        fragment.tagAdapter?.notifyItemChanged(pos, 1)
                    }
                }
            }
            // 再对新 tag 添加最近点击标识
            tag?.also {
                // The view model's tag object replaces the adapter's item that has the same name.
                // recentTagName only moves when that name is found, so an unknown tag leaves it
                // unchanged.
                val newPos = fragment.tagAdapter?.data?.indexOfFirst { it.name == tag.name } ?: -1
                if (fragment.isValidPosition(newPos)) {
                    it.isRecently = true
                    fragment.tagAdapter?.data?.set(newPos, it)
                    fragment.tagAdapter?.notifyItemChanged(newPos, 1)
                    fragment.recentTagName = it.name
                }
            }
        }

        // Retries only when the network is reported available, no tags are shown and the last load
        // failed.
        private fun onEmptyStateChecked(fragment: EssayTagFragment, networkAvailable: Boolean?) {
            if (networkAvailable == true && fragment.tagAdapter?.data.isNullOrEmpty() && fragment.parentFragmentVM.loadStatus.value == LoadState.ERROR) {
                fragment.parentFragmentVM.reloadEssays()
            }
        }
    }

    lateinit var essayRecyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is a bare RecyclerView. clipToPadding=false lets items scroll through the
        // bottom padding, which is four times the side padding.
        essayRecyclerView = RecyclerView(requireContext())
        essayRecyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val padding = DensityUtil.dp2px(5f)
        essayRecyclerView.setPadding(padding, 0, padding, padding * 4)
        essayRecyclerView.clipToPadding = false
        return essayRecyclerView
    }

    override fun onDestroyView() {
        // Detaching the adapter lets it drop its link to the destroyed view; the tagAdapter field
        // survives and is replaced on the next setupRecyclerView.
        essayRecyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 注册 activity 启动类，在 tag 选择时，会通过 setResult 方式来获取选中的 tag 类型
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultCallback { onTagPicked(this, it) })

        // The adapter must exist before observing, since every observer writes through tagAdapter.
        setupRecyclerView()
        observeViewModels()
    }

    override fun initViews() {

        val parent = requireParentFragment()
        // Passing the parent's store makes this lookup return the parent's existing instance
        // instead of creating a new one.
        parentFragmentVM = createViewModelLazy(EssayViewModel::class, { parent.viewModelStore }).value
        items.add(parentFragmentVM)

        val grandParent = requireParentFragment().requireParentFragment()
        grandParentFragmentVM = createViewModelLazy(EssayListViewModel::class, { grandParent.viewModelStore }).value
        items.add(grandParentFragmentVM)

        // Looked up in the grandparent's store as well, so it is shared with other fragments under
        // the same grandparent.
        sharedVM = createViewModelLazy(EssayVipViewModel::class, { grandParent.viewModelStore }).value
        items.add(sharedVM)
    }

    private fun setupRecyclerView() {
        // Starts empty; tags arrive only through onTagsLoaded.
        tagAdapter = EssayTagAdapter(emptyList(), parentFragmentVM.keyword, tagClickListener)
        essayRecyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        // Uses the recycled view pool held by the grandparent's view model, so view holders can be
        // reused across RecyclerViews that share it.
        essayRecyclerView.setRecycledViewPool(grandParentFragmentVM.holder)

        val space = DensityUtil.dp2px(5f)
        essayRecyclerView.addItemDecoration(SpacingItemDecoration(space, space * 2, space))
        essayRecyclerView.setHasFixedSize(true)
        essayRecyclerView.adapter = tagAdapter
    }

    /**
     * The tag list is registered before the selected tag, so when both already hold values the
     * tags can be in the adapter before onRecentTagChanged looks one up by name.
     */
    private fun observeViewModels() {
        parentFragmentVM.tagListData.observe(viewLifecycleOwner, { tags -> onTagsLoaded(this, tags) })
        parentFragmentVM.selectedTagData.observe(viewLifecycleOwner, { tag -> onRecentTagChanged(this, tag) })
        sharedVM.networkAvailable.observe(viewLifecycleOwner, { available -> onEmptyStateChecked(this, available) })
        parentFragmentVM.loadStatus.observe(viewLifecycleOwner, { status -> onLoadingStatusChanged(this, status) })
    }

}
