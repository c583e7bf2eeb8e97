/*
 * Shows one essay category page. It reads the category id and name from the fragment arguments and
 * copies the list page's config into its own view model. It then wires the header buttons, which
 * open the collection and record pages, and embeds a tag fragment or a list fragment in
 * essayFragmentContainer. Three view models drive the page: EssayListViewModel and
 * EssayVipViewModel come from the parent fragment's store and are shared, and EssayViewModel
 * belongs to this fragment. LiveData observers keep the current essay, the next-essay button, the
 * statistics icons and a category banner ad in sync with those view models.
 */
package cn.edu.garmero.wordsnet_d.essay.fragment

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants
import cn.edu.garmero.wordsnet_d.bean.essay.FilterReadStateEnum
import cn.edu.garmero.wordsnet_d.bean.json.CustomAdItem
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayDetailParams
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayListViewModel
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayViewModel
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayVipViewModel
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.EssayListActivity
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.FlutterBridge
import cn.edu.garmero.wordsnet_d.util.ScreenUtil
import cn.edu.garmero.wordsnet_d.util.ThemeManager
import cn.edu.garmero.wordsnet_d.util.ad.AdManager
import com.bumptech.glide.request.RequestOptions
import com.mikepenz.iconics.view.IconicsImageView
import com.mikepenz.iconics.view.IconicsTextView
import kotlin.jvm.internal.Ref

