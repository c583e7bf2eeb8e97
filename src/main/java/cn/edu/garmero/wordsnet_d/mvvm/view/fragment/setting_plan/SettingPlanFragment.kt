/*
 * Shows and edits two study plans: book type 1 comes from the learning-plan LiveData into
 * settingPlanWordContainer, and type 2 comes from the pending-plan LiveData into
 * settingPlanPhraseContainer. It uses the same activity-scoped StudyPlanViewModel as
 * SettingPlanCountFragment. Each emission rebinds its section through bindPlanSection, which wires
 * the checkbox, change-book, change-count and clear-record controls and fills the labels, while
 * daily count pairs fill the totals row. Changing the count opens the count page with the book
 * type, and changing the book starts SelectBookActivity for a result. Clearing records asks for
 * confirmation and deletes only while connected, and confirm requires at least one ticked plan.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.fragment.setting_plan

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.NavHostFragment
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.StudyPlanViewModel
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog
import com.mikepenz.iconics.view.IconicsCheckBox
import com.mikepenz.iconics.view.IconicsTextView
import kotlinx.android.synthetic.main.fragment_setting_plan.*

class SettingPlanFragment : BaseCollectionFragment() {

    private lateinit var activityVM: StudyPlanViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_setting_plan, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The plan may be null, and bindPlanSection then shows the section as unset.
        activityVM.getLearningPlanData().observe(viewLifecycleOwner, { plan ->
            bindPlanSection(plan, settingPlanWordContainer, 1)
        })
        activityVM.getPendingPlanData().observe(viewLifecycleOwner, { plan ->
            bindPlanSection(plan, settingPlanPhraseContainer, 2)
        })
        // The first value is the new count and the second is the review count, and the total shown
        // is their sum.
        activityVM.getDailyCountsLiveData().observe(viewLifecycleOwner, { roundCounts ->
            planTotalNewTv.text = roundCounts.first.toString()
            planTotalReviewTv.text = roundCounts.second.toString()
            planTotalAllTv.text = (roundCounts.first + roundCounts.second).toString()
        })
        planTotalSureBtn.setOnClickListener {
            // The ticked state is read from the two section checkboxes in the views, not from the
            // ViewModel.
            if (!(settingPlanWordContainer.findViewById<View>(R.id.planCheckbox)
                    .findViewById<IconicsCheckBox>(R.id.checkbox).isChecked
                    || settingPlanPhraseContainer.findViewById<View>(R.id.planCheckbox)
                    .findViewById<IconicsCheckBox>(R.id.checkbox).isChecked)) {
                ToastUtils.showToastAsync("需要勾选计划才能学习哦~")
                return@setOnClickListener
            }
            activityVM.savePlansAndFinish()
        }

        planTotalTv3.setOnClickListener {
            activityVM.notifyComplete()
        }
    }

    override fun initViews() {
        if (!isAdded) throw IllegalArgumentException("需要在isAdded()之后调用该方法")
        // 使用Activity范围的ViewModel
        activityVM = createViewModelLazy(
            StudyPlanViewModel::class,
            { requireActivity().viewModelStore },
            { requireActivity().defaultViewModelProviderFactory }
        ).value
    }

    // bookType selects both the ViewModel update method (1 for learning, otherwise pending) and
    // the fallback book name.
    private fun bindPlanSection(plan: StudyPlan?, sectionView: View, bookType: Int) {
        with(sectionView) {
            // The listener is attached before isChecked is assigned below, so a state change
            // caused by that assignment also runs it and writes the plan back to the ViewModel.
            findViewById<View>(R.id.planCheckbox).findViewById<IconicsCheckBox>(R.id.checkbox)
                .setOnCheckedChangeListener { _, isChecked ->
                    findViewById<Group>(R.id.planGroup).visibility =
                        if (isChecked) View.VISIBLE else View.GONE
                    // With a null plan nothing is set, but the null is still passed to the update
                    // call.
                    plan?.isLearning = isChecked
                    if (bookType == 1) {
                        activityVM.updateLearningPlan(plan)
                    } else {
                        activityVM.updatePendingPlan(plan)
                    }
                }
            findViewById<TextView>(R.id.planChangeBookBtn).setOnClickListener {
                onChangeBookClicked(bookType)
            }
            findViewById<IconicsTextView>(R.id.planChangeCountBtn).setOnClickListener {
                openCountPage(bookType)
            }

            findViewById<View>(R.id.planCheckbox).findViewById<IconicsCheckBox>(R.id.checkbox).isChecked =
                plan?.isLearning ?: false
            // Group visibility follows the checkbox state that was just assigned, so a section
            // without a plan starts collapsed.
            findViewById<Group>(R.id.planGroup).visibility =
                if (findViewById<View>(R.id.planCheckbox).findViewById<IconicsCheckBox>(R.id.checkbox).isChecked)
                    View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.planNameTv).text = plan?.book?.name ?:
                if (bookType == 1) "单词书未设置" else "词组书未设置"
            if (plan != null) {
                // The denominator is the larger of the unlearned count and the word count. For
                // example, 120 unlearned words in a book of 100 words show "120/120".
                val pro = (plan.book?.unlearnCount ?: 0).coerceAtLeast(plan.book?.wordCount ?: 0)
                findViewById<TextView>(R.id.planCountTv).text = "${plan.book?.unlearnCount ?: 0}/$pro"
                findViewById<TextView>(R.id.planNewCountTv).text = "${plan.everyDayNumber}"
                findViewById<TextView>(R.id.planReviewCountTv).text =
                    "${StudyPlanUtil.calcReviewCount(plan.everyDayNumber)}"
                findViewById<IconicsTextView>(R.id.planClearRecordTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.planCountTv).visibility = View.VISIBLE
                // With a plan, the record-clearing control and the count are shown and the book
                // button reads as change; without a plan they are hidden and the button reads as
                // add.
                findViewById<TextView>(R.id.planChangeBookBtn).text = "更换"
            } else {
                findViewById<IconicsTextView>(R.id.planClearRecordTv).visibility = View.GONE
                findViewById<TextView>(R.id.planCountTv).visibility = View.GONE
                findViewById<TextView>(R.id.planChangeBookBtn).text = "添加"
            }

            // The clear action is attached only when a plan exists, because the confirm dialog
            // needs that plan.
            if (plan != null) {
                findViewById<IconicsTextView>(R.id.planClearRecordTv).setOnClickListener {
                    showClearConfirmDialog(plan)
                }
            }
        }
    }

    /**
     * 需要打开计数页面
     */
    private fun openCountPage(bookType: Int) {
        val bundle = Bundle().apply {
            // Uses the same "bookType" key that SettingPlanCountFragment reads, falling back to 1
            // there.
            putInt("bookType", bookType)
        }
        NavHostFragment.findNavController(this).navigate(R.id.settingPlanCountFragment, bundle)
    }

    private fun onChangeBookClicked(bookType: Int) {
        // Opens book selection with startMode 1 and the section's book type, using request code
        // 10.
        startActivityForResult(Intent(requireActivity(), SelectBookActivity::class.java).apply {
            putExtra("startMode", 1)
            putExtra("bookType", bookType)
        }, 10)
    }

    // Builds the confirm dialog from layout_info_dialog and shows both buttons. Cancel or a touch
    // outside dismisses it, and confirm hands off to onClearConfirmed.
    private fun showClearConfirmDialog(plan: StudyPlan) {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.layout_info_dialog, null)
        val infoDialog = CenteredDialog(activity, view, R.style.MDialog, false)
        val contentTv: TextView = view.findViewById(R.id.contentTv)
        val confirmBtn: TextView = view.findViewById(R.id.confirmTv)
        val cancelBtn: TextView = view.findViewById(R.id.cancelTv)
        confirmBtn.visibility = View.VISIBLE
        confirmBtn.text = "确认"
        cancelBtn.visibility = View.VISIBLE
        confirmBtn.setOnClickListener { onClearConfirmed(infoDialog, plan) }
        cancelBtn.setOnClickListener { infoDialog.dismiss() }
        contentTv.text = "重学将清空该词书进度，若该词书单词存在其他词书，相关进度也将一并清空，是否继续？"
        infoDialog.setCanceledOnTouchOutside(true)
        infoDialog.show()
    }

    private fun onClearConfirmed(infoDialog: CenteredDialog, plan: StudyPlan) {
        // The dialog closes first either way. Deletion runs only when NetworkMonitor reports a
        // connection; otherwise a toast asks the user to check the network.
        infoDialog.dismiss()
        if (NetworkMonitor.getInstance().isConnected) {
            activityVM.deletePlanRecords(plan)
        } else {
            ToastUtils.showToastAsync("清除学习记录需要连网，请确认网络是否连接")
        }
    }

}
