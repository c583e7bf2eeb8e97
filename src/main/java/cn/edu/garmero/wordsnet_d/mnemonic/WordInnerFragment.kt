/*
 * Shows one word in a two-page pager, with a detail page and an exam-extension page, and hides the
 * tab strip whenever the extension data is empty. The word and the test flag travel through the
 * argument bundle and are read back in onCreate. They are then handed to a WordDetailViewModel
 * scoped to this fragment, whose example LiveData sets the tab visibility and fills a
 * VipFreeViewModel scoped to the host activity. In test mode the fragment can also follow the
 * activity's WordLearnViewModel, clearing the cache and offering a one-time hint popup on refresh.
 */
package cn.edu.garmero.wordsnet_d.mnemonic

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.LearnPagerAdapter
import cn.edu.garmero.wordsnet_d.bean.word.KaoyanBean
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.detail.viewmodel.VipFreeViewModel
import cn.edu.garmero.wordsnet_d.detail.viewmodel.WordDetailViewModel
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.WordLearnViewModel

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import kotlinx.android.synthetic.main.fragment_word_inner.*

class WordInnerFragment: BaseCollectionFragment() {

    private var word: WordBean? = null
    private var testMode = false
    private lateinit var fragmentViewModel: WordDetailViewModel // 该viewModel仅用于该fragment
    private var testViewModel: WordLearnViewModel?= null // 当testMode==true时为activity的ViewModel, 否则为null
    private lateinit var kaoyanExpandDetailViewModel: VipFreeViewModel
    private var pagerAdapter: LearnPagerAdapter? = null

    // The keys written here must match the ones read back in onCreate.
    fun putWordArguments(word: WordBean?, testMode: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean("isTestMode", testMode)
        bundle.putSerializable("word", word)
        super.setArguments(bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The arguments are read before super.onCreate so the fields are already set when it runs;
        // a missing bundle gives testMode false and word null.
        testMode = arguments?.getBoolean("isTestMode") ?: false
        word = arguments?.getSerializable("word") as WordBean?
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_word_inner, group, false)
    }

    override fun onResume() {
        super.onResume()
        // This reloads on every resume, so fragmentViewModel must already be assigned in initViews
        // by now, or the lateinit access throws.
        fragmentViewModel.reloadAll()
    }

