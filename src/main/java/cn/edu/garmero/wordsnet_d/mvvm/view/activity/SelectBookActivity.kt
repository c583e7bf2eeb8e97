/*
 * Runs the book-picking screen inside a navigation host and decides where the user goes once a
 * book and plan are chosen. The `bookType` and `startMode` extras control everything. They decide
 * whether the back icon is hidden, whether the graph jumps straight to the vocabulary selection,
 * how the view model loads levels, and where the finished plan is sent. The view model drives two
 * observers: a study-plan bundle that is routed by mode, and a book bundle that opens an
 * introduction dialog.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.content.Intent
import android.os.Bundle

import androidx.navigation.NavController
import androidx.navigation.Navigation

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity

class SelectBookActivity : BaseVMActivity<cn.edu.garmero.wordsnet_d.mvvm.vm.activity.SelectBookViewModel>() {

    private lateinit var navController: NavController
    /**
     * Holds the default of 1 only until `initView` overwrites it from the `bookType` extra.
     */
    private var bookType: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_book)
        // This must be assigned before `initView`, which may navigate through it; reading the
        // `lateinit` earlier would throw.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        initView()
    }

    override fun initBars() {
        super.initBars()
        // `startMode` 0 is also the value used when the extra is missing, so a plain launch has no
        // back icon.
        if (intent.getIntExtra("startMode", 0) == 0) {
            hideBackIcon()
        }
    }

    private fun initView() {
        bookType = intent.getIntExtra("bookType", 1)
        val mode = intent.getIntExtra("startMode", 0)
        // The jump to `vocabularySelection` happens only for `bookType` 1 with mode 0, which is
        // also the case when both extras are absent.
        if (bookType == 1 && mode == 0) {
            navController.navigate(R.id.vocabularySelection)
        }
        // The mode is captured by the observer below, so each emitted plan bundle is routed with
        // the launch mode.
        viewModel.loadBookLevels(bookType, mode)
        viewModel.getStudyPlanBundleLiveData().observe(this) { bundle ->
            handleResult(mode, this, bundle)
        }
        viewModel.getBookBundleLiveData().observe(this) { bundle ->
            showDialog(this, bundle)
        }
    }

    private fun handleResult(mode: Int, activity: SelectBookActivity, bundle: Bundle) {
        // Modes 0 and 3 open `SettingPlanActivity` and keep this screen on the stack. Mode 1
        // returns the bundle to the caller and closes. Any other value, for example 2, clears the
        // task and opens `MainActivity`.
        when (mode) {
            0, 3 -> {
                val intent = Intent(activity, SettingPlanActivity::class.java)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }
            1 -> {
                // Hand the chosen plan back to the caller
                val intent = Intent()
                intent.putExtras(bundle)
                // Result code 100 is the value `SettingPlanActivity.onActivityResult` checks
                // before it reads the `studyPlan` extra from this bundle.
                activity.setResult(100, intent)
                activity.finish()
            }
            else -> {
                val intent = Intent(activity, MainActivity::class.java)
                // `NEW_TASK` together with `CLEAR_TASK` leaves `MainActivity` as the only activity
                // in the task, so back cannot return here.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }

    private fun showDialog(activity: SelectBookActivity, bundle: Bundle) {
        val dialog = BookIntroduceDialog()
        // The view model's bundle becomes the dialog's arguments unchanged.
        dialog.arguments = bundle
        dialog.show(activity.supportFragmentManager, "")
    }
}
