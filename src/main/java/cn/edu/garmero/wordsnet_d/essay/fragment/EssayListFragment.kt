/*
 * Shows one category's paged essay list in a RecyclerView built in code, with its state taken from
 * three view models owned by the parent and grandparent fragments. The view models are assigned in
 * initViews and read from onViewCreated onward, so initViews has to run first. LiveData observers
 * then drive the screen: they reset or append pages, swap the adapter's empty view between
 * loading, error and empty, and patch per-essay logs by position. They also rewrap the adapter in
 * an ad helper whenever ad data arrives. Positions passed between the view model and the adapter
 * go through adHelper when one exists.
 */
package cn.edu.garmero.wordsnet_d.essay.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.garmero.wordsnet_d.adapter.essay.EssayListAdapter
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants
import cn.edu.garmero.wordsnet_d.bean.essay.Essay
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd
import cn.edu.garmero.wordsnet_d.bean.sync.EssayLog
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayDetailParams
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayListViewModel
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayVipViewModel
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayViewModel
import cn.edu.garmero.wordsnet_d.ui.view.SpacingItemDecoration
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.loadstate.LoadState
import cn.edu.garmero.wordsnet_d.util.adapter.AdHelper
import cn.edu.garmero.wordsnet_d.util.adapter.AdListLoader
import cn.edu.garmero.wordsnet_d.util.adapter.OriginAdapterWrapper
import cn.edu.garmero.wordsnet_d.util.adapter.SingleAdHelper
import com.chad.library.adapter.base.listener.OnLoadMoreListener

class EssayListFragment : BaseCollectionFragment() {

    /**
     * Set in initViews: scoped to the parent fragment, which owns paging, read marks, logs and
     * ads.
     */
    lateinit var parentFragmentVM: EssayViewModel
    /**
     * Scoped to the grandparent fragment; here it only supplies the shared view holder pool.
     */
    lateinit var grandParentFragmentVM: EssayListViewModel
    /**
     * Same owner as grandParentFragmentVM; carries the VIP state, the opened essay and network
     * availability.
     */
    lateinit var sharedVM: EssayVipViewModel

    lateinit var essayRecyclerView: RecyclerView
    /**
     * Holds only essays; once setupAd runs, the RecyclerView shows the ad helper's wrapped adapter
     * instead.
     */
    var adapter: EssayListAdapter? = null
        private set
    /**
     * Null until the first adsData emission, then replaced on every emission.
     */
    var adHelper: AdHelper? = null
        private set

    /**
     * Built once by the parent, which must be an EssayFragment or the cast throws, and reused as
     * the adapter's empty view.
     */
    private val loadingView by lazy {
        (parentFragment as EssayFragment).createProgressView()
    }
    private val errorView by lazy {
        (parentFragment as EssayFragment).createErrorView {
            // Retry only removes the error view; it does not request data itself.
            updateViewState(LoadState.SUCCESS)
        }
    }
    private val emptyView by lazy {
        (parentFragment as EssayFragment).createEmptyView()
    }
    /**
     * Marks the essay read before asking the shared view model to open it with its position and
     * the current category.
     */
    private val onEssayClick: (Essay, Int) -> Unit = { essay, position ->
        parentFragmentVM.markEssayRead(essay)
        sharedVM.openEssay(EssayDetailParams(essay.id, position, parentFragmentVM.currentCategoryId))
    }
    /**
     * New pages come back through essayListData, not from this call.
     */
    private val loadMoreListener = OnLoadMoreListener { parentFragmentVM.loadNextPage() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 手动创建 RecyclerView 并配置其属性
        essayRecyclerView = RecyclerView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // 设置 padding
            setPadding(0, 0, 0, DensityUtil.dp(60f))

            // 设置 clipToPadding 为 false，使内容能在 padding 区域内显示
            clipToPadding = false
        }

