/*
 * Lets the user choose how many new words to study each day for one book type. It shows the book,
 * its unlearned and total counts, the daily new, review and total figures, and a projected end
 * date. The book type comes from the "bookType" argument; the activity-scoped StudyPlanViewModel
 * refreshes that plan off the main thread, and this fragment then reacts to the ViewModel's plan
 * and book-image LiveData. bindPlan seeds everyDayNumber and the wheel, and each wheel selection
 * updates the number and the totals until confirm sends it back through updateDailyPlan.
 * activityVM is lateinit, so initViews must assign it before onViewCreated uses it.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.fragment.setting_plan

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.StudyPlanViewModel
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import kotlinx.android.synthetic.main.fragment_setting_plan_count.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingPlanCountFragment : BaseCollectionFragment() {

    /**
     * Book index of the most recently bound plan. It stays -1 until bindPlan runs, so image
     * results that arrive earlier are ignored.
     */
    private var bookIndex: Int = -1
    /**
     * Chosen number of new words per day. It starts at 10, is replaced by the plan's value in
     * bindPlan and by each wheel selection, and is sent on confirm.
     */
    private var everyDayNumber: Int = 10
    private lateinit var activityVM: StudyPlanViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_setting_plan_count, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to book type 1.
        val curSettingBookType = arguments?.getInt("bookType") ?: 1
        // refreshPlanBook may block on the book request, so it runs off the main thread.
        lifecycleScope.launch(Dispatchers.IO) { activityVM.refreshPlanBook(curSettingBookType) }
        activityVM.getSyncedPlanData().observe(viewLifecycleOwner) { plan ->
            if (!isAdded) return@observe
            bindPlan(plan)
        }
        activityVM.getBookImageData().observe(viewLifecycleOwner) { pair ->
            if (!isAdded) return@observe
            // Image results carry a book index, and only the one matching the currently bound plan
            // is drawn, so a late result for another book cannot replace the cover.
            if (pair.first == bookIndex) {
                loadImage(pair.second ?: "")
            }
        }
        settingPlanCountWheel.offset = 2
        // This navigates up first and then sends the per-day count for this book type. The shared
        // ViewModel is activity-scoped, so it outlives this fragment.
        planTotalSureBtn.setOnClickListener {
            NavHostFragment.findNavController(this).navigateUp()
            activityVM.updateDailyPlan(curSettingBookType, everyDayNumber)
        }

        planTotalTv3.setOnClickListener {
            activityVM.notifyComplete()
        }
    }

    /**
     * This throws unless the fragment is attached, because requireActivity would fail otherwise.
     * It binds activityVM to the activity's ViewModelStore, so this fragment and
     * SettingPlanFragment share one instance.
     */
    override fun initViews() {
        if (!isAdded) throw IllegalArgumentException("需要在isAdded()之后调用该方法")
        // 使用Activity范围的ViewModel
        activityVM = createViewModelLazy(
            StudyPlanViewModel::class,
            { requireActivity().viewModelStore },
            { requireActivity().defaultViewModelProviderFactory }
        ).value
    }

    private fun loadImage(imgPath: String) {
        GlideRequestManagers.withFragment(this)
            .load(imgPath)
            .error(R.drawable.book_image_place_holder)
            .placeholder(R.drawable.book_image_place_holder)
            .transform(RoundedCorners(DensityUtil.dp2px(6f)))
            .into(settingPlanCountImg)
    }

    private fun bindPlan(plan: StudyPlan) {
        bookIndex = plan.bookIndex
        // bookIndex is set before this early return, so image matching follows the newest plan
        // even when that plan has no book.
        val book = plan.book ?: return
        activityVM.loadBookImage(plan)
        settingPlanCountBookNameTv.text = book.name
        val unlearnCount = book.unlearnCount ?: 0
        settingPlanCountCountTv.text = "${unlearnCount}/${book.wordCount}"
        everyDayNumber = plan.everyDayNumber
        updateTotals(unlearnCount)
        setupWheel(unlearnCount)
    }

    private fun updateTotals(unlearnCount: Int) {
        // The total is new plus review. For example, 20 new words and a calcReviewCount result of
        // 40 show 60.
        val review = StudyPlanUtil.calcReviewCount(everyDayNumber)
        planTotalNewTv.text = everyDayNumber.toString()
        planTotalReviewTv.text = review.toString()
        planTotalAllTv.text = (everyDayNumber + review).toString()
        settingPlanCountEndTimeTv.text = formatEndDate(unlearnCount, everyDayNumber)
    }

    private fun setupWheel(unlearnCount: Int) {
        val items = StudyPlanUtil.getDayLevels()
        val desc = items.map {
            // This is ceiling division giving the days needed at each level. For example, 95
            // unlearned words at 20 per day give 4 with remainder 15, so 5 days.
            unlearnCount / it + if (unlearnCount % it > 0) 1 else 0
        }
        settingPlanCountWheel.setItems(items.toList(), desc)
        settingPlanCountWheel.scrollToItem(getSelectedWheelIndex(), false)
        // The listener captures the unlearnCount from this bind, and the next bind replaces the
        // listener.
        settingPlanCountWheel.selectListener = select@{ _, value ->
            if (!isAdded) return@select
            everyDayNumber = value
            updateTotals(unlearnCount)
        }
    }

    private fun formatEndDate(unlearnCount: Int, perDay: Int): CharSequence =
        DateFormat.format(
            "yyyy年MM月dd日",
            StudyPlanUtil.getDateAfterDays(unlearnCount, perDay)
        )

    /**
     * Maps everyDayNumber to a wheel index. Zero maps to 2, and an exact level match uses that
     * level's index. Otherwise the loop finds the first level larger than the value and takes the
     * index before it. With levels 10, 20 and 30, the value 25 stops at i=2 and gives 1, and the
     * value 5 gives 0. A value above every level finds nothing and falls back to 2.
     */
    private fun getSelectedWheelIndex(): Int {
        var idx = when (everyDayNumber) {
            0 -> 2
            else -> StudyPlanUtil.getDayLevels().indexOf(everyDayNumber)
        }
        if (idx < 0) {
            // 找不到，说明everyDayNumber不和制定的学习等级相同
            // 那么就找level后，everyDayNumber应该在的位置
            for (i in 1 until StudyPlanUtil.getDayLevels().size) {
                if (everyDayNumber < StudyPlanUtil.getDayLevels()[i]) {
                    idx = i - 1
                    break
                }
            }
            // 如果既不等于0然而不在level数据里，说明level为3
            if (idx == -1) idx = 2
        }
        return idx
    }

}