    override fun initViews() {
        // With this fragment as owner, the detail ViewModel belongs to this instance only; the one
        // below uses the host activity as owner, so anything asking that activity's store for it
        // gets the same object.
        fragmentViewModel = viewModels<WordDetailViewModel>(ownerProducer = { this }).also {
            viewModelRs.add(it.value)
        }.value

        val hostActivity = requireActivity()
        kaoyanExpandDetailViewModel = viewModels<VipFreeViewModel>(ownerProducer = { hostActivity }).also {
            viewModelRs.add(it.value) // 注册viewModel
        }.value

        // Only test mode reaches the activity's WordLearnViewModel; otherwise testViewModel stays
        // null and every safe call in setObservers does nothing.
        if (testMode) {
            if (!isAdded) {
                throw IllegalArgumentException("需要在isAdded()之后调用该方法")
            }
            testViewModel = activityViewModels<WordLearnViewModel>().value // activity的ViewModel
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
        bindWordData()
    }

    private fun setupViewPager() {
        val adapter = LearnPagerAdapter(childFragmentManager, lifecycle)
        pagerAdapter = adapter
        wordInnerViewPager.adapter = adapter
        TabLayoutMediator(wordInnerTabLayout, wordInnerViewPager) { tab, position ->
            setTabTitle(tab, position)
        }.attach()
        // Passing true here starts with the tab strip hidden and swiping locked, until the example
        // data reports extension content.
        setTabsVisible(true)
    }

    private fun setTabTitle(tab: TabLayout.Tab, position: Int) {
        tab.text = when(position) {
            0 -> "详情"
            else -> "考研拓展"
        }
    }

    // Observers are added only when enabled and attached, bound to viewLifecycleOwner; any other
    // call removes them, which works because the lazy properties return the same instances each
    // time.
    fun setObservers(enabled: Boolean) {
        if (isAdded && enabled) {
            testViewModel?.mnemonicTip?.observe(viewLifecycleOwner, refreshObserver)
            testViewModel?.isReady?.observe(viewLifecycleOwner, dataObserver)
        } else {
            testViewModel?.mnemonicTip?.removeObserver(refreshObserver)
            testViewModel?.isReady?.removeObserver(dataObserver)
        }
    }

    private val refreshObserver by lazy {
        Observer<Boolean> {
            if (it) fragmentViewModel.clearCache()
        }
    }

    private val dataObserver by lazy {
        Observer<Boolean> {
            fragmentViewModel.dataLoaded = it
            // The flag is always recorded, but the hint popup is offered only while the detail
            // ViewModel is refreshing.
            if (fragmentViewModel.refreshing) { // 刷新操作时调用该方法
                maybeShowMnemonicTip()
            }
        }
    }

    /** 隐藏助记提示只显示一次 */
    private fun maybeShowMnemonicTip() {
        // The preference acts as a shown-once flag: showMnemonicPopup sets it to true, so every
        // later call skips the popup.
        val showTip = UserPreferences.getBooleanSetting("show_word_inner_hide_mnemonic_dialog")
        if (!showTip) {
            requireView().postDelayed({ showMnemonicPopup(this) }, 250)
        }
    }

    private fun showMnemonicPopup(o: WordInnerFragment) {
        val rootView = o.layoutInflater.inflate(R.layout.pop_up_window_hide_mnemonic_tip, null)

        // The popup is full width and 600 pixels tall, and it is placed 200 pixels up from the
        // bottom of the fragment's view; a tap on it or outside it closes it.
        val popupWindow = PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, 600)
        //点击弹窗后popupWindow消失
        rootView.setOnClickListener {
            dismissPopup(popupWindow, it)
        }
        popupWindow.isOutsideTouchable = true
        popupWindow.animationStyle = R.style.popup_window_bottom_anim_style
        popupWindow.showAtLocation(o.requireView(), Gravity.BOTTOM, 0, 200)
        UserPreferences.putBooleanSetting("show_word_inner_hide_mnemonic_dialog", true)
    }

    private fun dismissPopup(popupWindow: PopupWindow, v: View) {
        popupWindow.dismiss()
    }

    private fun bindWordData() {
        word?.apply {
            fragmentViewModel.showWord(this, testMode)
        }

        fragmentViewModel.example.observe(viewLifecycleOwner) {
            applyWordExpandDetail(it)
        }
    }

    private fun applyWordExpandDetail(kaoyan: KaoyanBean?) {
        // A null or empty kaoyan passes true, which leaves only page 0 with swiping off; non-empty
        // data shows the tabs and allows swiping.
        setTabsVisible(kaoyan == null || kaoyan.isEmpty())  // 考研拓展为空时只显示word详情界面
        kaoyanExpandDetailViewModel.currentWord.value = kaoyan
    }

    // Passing true hides the tab layout and divider, disables swiping and forces page 0; passing
    // false shows them and re-enables swiping without changing the page.
    private fun setTabsVisible(visible: Boolean) {
        if (visible) {
            wordInnerTabLayout.visibility = View.GONE
            wordInnerDivider.visibility = View.GONE
            wordInnerViewPager.isUserInputEnabled = false
            wordInnerViewPager.setCurrentItem(0)
        } else {
            wordInnerTabLayout.visibility = View.VISIBLE
            wordInnerDivider.visibility = View.VISIBLE
            wordInnerViewPager.isUserInputEnabled = true
        }
    }

    // Swaps the word in place and is ignored for a null word or a detached fragment; the detail
    // child's inner views are hidden first, and the pager returns to page 0 before the new word
    // loads.
    fun showWord(newWord: WordBean?, testMode: Boolean) {
        if (newWord == null || !isAdded)
            return
        val detail = childFragmentManager.fragments.firstOrNull { it is WordDetailFragment }
        (detail as? WordDetailFragment)?.hideInnerViews()

        this.testMode = testMode
        this.word = newWord
        wordInnerViewPager.setCurrentItem(0)
        fragmentViewModel.showWord(newWord, testMode)
    }
}
