/*
 * Hosts a pager of essay categories with synced tabs, a loading view and a retry-on-error view,
 * and starts an essay detail screen through an activity-result launcher. initViews picks the
 * host-activity HomeViewModel plus two fragment-scoped view models, and onViewCreated wires every
 * observer in setupObservers. Category lists build the pager adapter once, then later lists go to
 * that adapter. Page requests from the activity pass through fragmentVM.positionLive before the
 * pager is moved. Load-state changes toggle the error and loading views, and a restored network or
 * an error-view tap reloads data.
 */
package cn.edu.garmero.wordsnet_d.essay.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayDetailParams
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayListViewModel
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayVipViewModel
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.HomeViewModel
import com.google.android.material.tabs.TabLayoutMediator
import cn.edu.garmero.wordsnet_d.util.FlutterBridge
import cn.edu.garmero.wordsnet_d.util.loadstate.LoadState
import com.google.android.material.tabs.TabLayout
import com.mikepenz.iconics.view.IconicsImageView

class EssayFragment2 : BaseCollectionFragment() {

    /**
     * Stays null until the first category list arrives, and is reset on each view creation so a
     * new view gets its own adapter and tab mediator.
     */
    private var essayAdapter: EssayCategoryAdapter? = null
    /**
     * Assigned in setupObservers, so launchEssayDetail works only after onViewCreated has run.
     */
    private lateinit var essayDetailLauncher: ActivityResultLauncher<Intent>
    override fun initViews() {
        // The base class must call this only while the fragment is attached, because
        // activityViewModels needs the host activity.
        require(isAdded) { "\u9700\u8981\u5728isAdded()\u4e4b\u540e\u8c03\u7528\u8be5\u65b9\u6cd5" }
        val activityParentVM: HomeViewModel by activityViewModels()
        parentVM = activityParentVM
        // fragment-scoped view models are also registered with the base class
        val ownFragmentVM: EssayListViewModel by viewModels()
        viewModelList.add(ownFragmentVM)
        fragmentVM = ownFragmentVM
        val ownSharedVM: EssayVipViewModel by viewModels()
        viewModelList.add(ownSharedVM)
        sharedVM = ownSharedVM
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.essay_fragment_essay, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Categories are reloaded on every resume, not just on first display.
        fragmentVM.reload()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<IconicsImageView>(R.id.essayMenuIcon)
            .setOnClickListener(::showCategoryDialog)
        setupObservers()
    }

    private fun setupObservers() {
        // Registered from onViewCreated, before the fragment is started, as the Activity Result
        // API requires; results go to sharedVM.launcher.
        essayDetailLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            sharedVM.launcher
        )
        configureRecycledViewPool()
        sharedVM.tipsLive.observe(viewLifecycleOwner, ::launchEssayDetail)
        essayAdapter = null
        fragmentVM.categories.observe(viewLifecycleOwner) { list ->
            essayAdapter?.submitList(list) ?: let {
                essayAdapter = EssayCategoryAdapter(this, list.toMutableList())
                requireView().findViewById<ViewPager2>(R.id.essayViewPager).adapter = essayAdapter
                TabLayoutMediator(
                    requireView().findViewById(R.id.essayTabLayout),
                    requireView().findViewById(R.id.essayViewPager), true, false
                ) { tab, position -> bindTabTitle(tab, position) }.attach()
            }
        }
        fragmentVM.progress.observe(viewLifecycleOwner, ::onLoadStateChanged)
        sharedVM.networkAvailable.observe(viewLifecycleOwner, ::retryOnError)
        fragmentVM.positionLive.observe(viewLifecycleOwner, ::scrollToPageIfReady)
        parentVM.tabLiveData.observe(viewLifecycleOwner, ::onSelectedPageChanged)
        parentVM.refreshLiveData.observe(viewLifecycleOwner, ::forwardEssayEvent)
        requireView().findViewById<View>(R.id.essayErrorView).setOnClickListener(::onRetryClick)
    }

    private fun bindTabTitle(tab: TabLayout.Tab, position: Int) {
        tab.text = essayAdapter?.getCategoryName(position)
    }

    private fun configureRecycledViewPool() {
        // keeps no recycled views for this view type
        fragmentVM.holder = RecyclerView.RecycledViewPool().apply {
            this.setMaxRecycledViews(268436821, 0)
        }
    }

    /**
     * Position 0 and negative values are dropped here, so they never reach fragmentVM.
     */
    private fun onSelectedPageChanged(position: Int) {
        if (position > 0) {
            fragmentVM.setPosition(position)
        }
    }

    private fun scrollToPageIfReady(position: Int) {
        // With 5 pages, position 3 is posted and position 5 is ignored; while the pager has no
        // adapter the bound is 0 and every position is ignored.
        if (position >= 0 && position < (requireView().findViewById<ViewPager2>(R.id.essayViewPager).adapter?.itemCount
                ?: 0)
        ) {
            // Posting defers the jump until the pager's pending layout has run.
            requireView().findViewById<ViewPager2>(R.id.essayViewPager).post {
                selectPage(position)
            }
        }
    }

    private fun selectPage(position: Int) {
        requireView().findViewById<ViewPager2>(R.id.essayViewPager).setCurrentItem(position, false)
    }

    private fun launchEssayDetail(params: Map<String, Any>) {
        val intent = FlutterBridge.buildIntent("essay", params)
        essayDetailLauncher.launch(intent)
    }

    private fun retryOnError(connected: Boolean) {
        // Reloads only when connectivity returns while the last state was ERROR; in other states a
        // network change is ignored.
        if (connected && fragmentVM.progress.value == LoadState.ERROR) {
            fragmentVM.loadInitialData()
        }
    }

    private fun showCategoryDialog(view: View) {
        EssayCategoryDialog().show(childFragmentManager, "selectCategory")
    }

    private fun forwardEssayEvent(event: EssayDetailParams) {
        sharedVM.essayLive.value = event
    }

    private fun onRetryClick(view: View) {
        // Treating the state as SUCCESS hides both the error and the loading view before the
        // reload starts.
        showLoadState(LoadState.SUCCESS)
        fragmentVM.loadInitialData()
    }

    private fun onLoadStateChanged(state: LoadState) {
        showLoadState(state)
    }

    private fun showLoadState(state: LoadState) {
        // ERROR shows only the error view, LOADING shows only the loading view, and any other
        // state hides both.
        requireView().findViewById<View>(R.id.essayErrorView).visibility = if (state == LoadState.ERROR) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.essayLoadingView).visibility = if (state != LoadState.LOADING) View.GONE else View.VISIBLE
    }

    // ====================================== lateinit var ============================================
    lateinit var parentVM: HomeViewModel

    lateinit var fragmentVM: EssayListViewModel
    lateinit var sharedVM: EssayVipViewModel
}