        return essayRecyclerView
    }

    /**
     * Releases the ad helper and unhooks the listener and adapter before super, so nothing keeps
     * the destroyed view alive.
     */
    override fun onDestroyView() {
        adHelper?.release()
        adapter?.loadMoreModule?.setOnLoadMoreListener(null)
        essayRecyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        observeViewModels()
    }

    private fun initRecyclerView() {
        adapter = EssayListAdapter(
            ArrayList(),
            onEssayClick
        ).apply {
            loadMoreModule.apply {
                setOnLoadMoreListener(loadMoreListener)
                // Load-more fires when the list is scrolled to within 3 items of its end.
                preLoadNumber = 3
            }
        }
        essayRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The pool comes from the grandparent's view model, so every list under it reuses the
            // same view holders.
            setRecycledViewPool(grandParentFragmentVM.holder)
            addItemDecoration(SpacingItemDecoration(bottom = DensityUtil.dp(10f)))
            setHasFixedSize(true)
            adapter = this@EssayListFragment.adapter
        }
    }

    private fun observeViewModels() {
        parentFragmentVM.apply {
            // 文章数据更新
            essayListData.observe(viewLifecycleOwner) { (isReset, newList) ->
                onEssayListChanged(isReset, newList)
            }

            // 加载状态监听
            loadStatus.observe(viewLifecycleOwner) { status ->
                onLoadStateChanged(status)
            }

            // 文章日志更新
            logData.observe(viewLifecycleOwner) { (position, log) ->
                onEssayLogLoaded(position, log)
            }

            // 文章广告监听
            adsData.observe(viewLifecycleOwner) { (ads, ad) ->
                onAdChanged(ads, ad)
            }
        }

        // 是否触发广告
        sharedVM.vipState.observe(viewLifecycleOwner) { showAd ->
            onShowAdChanged(showAd)
        }

        // 拉取文章日志
        sharedVM.essayLive.observe(viewLifecycleOwner) { essayParams ->
            onEssayUpdated(essayParams)
        }

        // 满足条件时重新加载文章
        sharedVM.networkAvailable.observe(viewLifecycleOwner) { showAd ->
            onRetryEnabled(showAd)
        }
    }

    override fun initViews() {
        // ViewModel 分别取自父 Fragment 与祖父 Fragment
        val parent = requireParentFragment()
        // ownerProducer returns the parent, so this is the same instance the parent fragment uses.
        val parentVM: EssayViewModel by viewModels(ownerProducer = { parent })
        viewModelList.add(parentVM)
        parentFragmentVM = parentVM

        val grandParent = requireParentFragment().requireParentFragment()
        val grandParentVM: EssayListViewModel by viewModels(ownerProducer = { grandParent })
        viewModelList.add(grandParentVM)
        grandParentFragmentVM = grandParentVM

        // Same owner as the grandparent view model above.
        val sharedOwner = requireParentFragment().requireParentFragment()
        val shared: EssayVipViewModel by viewModels(ownerProducer = { sharedOwner })
        viewModelList.add(shared)
        sharedVM = shared
    }

    // 处理文章列表数据更新
    private fun onEssayListChanged(
        isReset: Boolean,
        newList: List<Essay>
    ) {
        // A reset clears the rows and scrolls to the top before the new page is appended, so stale
        // items never mix with fresh ones.
        if (isReset) {
            adapter?.setList(emptyList())
            essayRecyclerView.scrollToPosition(0)
            adHelper?.refresh()
        }

        // An empty page ends paging. If nothing was loaded at all, such as a reset with an empty
        // list, the empty view is shown.
        if (newList.isEmpty()) {
            adapter?.loadMoreModule?.loadMoreEnd(true)
            if (adapter?.data?.isEmpty() == true) {
                adapter?.setEmptyView(emptyView)
            }
        } else {
            adapter?.addData(newList)
            adapter?.loadMoreModule?.loadMoreComplete()
        }
    }

    // 处理加载状态变化
    private fun onLoadStateChanged(status: LoadState?) {
        // LOADING shows the full-screen loader only when the displayed adapter, which may be the
        // ad wrapper, has no items. Otherwise it just clears the empty view.
        when (status) {
            LoadState.LOADING -> {
                val adapter = essayRecyclerView.adapter
                if ((adapter?.itemCount ?: 0) == 0) {
                    updateViewState(LoadState.LOADING)
                    return
                }
                updateViewState(LoadState.SUCCESS)
            }

            // The load-more footer shows the failure, and the full-screen error appears only when
            // no essays are held.
            LoadState.ERROR -> {
                this.adapter?.loadMoreModule?.loadMoreFail()
                if (this.adapter?.data.isNullOrEmpty()) {
                    updateViewState(LoadState.ERROR)
                }
            }

            else -> updateViewState(LoadState.SUCCESS)
        }
    }

    // 处理文章日志更新
    private fun onEssayLogLoaded(position: Int, log: EssayLog?) {
        // Without an ad helper, the incoming position is used directly as the data index. The
        // bounds check below drops positions past the end.
        val index = adHelper?.toDataPosition(position) ?: position
        if (index >= 0 && !adapter?.data.isNullOrEmpty()) {
            if ((adapter?.data?.size ?: 0) > index) {
                adapter?.data?.get(index)?.essayLog = log
                // Payload 1 is passed so the adapter can rebind the row partially.
                adapter?.notifyItemChanged(index, 1)
            }
        }
    }

    // 处理广告数据变化
    private fun onAdChanged(
        adsList: List<CustomAd>,
        firstAd: CustomAd?
    ) {
        setupAd(adsList, firstAd)
    }

    // 处理显示广告状态变化
    private fun onShowAdChanged(showAd: Boolean) {
        // The VIP state is forwarded as the ad switch for the parent view model.
        parentFragmentVM.setAdEnabled(showAd);
    }

    // 处理文章选中更新
    private fun onEssayUpdated(essayParams: EssayDetailParams) {
        // 如果接收到的更新参数是针对当前分类的，则进行处理
        if (essayParams.categoryId == parentFragmentVM.currentCategoryId) {
            // A negative essay id means there is nothing to fetch.
            if (essayParams.essayId < 0){
                return
            }
            var position: Int? = essayParams.position

            // 未携带有效位置时，按文章 id 在列表中查找
            if (position == null || position < 0) {
                val index = adapter?.data?.indexOfFirst { it.id == essayParams.essayId }
                if (index == null || index < 0) {
                    return
                }
                position = adHelper?.toOriginalPosition(index)
            }

            position?.let {
                if (it >= 0)  parentFragmentVM.loadEssayLog(essayParams.essayId, it)
            }
        }
    }

    // 列表为空且加载失败时重新加载
    private fun onRetryEnabled(networkAvailable: Boolean?) {
        // A reload happens only when the network is back, no essays are held and the last load
        // failed.
        if (networkAvailable == true && adapter?.data.isNullOrEmpty() && parentFragmentVM.loadStatus.value == LoadState.ERROR) {
            parentFragmentVM.reloadEssays()
        }
    }

    /**
     * LOADING and ERROR both clear the list so their view fills the screen. Every other state just
     * removes the empty view.
     */
    private fun updateViewState(state: LoadState) {
        when (state) {
            LoadState.LOADING -> {
                adapter?.setList(emptyList())
                adapter?.setEmptyView(loadingView)
            }

            LoadState.ERROR -> {
                adapter?.setList(emptyList())
                adapter?.setEmptyView(errorView)
            }

            else -> {
                adapter?.removeEmptyView()
            }
        }
    }

    private fun setupAd(adsList: List<CustomAd>, firstAd: CustomAd?) {
        // With no first ad, the plain wrapper is used. A first ad from AdConstants.COMPANY_YOUDAO
        // gets the single-ad helper, and any other company gets the list loader with every ad.
        adHelper = when {
            firstAd == null -> OriginAdapterWrapper(adapter, requireActivity())
            firstAd.companyId == AdConstants.COMPANY_YOUDAO -> SingleAdHelper(
                adapter,
                requireActivity(), false
            )

            else -> AdListLoader(
                adapter,
                requireActivity(),
                adsList, false
            )
        }

        // The helper is initialised and started before its wrapped adapter replaces the one on the
        // RecyclerView.
        adHelper!!.init()
        adHelper!!.start()
        essayRecyclerView.adapter = adHelper!!.getWrappedAdapter()
    }
}
