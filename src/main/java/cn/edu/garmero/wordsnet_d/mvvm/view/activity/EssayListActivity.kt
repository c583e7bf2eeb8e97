/*
 * Shows a paged list of essays for one category in a RecyclerView built in code, and connects it
 * to two view models. EssayListViewModel supplies essay pages, reading-log updates, ad data and
 * load state as LiveData. Item clicks go to EssayVipViewModel, whose tipsLive params launch a
 * detail intent from FlutterBridge; its essayLive result triggers a log fetch for that row. Once
 * ad data arrives, an ad helper wraps the adapter, and its position mapping is used for item
 * updates. onCreate has to register the result launcher and build the RecyclerView before
 * observing, because the observers use both.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.essay.EssayListAdapter
import cn.edu.garmero.wordsnet_d.adapter.essay.EssaySimpleListAdapter
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants
import cn.edu.garmero.wordsnet_d.bean.essay.Essay
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd
import cn.edu.garmero.wordsnet_d.bean.sync.EssayLog
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayDetailParams
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayVipViewModel
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.EssayListViewModel
import cn.edu.garmero.wordsnet_d.ui.view.SpacingItemDecoration
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.FlutterBridge
import cn.edu.garmero.wordsnet_d.util.adapter.AdHelper
import cn.edu.garmero.wordsnet_d.util.adapter.AdListLoader
import cn.edu.garmero.wordsnet_d.util.adapter.OriginAdapterWrapper
import cn.edu.garmero.wordsnet_d.util.adapter.SingleAdHelper
import cn.edu.garmero.wordsnet_d.util.loadstate.LoadState
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class EssayListActivity : BaseVMActivity<EssayListViewModel>() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var sharedVM: EssayVipViewModel
    private lateinit var essayDetailLauncher: ActivityResultLauncher<Intent>
    /**
     * Inflated with recyclerView as the parent for layout params but not attached; being lazy, it
     * needs recyclerView to be set first, which initRecyclerView does before any observer runs.
     */
    private val loadingView by lazy { layoutInflater.inflate(R.layout.layout_loading, this.recyclerView, false) }
    private val errorView by lazy {
        layoutInflater.inflate(R.layout.layout_load_error, this.recyclerView, false).apply {
            findViewById<View>(R.id.errorImg).updateLayoutParams<ConstraintLayout.LayoutParams> {
                topMargin = DensityUtil.dpToPx(200f)
            }
            // Tapping anywhere on the error screen retries the load.
            setOnClickListener { onRetryClick(it) }
        }
    }

    private val emptyView by lazy { layoutInflater.inflate(R.layout.layout_load_empty, recyclerView, false) }
    private var adapter: BaseQuickAdapter<Essay, BaseViewHolder>? = null
    private val loadMoreListener = OnLoadMoreListener { onLoadMore() }
    /**
     * onEssayDetailResult later reads a position from the returned params to find which row to
     * refresh.
     */
    private val itemClickListener = { essay: Essay, position: Int ->
        sharedVM.openEssay(EssayDetailParams(
            essayId = essay.id,
            position = position,
            categoryId = viewModel.categoryId
        ))
        viewModel.removeEssay(essay)
    }
    /**
     * Null until the first ad result arrives; after that it holds whichever helper setupAd picked,
     * and the previous one is released when it is replaced.
     */
    private var adController: AdHelper? = null

    companion object Launcher {
        /**
         * The collect variant sets isCollect and no tag, while createTagIntent sets a tag but not
         * isCollect; only name is read in this class, for the title.
         */
        fun createIntent(activity: Activity, categoryId: Int, name: String): Intent {
            return Bundle().apply {
                putInt("categoryId", categoryId)
                putBoolean("isCollect", true)
                putString("name", name)
            }.let { Intent(activity, EssayListActivity::class.java).putExtras(it) }
        }

        fun createTagIntent(activity: Activity, categoryId: Int, tag: String, name: String): Intent {
            return Bundle().apply {
                putInt("categoryId", categoryId)
                putString("tag", tag)
                putString("name", name)
            }.let { Intent(activity, EssayListActivity::class.java).putExtras(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedVM = ViewModelProvider(this)[EssayVipViewModel::class.java]
        // Registration happens in onCreate because launchers must be registered before the
        // activity reaches STARTED; results are passed to sharedVM.launcher.
        essayDetailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), sharedVM.launcher)
        initRecyclerView()
        // The RecyclerView is the entire content view; no XML layout is used.
        setContentView(recyclerView)
        setTitle(intent?.extras?.getString("name") ?: "")
        // observe vm
        observeViewModels()
    }

    override fun onDestroy() {
        super.onDestroy()
        adController?.onDataInvalidated()
    }

    private fun initRecyclerView() {
        // The adapter type is chosen once from isVip and stays fixed for the activity's lifetime;
        // both types are built on the list from getEssays.
        this.adapter = if (viewModel.isVip) EssaySimpleListAdapter(viewModel.getEssays(), itemClickListener)
        else EssayListAdapter(viewModel.getEssays(), itemClickListener)
        adapter?.loadMoreModule?.also {
            it.setOnLoadMoreListener(loadMoreListener)
            // Load-more fires when the list is scrolled to within two items of the end.
            it.preLoadNumber = 2
        }
        this.recyclerView = RecyclerView(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Bottom padding with clipToPadding off lets the last item scroll clear of the bottom
            // 60dp while rows still draw into the padding.
            setPadding(0, 0, 0, DensityUtil.dpToPx(60f))
            clipToPadding = false
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(SpacingItemDecoration(top = DensityUtil.dpToPx(15f)))
            setHasFixedSize(true)
            adapter = this@EssayListActivity.adapter
        }
        adapter?.onAttachedToRecyclerView(this.recyclerView)
    }

    private fun onLoadMore() {
        viewModel.loadMore()
    }

    private fun observeViewModels() {
        sharedVM.tipsLive.observe(this) { params -> openEssayDetail(params) }
        sharedVM.essayLive.observe(this) { params -> onEssayDetailResult(params) }
        viewModel.essayLiveData.observe(this) { pair -> onEssaysLoaded(pair) }
        viewModel.logLiveData.observe(this) { pair -> onEssayLogUpdated(pair) }
        viewModel.adLiveData.observe(this) { pair -> onAdsLoaded(pair) }
        sharedVM.vipState.observe(this) { collect -> onCollectToggled(collect) }
        viewModel.loadState.observe(this) { state -> onLoadStateChanged(state) }
    }

    private fun openEssayDetail(params: Map<String, Any>) {
        val intent = FlutterBridge.buildIntent("essay", params)
        essayDetailLauncher.launch(intent)
    }

    private fun onEssayDetailResult(params: EssayDetailParams) {
        val position = params.position
        // A null or negative position means there is no row to update, so no log is fetched and no
        // result is set; otherwise the caller gets RESULT_OK with the tag.
        if (position != null && position >= 0) {
            viewModel.fetchLog(params.essayId, position)
            setResult(RESULT_OK, Intent().putExtra("tag", viewModel.tag))
        }
    }

    private fun onEssaysLoaded(pair: Pair<Boolean, List<Essay>>) {
        val list = pair.second
        // An empty page ends paging, and true hides the end footer; the empty view appears only if
        // the adapter also holds no earlier data.
        if (list.isEmpty()) {
            adapter?.loadMoreModule?.loadMoreEnd(true)
            if (adapter?.data?.isEmpty() == true) adapter?.setEmptyView(emptyView)
        } else {
            list.forEach {
                val id = it.id
                // Flags the essay whose id matches the stored log id so it shows as the most
                // recently read.
                if (id == viewModel.essayLogId) {
                    it.recentlyEssay = true
                }
            }
            adapter?.addData(list)
            adapter?.loadMoreModule?.loadMoreComplete()
        }
    }

    private fun onEssayLogUpdated(pair: Pair<Int, EssayLog?>) {
        // pair.first is a position in the essay data; with an ad controller it is mapped into
        // wrapped-adapter terms, and without one it is used unchanged.
        val wrappedPosition = adController?.toWrappedPosition(pair.first) ?: pair.first
        if (wrappedPosition >= 0) {
            val list = adapter?.data
            if (!list.isNullOrEmpty() && list.size > wrappedPosition) {
                val item = list[wrappedPosition]
                item.essayLog = pair.second
                item.recentlyEssay = true
                // Payload 1 requests a partial rebind instead of a full one.
                adapter?.notifyItemChanged(wrappedPosition, 1)
                //refresh previous log
                viewModel.essayLogId?.also { logId ->
                    val index = adapter?.data?.indexOfFirst { essay -> essay.id == logId } ?: -1
                    // Clears the flag on the previously logged row unless it is the same row.
                    // Example: if the old log essay sits at index 3 and the update targets 5, row
                    // 3 is unflagged and essayLogId becomes the id at row 5.
                    if (index >= 0 && index != wrappedPosition) {
                        adapter?.data?.get(index)?.recentlyEssay = false
                        adapter?.notifyItemChanged(index, 1)
                    }
                }
                viewModel.essayLogId = item.id
            }
        }
    }

    private fun onAdsLoaded(pair: Pair<List<CustomAd>?, CustomAd?>) {
        setupAd(pair.first, pair.second)
    }

    private fun onCollectToggled(collect: Boolean) {
        viewModel.loadAd(collect)
    }

    private fun setupAd(ads: List<CustomAd>?, umengAd: CustomAd?) {
        when {
            umengAd == null -> OriginAdapterWrapper(adapter, this)
            // No umeng ad gives a plain wrapper, a COMPANY_YOUDAO ad gives a single-ad helper, and
            // anything else loads the ad list.
            umengAd.companyId == AdConstants.COMPANY_YOUDAO -> SingleAdHelper(adapter, this, viewModel.isVip)
            else -> AdListLoader(adapter, this, ads, viewModel.isVip)
        }.also { adController?.release(); adController = it }.also { it.onDataChanged() }.also {
            // The RecyclerView switches to the adapter the new controller reports, after the old
            // controller has been released and the new one notified.
            recyclerView.adapter = it.getOriginalAdapter()
        }
    }

    private fun onLoadStateChanged(state: LoadState) {
        // The full-screen spinner appears only when the shown adapter has zero items, so loading a
        // further page keeps existing rows visible.
        if (state == LoadState.LOADING && recyclerView.adapter?.itemCount == 0) {
            updateEmptyView(LoadState.LOADING)
            return
        }
        if (state == LoadState.ERROR) {
            adapter?.loadMoreModule?.loadMoreFail()
            // With rows already shown, an error only marks the load-more footer as failed; the
            // full error view appears only when there is no data.
            if (adapter?.data?.isNotEmpty() != true)
                updateEmptyView(LoadState.ERROR)
        } else {
            updateEmptyView(LoadState.SUCCESS)
        }
    }

    private fun onRetryClick(view: View) {
        viewModel.loadData()
        // Hides the error view right away; if the list is still empty, the next LOADING state
        // shows the spinner.
        updateEmptyView(LoadState.SUCCESS)
    }

    private fun updateEmptyView(state: LoadState) {
        when (state) {
            LoadState.LOADING -> {
                // Clears the data first, since the adapter shows its empty view only when it holds
                // no items.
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
}
