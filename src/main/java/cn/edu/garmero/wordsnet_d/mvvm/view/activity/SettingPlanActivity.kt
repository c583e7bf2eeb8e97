/*
 * Hosts the plan-setting navigation graph and applies plans chosen elsewhere to
 * `StudyPlanViewModel`. On creation it seeds the view model with the `studyPlan` extra. When it
 * was started with mode 0 and a plan, it also moves the graph to the book-selection action. Two
 * observers react to the view model: one restarts at `MainActivity`, the other shows a daily-limit
 * bottom sheet. Plans returned with result code 100 are routed by their `bookType` to either the
 * learning or the pending plan.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.content.Intent
import android.os.Bundle

import androidx.navigation.Navigation

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseBottomSheetDialogFragment
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity

class SettingPlanActivity : BaseVMActivity<cn.edu.garmero.wordsnet_d.mvvm.vm.activity.StudyPlanViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_plan)
        // A missing extra yields null, which `resetPlans` receives as is; an extra of another type
        // would make this cast throw.
        val plan = intent.getSerializableExtra("studyPlan") as StudyPlan?
        val flag = intent.getIntExtra("startMode", 1)
        // The view model is reset before any navigation or observing, so fragments and observers
        // start from this plan.
        viewModel.resetPlans(plan)
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        // Here `startMode` defaults to 1, unlike `SelectBookActivity`, so the automatic jump needs
        // an explicit 0 and a non-null plan.
        if (flag == 0 && plan != null) {
            val destination = navController.currentDestination
            // The action is only fired from `settingPlanFragment`; Navigation throws when an
            // action is not reachable from the current destination, as can happen after a
            // recreated back stack.
            if (destination != null && destination.id == R.id.settingPlanFragment) {
                val args = Bundle()
                args.putInt("bookType", plan.bookType)
                navController.navigate(R.id.action_selectBook, args)
            }
        }
        viewModel.getClearDoneData().observe(this) { clear ->
            navigateToMain(this, clear)
        }
        viewModel.getCompleteData().observe(this) { complete ->
            showDailyLimitDialog(this, complete)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 100 matches the mode-1 result of `SelectBookActivity`. The safe cast silently
        // ignores an extra of the wrong type.
        if (resultCode == 100 && data != null) {
            val plan = data.getSerializableExtra("studyPlan") as? StudyPlan
            if (plan != null) {
                // `bookType` 1 updates the learning plan; every other type, for example 2, goes to
                // the pending plan.
                if (plan.bookType == 1) {
                    viewModel.updateLearningPlan(plan)
                } else {
                    viewModel.updatePendingPlan(plan)
                }
            }
        }
    }

    private fun navigateToMain(activity: SettingPlanActivity, clear: Boolean) {
        val intent = Intent(activity, MainActivity::class.java)
        // Clearing the task leaves `MainActivity` alone on the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
    }

    private fun showDailyLimitDialog(activity: SettingPlanActivity, complete: Boolean) {
        val dialog = BaseBottomSheetDialogFragment()
        dialog.setIconRes(R.drawable.ic_baseline_calendar_24)
        dialog.setTitle("每日学习上限")
        // The sheet's body is a fixed layout; the boolean from the view model does not change what
        // is shown.
        val view = activity.layoutInflater.inflate(R.layout.layout_daily_limitation_bottom_sheet, null)
        dialog.setContentView(view)
        dialog.show(activity.supportFragmentManager, "")
    }
}