class EssayFragment : BaseCollectionFragment() {
    /**
     * Assigned in initViews from the parent fragment's ViewModelStore, so it is the same instance
     * the parent and its other children see.
     */
    lateinit var parentFragmentVM: EssayListViewModel
    /**
     * Scoped to this fragment's own store; onViewCreated reads it at once, so initViews must have
     * run before the view is created.
     */
    lateinit var fragmentVM: EssayViewModel
    lateinit var sharedVM: EssayVipViewModel
    /**
     * Its result callback reloads statistics, so the word, sentence and note icons reflect
     * anything changed on the opened page.
     */
    private lateinit var collectLauncher: ActivityResultLauncher<Intent>
    private lateinit var collectEssayLauncher: ActivityResultLauncher<Intent>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_essay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The -1 fallback only applies when there are no arguments at all; a bundle without the
        // key makes getInt return 0.
        fragmentVM.setCategoryId(arguments?.getInt("categoryId") ?: -1)
        fragmentVM.keyword = arguments?.getString("name") ?: ""
        // 保持和列表页状态一致
        fragmentVM.config = parentFragmentVM.config
        fragmentVM.reloadEssays()
        collectLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            fragmentVM.loadStatistics()
        }

        view.findViewById<IconicsTextView>(R.id.essaySelectTagBtn).setOnClickListener {
            val fragment = EssayTagSelectDialog()
            fragment.show(childFragmentManager, "selectTag")
        }
        collectEssayLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
        view.findViewById<View>(R.id.essayHeadView)
            .findViewById<ImageView>(R.id.essayCollectEssayView)
            .setOnClickListener {
                // 跳转到收藏与记录
                val intent =
                    EssayListActivity.createIntent(requireActivity(), fragmentVM.currentCategoryId, "收藏&记录")
                collectEssayLauncher.launch(intent)
            }
        view.findViewById<View>(R.id.essayHeadView)
            .findViewById<ImageView>(R.id.essayCollectWordView)
            .setOnClickListener {
                // The buttons pass tab indexes 0, 1 and 2 for word, sentence and note in that
                // order, and openCollectPage forwards the index unchanged.
                openCollectPage(0)
            }
        view.findViewById<View>(R.id.essayHeadView)
            .findViewById<ImageView>(R.id.essayCollectSentenceView)
            .setOnClickListener {
                openCollectPage(1)
            }
        view.findViewById<View>(R.id.essayHeadView)
            .findViewById<ImageView>(R.id.essayNoteView)
            .setOnClickListener {
                openCollectPage(2)
            }
        // All four header icons go through ThemeManager.dimViews in one call.
        ThemeManager.dimViews(
            view.findViewById<View>(R.id.essayHeadView).findViewById(R.id.essayCollectEssayView),
            view.findViewById<View>(R.id.essayHeadView).findViewById(R.id.essayCollectWordView),
            view.findViewById<View>(R.id.essayHeadView).findViewById(R.id.essayCollectSentenceView),
            view.findViewById<View>(R.id.essayHeadView).findViewById(R.id.essayNoteView),
        )
        initObservers()
    }

    /**
     * Builds a FlutterBridge intent for the "essay_knowledge" route carrying the current category
     * id and the tab index. It launches through collectLauncher, so statistics reload on return.
     */
    private fun openCollectPage(tapIndex: Int) {
        FlutterBridge.buildIntent("essay_knowledge", mapOf(
            "categoryId" to fragmentVM.currentCategoryId,
            "tapIndex" to tapIndex
        )).let {
            collectLauncher.launch(it)
        }
    }

    /**
     * lastSelected is a shared IntRef holding the last handled position. It starts at 0, so the
     * callback a Spinner fires for its initial selection at position 0 causes no setFilterState
     * call. Only a real change, say from 0 to 2, updates the filter and records 2.
     */
    class FilterSelectListener(private val lastSelected: Ref.IntRef, private val fragment: EssayFragment) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            if (lastSelected.element != position) {
                // The spinner position is used directly as an index into
                // FilterReadStateEnum.values().
                fragment.fragmentVM.setFilterState(FilterReadStateEnum.values()[position])
                lastSelected.element = position
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    private fun setupFilterSpinner() {
        // The spinner lists the stateName of every enum entry except the one named "收藏", in enum
        // order.
        val items = FilterReadStateEnum.values()
            .filterNot { it.stateName == "收藏" }
            .map { it.stateName }
        val adapter = ArrayAdapter(requireContext(), R.layout.textview_simple_spinner_item, items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.essaySelectStateSpinner).run {
            this.adapter = adapter
            // Moves the dropdown 30dp down from the spinner's top.
            dropDownVerticalOffset = DensityUtil.dpToPx(30f)
            // 记录上次选中的位置，只在选择变化时更新筛选状态
            val lastSelected = Ref.IntRef()
            onItemSelectedListener = FilterSelectListener(lastSelected, this@EssayFragment)
        }
    }

    /**
     * Each view model is also added to viewModelList, which the base class holds. parentFragmentVM
     * and sharedVM read the parent fragment's store, so they are shared across sibling pages.
     * fragmentVM reads this fragment's own store.
     */
    override fun initViews() {
        val parentFragment = requireParentFragment()
        val parentFragmentVMLazy =
            createViewModelLazy(EssayListViewModel::class, { parentFragment.viewModelStore }, null)
        viewModelList.add(parentFragmentVMLazy.value)
        parentFragmentVM = parentFragmentVMLazy.value
        val sharedParentFragment = requireParentFragment()
        val sharedVMLazy =
            createViewModelLazy(EssayVipViewModel::class, { sharedParentFragment.viewModelStore }, null)
        viewModelList.add(sharedVMLazy.value)
        sharedVM = sharedVMLazy.value
        val fragmentVMLazy = createViewModelLazy(EssayViewModel::class, { viewModelStore }, null)
        viewModelList.add(fragmentVMLazy.value)
        fragmentVM = fragmentVMLazy.value
    }

    /**
     * Inflates against essayFragmentContainer only to get fitting layout params, without
     * attaching, so the caller decides where the view goes. The image is pinned to top-centre 40dp
     * down, which assumes its layout parent is a FrameLayout.
     */
    fun createEmptyView(): View {
        val emptyView = layoutInflater.inflate(R.layout.layout_no_data, view?.findViewById<ViewGroup>(R.id.essayFragmentContainer), false)
        val view = emptyView.findViewById<View>(R.id.emptyImg)
        val params = view.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        params.topMargin = DensityUtil.dpToPx(40f)
        view.layoutParams = params
        return emptyView
    }

    /**
     * Tapping anywhere on the error view reloads essays first and then runs the caller's onClick.
     * The image's params are cast to ConstraintLayout params, so the layout must keep that parent.
     */
    fun createErrorView(onClick: () -> Unit): View {
        val errorView = layoutInflater.inflate(R.layout.layout_load_error, view?.findViewById<ViewGroup>(R.id.essayFragmentContainer), false)
        val view = errorView.findViewById<View>(R.id.errorImg)
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = DensityUtil.dpToPx(40f)
        view.layoutParams = params
        errorView.setOnClickListener {
            fragmentVM.reloadEssays()
            onClick()
        }
        return errorView
    }

    /**
     * Same pattern as createEmptyView, but the progress bar sits 60dp from the top.
     */
    fun createProgressView(): View {
        val progressView = layoutInflater.inflate(R.layout.layout_vip_load_progress, view?.findViewById<ViewGroup>(R.id.essayFragmentContainer), false)
        val view = progressView.findViewById<View>(R.id.progressBar)
        val params = view.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        params.topMargin = DensityUtil.dpToPx(60f)
        view.layoutParams = params
        return progressView
    }

    private fun initObservers() {
        val isVip = fragmentVM.isVip
        // isVip is read once here, so the embedded child and the filter bar do not change while
        // the view lives.
        if (isVip) {
            requireView().findViewById<LinearLayout>(R.id.filterContainer).visibility = View.GONE
            // The tag lookup stops the child from being replaced when the fragment manager has
            // already restored it, for example after recreation.
            if (childFragmentManager.findFragmentByTag("tag") == null)
                childFragmentManager.beginTransaction()
                    .replace(R.id.essayFragmentContainer, EssayTagFragment(), "tag")
                    .commit()
        } else {
            requireView().findViewById<LinearLayout>(R.id.filterContainer).visibility = View.VISIBLE
            // Only the non-VIP layout shows the read-state filter, so the spinner is set up only
            // in this branch.
            setupFilterSpinner()
            if (childFragmentManager.findFragmentByTag("list") == null)
                childFragmentManager.beginTransaction()
                    .replace(R.id.essayFragmentContainer, EssayListFragment(), "list")
                    .commit()
        }
        fragmentVM.selectedTagData.observe(viewLifecycleOwner) { bean ->
            requireView().findViewById<TextView>(R.id.filterNameTv).text = bean.getShowTagPath()
            // The progress text is wrapped in parentheses, so "3/10" shows as "(3/10)".
            requireView().findViewById<TextView>(R.id.progressTv).text = "(${bean.getProgressTv()})"
        }

        // 广告这里用的是parentFragmentVM的LiveData，是否显示广告变化时重新注册或移除观察者
        lateinit var bannerAdObserver: Observer<List<CustomAdItem>>
        // Declared as a named local before use so the same instance can be added and later
        // removed. The first ad whose extra.categoryId equals the current category is shown. An ad
        // with a null extra or a null categoryId never matches, and an empty list does nothing.
        bannerAdObserver = Observer<List<CustomAdItem>> { it ->
            if (it.isEmpty()) return@Observer
            it.find {
                it.extra?.run { categoryId != null && categoryId == fragmentVM.currentCategoryId }
                    ?: false
            }
                ?.let { ad -> showTopAd(ad) }
        }
        // When vipState is true the ad observer is attached. When it is false the banner is hidden
        // and the observer is removed. Re-adding the same observer with the same owner is accepted
        // by LiveData.
        sharedVM.vipState.observe(viewLifecycleOwner) { showAd ->
            if (showAd) {
                parentFragmentVM.ads.observe(viewLifecycleOwner, bannerAdObserver)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.essayTopAd).visibility = View.GONE
                parentFragmentVM.ads.removeObserver(bannerAdObserver)
            }
        }
        // Essay changes from other categories are ignored. For this category the tag, statistics
        // and current essay are refreshed in that order.
        sharedVM.essayLive.observe(viewLifecycleOwner) {
            // 我这个知识树或者分类的文章变了，重算进度
            if (it.categoryId == fragmentVM.currentCategoryId) {
                fragmentVM.updateSelectedTag()
                fragmentVM.loadStatistics()
                fragmentVM.loadCurrentEssay()
            }
        }

        // The statistics arrive as a pair. INVISIBLE rather than GONE keeps each group's space, so
        // the remaining icons do not shift.
        fragmentVM.statsData.observe(viewLifecycleOwner) { (hasWord, hasNote) ->
            requireView().findViewById<View>(R.id.essayHeadView).findViewById<Group>(R.id.essayCollectSentenceGroup).visibility =
                if (hasWord) View.VISIBLE else View.INVISIBLE
            requireView().findViewById<View>(R.id.essayHeadView).findViewById<Group>(R.id.essayNoteGroup).visibility =
                if (hasNote) View.VISIBLE else View.INVISIBLE
        }

        fragmentVM.essayData.observe(viewLifecycleOwner) {
            // A null essay turns the title into a centred tip with the icon above the text, and
            // the right padding is made equal to the left padding.
            if (it == null) {
                requireView().findViewById<IconicsImageView>(R.id.arrow).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.curEssayNameTv).run {
                    val img = ColorUtils.getDrawable(requireContext(), R.drawable.ic_essay_tip)?.run {
                        // The icon is drawn at 80% of its intrinsic size: a 40x40 drawable becomes
                        // 32x32 after the Int truncation.
                        setBounds(0, 0, (intrinsicWidth * 0.8).toInt(), (intrinsicHeight * 0.8).toInt())
                        return@run this
                    }
                    TextViewCompat.setCompoundDrawablesRelative(this, null, img, null, null)
                    compoundDrawablePadding = DensityUtil.dpToPx(5f)
                    textSize = 13f
                    setTextColor(ColorUtils.resolveThemeColor(requireContext(), R.attr.colorOnSurfaceVariant))
                    text = "当前没有在学习内容"
                    gravity = Gravity.CENTER
                    setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom)
                }
            } else {
                // When an essay exists the tip icon is cleared and 35dp of right padding is
                // restored beside the arrow.
                requireView().findViewById<IconicsImageView>(R.id.arrow).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.curEssayNameTv).run {
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, 0, 0, 0, 0)
                    textSize = 16f
                    setTextColor(ColorUtils.resolveThemeColor(requireContext(), R.attr.colorPrimary))
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    setPadding(paddingLeft, paddingTop, DensityUtil.dpToPx(35f), paddingBottom)
                    text = it.title
                    // Tapping the title opens this essay through the shared view model with the
                    // current category id.
                    setOnClickListener { _ ->
                        sharedVM.openEssay(EssayDetailParams(it.id, null, fragmentVM.currentCategoryId))
                    }
                }
            }
        }

        // A null pair hides the next-essay button. Otherwise the first value is the essay id and
        // the second carries the tag it belongs to.
        fragmentVM.essayIdData.observe(viewLifecycleOwner) { pair ->
            pair?.let {
                requireView().findViewById<TextView>(R.id.nextEssayBtn).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.nextEssayBtn).setOnClickListener { _ ->
                    sharedVM.openEssay(
                        EssayDetailParams(
                            it.first, null, fragmentVM.currentCategoryId
                        )
                    )
                    // After opening the next essay, the tag selection is switched only when that
                    // essay's tag name differs from the selected one.
                    if (it.second.name != fragmentVM.selectedTagData.getValue()?.name) {
                        fragmentVM.selectTagByName(it.second.name)
                    }
                }
            } ?: let {
                requireView().findViewById<TextView>(R.id.nextEssayBtn).visibility = View.GONE
            }
        }
    }

    /**
     * Shows the banner for one ad and logs an impression on every call, so each emission of the
     * ads LiveData that matches logs again.
     */
    private fun showTopAd(item: CustomAdItem) {
        requireView().findViewById<ConstraintLayout>(R.id.essayTopAd).visibility =
            View.VISIBLE
        val width = ScreenUtil.getScreenWidth()
        // Keeps a 720:300 aspect ratio, multiplying before dividing so integers do not truncate
        // early. A 1080px screen gives 300*1080/720 = 450px.
        val height = 300 * width / 720
        GlideRequestManagers.withContext(requireContext())
            .run {
                load(item.picLink)
                    .apply(
                        RequestOptions().placeholder(R.drawable.bg_ad_placeholder_big)
                            .error(R.drawable.bg_ad_placeholder_big)
                    )
                    .override(width, height)
                    .centerInside()
            }.into(requireView().findViewById<ImageView>(R.id.essayTopAdView))
        // The picture link is stored as the view's tag alongside the image load.
        requireView().findViewById<ImageView>(R.id.essayTopAdView).tag = item.picLink
        ThemeManager.dimViews(requireView().findViewById<ImageView>(R.id.essayTopAdView))
        requireView().findViewById<ImageView>(R.id.essayTopAdView).setOnClickListener {
            // A tap hands the ad to AdManager and logs a click for the ESSAY_BANNER position with
            // the ad's companyId.
            AdManager.handleAdClick(item, requireActivity())
            AnalyticsEvents.logAdClicked(requireActivity(), AdConstants.AdPositionEnum.ESSAY_BANNER.position, item.companyId)
        }
        requireView().findViewById<IconicsImageView>(R.id.essayTopAdClose)
            .setOnClickListener {
                requireView().findViewById<ConstraintLayout>(R.id.essayTopAd).visibility =
                    View.GONE
                // Closing hides the banner locally and then reports the item to
                // parentFragmentVM.onAdClick.
                parentFragmentVM.onAdClick(item)
            }
        AnalyticsEvents.logAdShown(requireContext(), AdConstants.AdPositionEnum.ESSAY_BANNER.position, item.companyId)
    }

}
