/*
 * Runs a word-quiz session on screen, with state held in WordLearnViewModel and each LiveData it
 * exposes bound to a view or toolbar item. Each new current word picks a question fragment by its
 * test mode, reusing or creating it and removing the fragments of other modes in one transaction.
 * The same container later hosts a review fragment, while a separate container overlays a rest
 * fragment. Toolbar items exist only after onCreateOptionsMenu, so every field holding one is
 * nullable and used with safe calls. Back presses go to the view model instead of closing the
 * screen.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.QuestionMode
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState
import cn.edu.garmero.wordsnet_d.callback2.ProgressCallback
import cn.edu.garmero.wordsnet_d.config.AppPreferences
import cn.edu.garmero.wordsnet_d.examrun.ProgressCounter
import cn.edu.garmero.wordsnet_d.exam.fragment.CollocationFragment
import cn.edu.garmero.wordsnet_d.exam.fragment.Mode2Fragment
import cn.edu.garmero.wordsnet_d.exam.fragment.Mode4ChoiceFragment
import cn.edu.garmero.wordsnet_d.exam.fragment.Mode9Fragment
import cn.edu.garmero.wordsnet_d.exam.fragment.RestFragment
import cn.edu.garmero.wordsnet_d.exam.fragment.UnknownWordReviewFragment
import cn.edu.garmero.wordsnet_d.exam.fragment.WordQuestionFragment
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.WordLearnViewModel
import cn.edu.garmero.wordsnet_d.ui.activity.SearchActivity
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.ErrorReportHelper
import cn.edu.garmero.wordsnet_d.util.FlutterBridge
import cn.edu.garmero.wordsnet_d.util.ZmIcon
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog
import guide.GuideDialogFragment
import guide.GuideItem

class ExamRunActivity : BaseVMActivity<WordLearnViewModel>() {

    /**
     * Each menu-item field stays null until onCreateOptionsMenu fills it. Updates that arrive
     * earlier are silently skipped.
     */
    private var deleteItem: MenuItem? = null
    private var starItem: MenuItem? = null
    private var searchItem: MenuItem? = null
    private var moreItem: MenuItem? = null
    private var previousItem: MenuItem? = null
    private var editMnemonicItem: MenuItem? = null
    /**
     * Kept so a later showRestFragment call can refresh the rest fragment that is already
     * attached, instead of adding a new one.
     */
    private var restFragment: RestFragment? = null
    /**
     * Assigned in onCreate, because AndroidX allows result launchers to be registered only before
     * the activity reaches STARTED. launchMnemonicEditor relies on it being set.
     */
    private lateinit var editMnemonicLauncher: ActivityResultLauncher<Intent>

    companion object {
        // The only value passed in is the int under the key "mode". The caller's context starts
        // the activity, so a non-activity context would need its own task flags.
        fun start(context: Context, mode: Int) {
            val intent = Intent(context, ExamRunActivity::class.java).apply {
                putExtra("mode", mode)
            }
            context.startActivity(intent)
        }
    }

    /**
     * super is not called, so the back key never finishes the activity here. Leaving or continuing
     * is up to viewModel.onContinue.
     */
    override fun onBackPressed() {
        viewModel.onContinue()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_run)
        initView()
        registerActivityResult()
    }

    private fun registerActivityResult() {
        editMnemonicLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onEditMnemonicResult(it)
        }
    }

    /**
     * The result code and data are ignored, so even a cancelled editor posts true. The
     * mnemonicFlag observer in initView then calls recordAnswer(true) on the main thread.
     */
    private fun onEditMnemonicResult(activityResult: ActivityResult) {
        // we tag current word mnemonic edited
        viewModel.mnemonicFlag.postValue(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The superclass result is kept and returned, so whether the menu is shown is decided
        // there.
        val res = super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.exam_run_menu, menu)
        deleteItem = menu.findItem(R.id.withdraw_word).also {
            it.icon = getIconDrawable(ZmIcon.ZM_TRASH_1)
        }
        val drawableStar = getIconDrawable(ZmIcon.ZM_STAR)
        // A lit star tinted with the theme's secondary color. It is swapped in by updateStarItem
        // when the word is flagged difficult.
        val starLight = createIconDrawable(ZmIcon.ZM_STAR_LIGHT, ColorUtils.resolveThemeColor(this, com.google.android.material.R.attr.colorSecondary))
        starItem = menu.findItem(R.id.star).also {
            it.icon = drawableStar
            // The star, previous and edit-mnemonic items start hidden until their observers below
            // report state.
            it.isVisible = false
        }
        searchItem = menu.findItem(R.id.searchBtn).also {
            it.icon = getIconDrawable(ZmIcon.ZM_EXAM_RUN_SEARCH)
        }
        moreItem = menu.findItem(R.id.moreBtn).also {
            it.icon = getIconDrawable(ZmIcon.ZM_MORE)
        }
        previousItem = menu.findItem(R.id.previousBtn).also {
            it.icon = getIconDrawable(ZmIcon.ZM_PREVIOUS)
            it.isVisible = false
        }
        editMnemonicItem = menu.findItem(R.id.editMnemonicBtn).also {
            it.icon = getIconDrawable(ZmIcon.ZM_EDIT_MNEMONIC)
            it.isVisible = false
        }
        menu.findItem(R.id.reportErrorBtn).apply {
            icon = getIconDrawable(ZmIcon.ZM_REPORT_ERROR)
        }

        // These observers are registered here because they write to the item fields assigned just
        // above. LiveData sends its latest value on registration, so each item takes its current
        // state at once.
        viewModel.testModeState.observe(this) { updateDeleteItem(it) }
        viewModel.difficultState.observe(this) { updateStarItem(starLight, drawableStar, it) }
        viewModel.canContinue.observe(this) { updatePreviousItem(it) }
        viewModel.canReview.observe(this) { updateEditMnemonicItem(it) }
        viewModel.isReady.observe(this) { ignoreFlag(it) }

        return res
    }

    private fun ignoreFlag(flag: Boolean?) {
        // intentionally ignored
    }

    /**
     * Only the first flag of the pair is read here.
     */
    private fun updateDeleteItem(visible: Pair<Boolean, Boolean>) {
        deleteItem?.isVisible = visible.first
    }

    /**
     * The first flag sets visibility and the second picks the icon. For example, (true, false)
     * shows the item with the plain star.
     */
    private fun updateStarItem(startLight: Drawable, star: Drawable, pair: Pair<Boolean, Boolean>) {
        starItem?.isVisible = pair.first
        starItem?.icon = if (pair.second) startLight else star
    }

    private fun updatePreviousItem(b: Boolean) {
        previousItem?.isVisible = b
    }

    private fun updateEditMnemonicItem(b: Boolean) {
        editMnemonicItem?.isVisible = b
    }

    /**
     * Each branch compares against a stored item's id. A field that is still null yields null,
     * which matches no real id, so that branch cannot run.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) { // actionbar
            deleteItem?.itemId -> {
                confirmExit()
            }
            starItem?.itemId -> {
                viewModel.toggleDifficult()
            }
            searchItem?.itemId -> {
                startActivity(Intent(this, SearchActivity::class.java))
            }
            previousItem?.itemId -> {
                viewModel.resetLearnData()
            }
            editMnemonicItem?.itemId -> {
                launchMnemonicEditor()
            }
            R.id.reportErrorBtn -> {
                // Reporting does nothing when there is no current word.
                viewModel.currentWord.value?.let { item ->
                    ErrorReportHelper().reportError(this, item.word.wordId, item.word.lemma)
                }
            }
        }
        // Every branch falls through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    /**
     * Called from onCreate before the menu exists, so these observers touch only views and
     * view-model calls.
     */
    private fun initView() {
        viewModel.learnInfo.observe(this, { initNewWordInfo(it) })
        viewModel.reviewInfo.observe(this, { initReviewInfo(it) })
        viewModel.reviewMode.observe(this, { initNewWordGroup(it) })
        viewModel.hasLearnedAll.observe(this, { showReduceDialog() })
        viewModel.currentWord.observe(this, { showQuestion(it) })
        viewModel.message.observe(this, { initTime(it) })
        viewModel.showFinish.observe(this, { showRest(it) })
        viewModel.mnemonicFlag.observe(this, { initMnemonicFlag(it) })
        viewModel.showReview.observe(this, { initShowReview(it) })
        viewModel.canReview.observe(this, {
            if (it) {
                showHintPopup()
            }
        })
    }

    /**
     * Both bars are percentages that truncate by integer division. For example, firstCount 3 with
     * target 12 gives 3*100/12 = 25. A target of 0 shows a full primary bar and an empty secondary
     * one, which avoids dividing by zero.
     */
    private fun initNewWordInfo(count: ProgressCounter) {
        findViewById<TextView>(R.id.newWordCountTv2).text = StringBuilder()
                .append(count.firstCount)
                .append("/")
                .append(count.target)
                .toString()
        findViewById<ProgressBar>(R.id.newWordCountProgress).progress = if (count.target == 0) 100 else count.firstCount * 100 / count.target
        findViewById<ProgressBar>(R.id.newWordCountProgress).secondaryProgress = if (count.target == 0) 0 else count.secondCount * 100 / count.target
    }

    /**
     * Uses the same percent rule as initNewWordInfo: for example, secondCount 5 of target 8 gives
     * 500/8 = 62 as the secondary progress.
     */
    private fun initReviewInfo(count: ProgressCounter) {
        findViewById<TextView>(R.id.reviewWordCountTv2).text = StringBuilder()
                .append(count.firstCount)
                .append("/")
                .append(count.target)
                .toString()
        findViewById<ProgressBar>(R.id.reviewWordProgress).progress = if (count.target == 0) 100 else count.firstCount * 100 / count.target
        findViewById<ProgressBar>(R.id.reviewWordProgress).secondaryProgress = if (count.target == 0) 0 else count.secondCount * 100 / count.target
    }

    private fun initNewWordGroup(it: Boolean) {
        // In review mode the new-word progress group is removed from layout entirely rather than
        // just made invisible.
        findViewById<Group>(R.id.newWordGroup).visibility = if (it) View.GONE else View.VISIBLE
    }

    private fun showQuestion(wordQuizState: WordQuizState?) {
        // A null quiz state does not clear the screen. Instead it asks the view model to start
        // studying, which is expected to post a word back here.
        if (wordQuizState == null) {
            viewModel.startStudy(true)
            return
        }
        val fragmentTag = getModeTag(wordQuizState.questionMode.testMode)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // If the tag maps to no fragment, the transaction is dropped without being committed.
        val fragment = findOrCreateModeFragment(fragmentTag, fragmentTransaction) ?: return
        // Remove other mode fragments
        for (f in supportFragmentManager.fragments) {
            // Only tagged mode fragments are removed, and each is told onFinish first. The review
            // fragment is added without a tag, so this check never matches it.
            if (f.tag?.contains("mode") == true && f.tag != fragment.tag) {
                (f as? ProgressCallback)?.onFinish()
                fragmentTransaction.remove(f)
            }
        }
        fragmentTransaction.show(fragment)
        // onStart is sent only after the commit applies, so the fragment is attached by the time
        // it is notified.
        fragmentTransaction.runOnCommit { notifyFragmentShown(fragment) }
        // Allows the switch even after state has been saved, at the cost of the change being lost
        // if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    private fun findOrCreateModeFragment(tag: String, transaction: FragmentTransaction): Fragment? {
        // An existing fragment with this tag is reused as is. A new one is added inside the
        // caller's transaction, so it becomes visible only when showQuestion commits.
        var fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            fragment = when {
                // Matching uses contains, so the order matters only if one tag held another. The
                // tags from getModeTag do not overlap; for example, "mode2_10_11" does not contain
                // "mode1".
                tag.contains("mode1") -> WordQuestionFragment()
                tag.contains("mode2_10_11") -> Mode2Fragment()
                tag.contains("mode34") -> Mode4ChoiceFragment()
                tag.contains("mode56") -> CollocationFragment()
                tag.contains("mode9") -> Mode9Fragment()
                else -> null
            }
            fragment?.let { transaction.add(R.id.examRunFragmentContainer, it, tag) }
        }
        return fragment
    }

    private fun notifyFragmentShown(fragment: Fragment) {
        (fragment as? ProgressCallback)?.onStart()
    }

    /**
     * Several test modes share one fragment. For example, TEST_MODE_10 maps to "mode2_10_11",
     * which findOrCreateModeFragment turns into Mode2Fragment.
     */
    private fun getModeTag(mode: QuestionMode.TestMode): String {
        return when (mode) {
            QuestionMode.TestMode.TEST_MODE_1 -> "mode1"
            QuestionMode.TestMode.TEST_MODE_2, QuestionMode.TestMode.TEST_MODE_10, QuestionMode.TestMode.TEST_MODE_11 -> "mode2_10_11"
            QuestionMode.TestMode.TEST_MODE_3, QuestionMode.TestMode.TEST_MODE_4 -> "mode34"
            QuestionMode.TestMode.TEST_MODE_5, QuestionMode.TestMode.TEST_MODE_6 -> "mode56"
            QuestionMode.TestMode.TEST_MODE_9 -> "mode9"
        }
    }

    /**
     * Points a guide overlay at the toolbar's more button. It is called each time canReview turns
     * true, so it can appear more than once per session.
     */
    private fun showHintPopup() {
        val hintView = layoutInflater.inflate(R.layout.layout_hint, null)
        val showcaseBuilder = GuideDialogFragment.Builder()
        val targetBuilder = GuideItem.Builder()
        targetBuilder.setTarget(findViewById<Toolbar>(R.id.baseToolbar).findViewById<View>(R.id.moreBtn))
        targetBuilder.setTipView(hintView)
        targetBuilder.setPosition(GuideItem.ON_BOTTOM)
        targetBuilder.setShape(GuideItem.CIRCLE)
        // The negative top margin lifts the tip 20 units up toward the target.
        targetBuilder.setMargins(0, -20, 0, 0)
        showcaseBuilder.addItem(targetBuilder.build())
        showcaseBuilder.build().show(supportFragmentManager, "hint_fallback")
    }

    /**
     * The dialog cannot be left by touching outside it, and the key listener consumes back. The
     * user must press one of its two buttons, whose choice goes to toggleMnemonic.
     */
    private fun showReduceDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_reduce, null)
        val dialog = CenteredDialog(this, dialogView, R.style.DialogTheme, false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener { _: DialogInterface, keyCode: Int, _: KeyEvent? -> keyCode == KeyEvent.KEYCODE_BACK }
        dialog.show()
        dialogView.findViewById<TextView>(R.id.noReduceBtn).setOnClickListener { v: View? ->
            dialog.dismiss()
            viewModel.toggleMnemonic(false)
        }
        dialogView.findViewById<TextView>(R.id.reduceBtn).setOnClickListener { v: View? ->
            dialog.dismiss()
            viewModel.toggleMnemonic(true)
        }
    }

    private fun initTime(s: String) {
        findViewById<TextView>(R.id.examTimeTv2).text = s
    }

    /**
     * The rest overlay's container is shown or hidden, and any fragment inside stays attached
     * either way.
     */
    private fun showRest(flag: Boolean) {
        if (flag) {
            showRestFragment()
        } else {
            hideRestFragment()
        }
    }

    private fun showRestFragment() {
        findViewById<FragmentContainerView>(R.id.examRunRestContainer).visibility = View.VISIBLE
        // A child already in the container means the rest fragment was added earlier. It is
        // refreshed and the rest styling is reapplied, with no new fragment added.
        if (findViewById<FragmentContainerView>(R.id.examRunRestContainer).childCount > 0) {
            restFragment?.refreshMnemonic()
            resetRestState(this)
        } else {
            restFragment = RestFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.examRunRestContainer, restFragment!!)
            // The status bar and item styling wait until the fragment is attached, rather than
            // running before the commit is applied.
            transaction.runOnCommit { onRestTransactionDone(this) }
            transaction.commit()
        }
    }

    private fun hideRestFragment() {
        // Restores the surface status-bar color and the more button that resetRestState hid. The
        // star and delete items are not re-shown here.
        setStatusBarStyle(ColorUtils.resolveThemeColor(this, R.attr.colorSurface), true)
        findViewById<FragmentContainerView>(R.id.examRunRestContainer).visibility = View.GONE
        moreItem?.isVisible = true
    }

    private fun initMnemonicFlag(it: Boolean) {
        // Every mnemonicFlag value, including the true posted after the mnemonic editor returns,
        // is recorded as an answer.
        viewModel.recordAnswer(it);
    }

    private fun initShowReview(flag: Boolean) {
        if (flag) {
            enterFullscreenRest()
        }
    }

    /**
     * The review fragment is added without a tag. It therefore sits beside, and is never removed
     * by, the tagged mode fragments that showQuestion manages.
     */
    private fun enterFullscreenRest() {
        // Hide action buttons while review is shown
        arrayOf(starItem, moreItem, deleteItem).forEach { it?.isVisible = false }

        val lp = findViewById<FragmentContainerView>(R.id.examRunFragmentContainer).layoutParams as ConstraintLayout.LayoutParams

        // Pins the question container's bottom to the parent with no margin, so the review fills
        // the space down to the screen edge.
        lp.bottomMargin = 0
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        lp.bottomToTop = ConstraintLayout.LayoutParams.UNSET
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = UnknownWordReviewFragment()
        transaction.add(R.id.examRunFragmentContainer, fragment)
        transaction.commit()
    }

    private fun confirmExit() {
        // Once the user has ticked the checkbox, marking a word mastered skips the confirmation
        // dialog.
        if (AppPreferences.isShowSetToTooeasyHint()) {
            viewModel.markMastered()
        } else {
            val dialogV = layoutInflater.inflate(R.layout.layout_dialog_confirm, null)
            val dialog = CenteredDialog(this, dialogV, R.style.DialogTheme, false)
            dialogV.findViewById<TextView>(R.id.dialogConfirmBtn).setOnClickListener {
                dialog.dismiss()
                viewModel.markMastered()
                // The checkbox state is saved only on confirm, so cancelling never changes the
                // preference.
                AppPreferences.setShowSetToTooeasyHint(dialogV.findViewById<CheckBox>(R.id
                        .dialogCheckbox).isChecked)
            }
            dialogV.findViewById<TextView>(R.id.dialogCancelBtn).setOnClickListener { v: View? ->
                dialog.dismiss()
            }
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        }
    }

    /**
     * Sets the rest styling: a primary-surface status bar, with the star, more and delete items
     * hidden while the rest overlay covers the quiz.
     */
    private fun resetRestState(activity: ExamRunActivity) {
        activity.setStatusBarStyle(ColorUtils.resolveThemeColor(activity,
                com.google.android.material.R.attr.colorPrimarySurface), false)
        arrayOf(activity.starItem, activity.moreItem, activity.deleteItem).forEach { it?.isVisible = false }
    }

    private fun launchMnemonicEditor() {
        // With no current word there is nothing to edit, so nothing is launched.
        val currentWord = viewModel.currentWord.value ?: return
        val params = mapOf("wordId" to currentWord.word.wordId)
        val intent = FlutterBridge.buildIntent("study_word_mnemonic_list", params)
        // Whatever the editor returns is handled by onEditMnemonicResult.
        editMnemonicLauncher.launch(intent)
    }

    /**
     * Runs from the commit callback set in showRestFragment, so it sees the rest fragment
     * attached.
     */
    private fun onRestTransactionDone(activity: ExamRunActivity) {
        resetRestState(activity)
    }

}
