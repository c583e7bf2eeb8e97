/*
 * Main book-selection screen: a ViewPager2 with one page per book level, plus a TabLayout labelled
 * by level name. The level-list LiveData sets the page count and starting page, and the
 * publish-index LiveData later jumps between pages. For book type 1, a catalogue menu item opens
 * the level-classify destination and is shown only while this fragment is the current navigation
 * destination. For book type 2, the tabs and divider are hidden. A destination listener is added
 * in onViewCreated and removed in onDestroyView, and activityVM must be set by initViews before
 * either runs.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.fragment.select_book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.SelectBookViewModel
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.util.ZmIcon
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class SelectBookFragment : BaseCollectionFragment() {

    private lateinit var activityVM: SelectBookViewModel
    /**
     * Stays null unless book type is 1 and the menu was inflated, hence the safe calls that use
     * it.
     */
    private var catalogueMenuItem: MenuItem? = null

    /**
     * Kept as a field so the same instance that was added can be removed in onDestroyView.
     */
    private val destinationListener = NavController.OnDestinationChangedListener { controller, destination, bundle ->
        onDestinationChanged(controller, destination, bundle)
    }


    /**
     * 切换到指定页面
     */
    private fun selectPage(page: Int) {
        // Passing false jumps without a scroll animation.
        requireView().findViewById<ViewPager2>(R.id.selectBookViewPager).setCurrentItem(page, false)
    }


    /**
     * 收到书籍数据后绑定viewpager和tablayout
     */
    private fun bindBookLevels(m: Pair<List<*>, Int>?) {
        // A null emission leaves the pager and tabs as they are.
        if (m != null) {
            val pageCount = m.first.size
            val pagerAdapter = BookTypePagerAdapter(this, pageCount, activityVM.getBookType()!!)
            requireView().findViewById<ViewPager2>(R.id.selectBookViewPager).apply {
                adapter = pagerAdapter
                // The offscreen limit equals the page count, so every page stays alive; with 5
                // levels, all 5 pages are retained.
                offscreenPageLimit = m.first.size
                // The pair's second component is the starting page index, applied without
                // animation.
                setCurrentItem(m.second, false)
            }
            // The mediator is attached after the adapter is set and creates one tab per pager
            // page, labelling tab i with the view model's level name for i.
            TabLayoutMediator(requireView().findViewById(R.id.selectBookTabLayout), requireView().findViewById(R.id.selectBookViewPager)) { tab, i ->
                setTabText(tab, i)
            }.attach()
        }
    }

    private fun setTabText(tab: TabLayout.Tab, i: Int) {
        tab.text = activityVM.getLevelName(i)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_select_book, container, false)
    }

    private fun onDestinationChanged(controller: NavController, destination: NavDestination, bundle: Bundle?) {
        // The catalogue item is hidden on any other destination. The title is reset to the fixed
        // text on every destination change, including changes away from this fragment.
        catalogueMenuItem?.isVisible = destination.id == R.id.selectBookFragment
        requireActivity().title = "选择词书"
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val bookType = activityVM.getBookType()
        // Only book type 1 gets the catalogue menu, so for other types catalogueMenuItem stays
        // null.
        if (bookType == 1) {
            inflater.inflate(R.menu.select_book_catalogue_menu, menu)
            catalogueMenuItem = menu.findItem(R.id.selectBookCatalogueMenu)
            // The cast throws ClassCastException if the host activity is not a
            // BaseToolbarActivity.
            catalogueMenuItem?.icon = (requireActivity() as BaseToolbarActivity).getIconDrawable(ZmIcon.ZM_SELECT_BOOK_CATALOGUE)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.selectBookCatalogueMenu -> {
                val currentDestination = NavHostFragment.findNavController(this).currentDestination
                // The action is triggered only from selectBookFragment; from another destination,
                // NavController.navigate would throw because the action would not be found.
                if (currentDestination != null && currentDestination.id == R.id.selectBookFragment) {
                    NavHostFragment.findNavController(this).navigate(R.id.action_selectBookFragment_to_bookLevelClassifyFragment)
                }
                // The click is consumed even when the guard skips navigation.
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activityVM.getLevelListLiveData().observe(viewLifecycleOwner) {
            bindBookLevels(it)
        }
        activityVM.getPublishIndexLiveData().observe(viewLifecycleOwner) {
            selectPage(it)
        }
        val bookType = activityVM.getBookType()
        // Book type 2 has no tabs, so the tab strip and its divider are removed from layout.
        if (bookType == 2) {
            requireView().findViewById<TabLayout>(R.id.selectBookTabLayout).visibility = View.GONE
            requireView().findViewById<View>(R.id.selectBookDivider).visibility = View.GONE
        }
        // NavController calls a newly added listener at once with the current destination, so the
        // title and item visibility are set here too.
        NavHostFragment.findNavController(this).addOnDestinationChangedListener(destinationListener)
    }

    override fun onDestroyView() {
        // Removed before super.onDestroyView so the listener no longer fires into a fragment whose
        // view is gone.
        NavHostFragment.findNavController(this).removeOnDestinationChangedListener(destinationListener)
        super.onDestroyView()
    }

    override fun initViews() {
        // createViewModelLazy(...).value calls requireActivity() immediately, so the fragment must
        // already be attached.
        if (!isAdded) {
            throw IllegalArgumentException("需要在isAdded()之后调用该方法")
        }
        // 与宿主 Activity 共享的 ViewModel
        activityVM = createViewModelLazy(
            SelectBookViewModel::class,
            { requireActivity().viewModelStore },
            { requireActivity().defaultViewModelProviderFactory }
        ).value
    }
}
