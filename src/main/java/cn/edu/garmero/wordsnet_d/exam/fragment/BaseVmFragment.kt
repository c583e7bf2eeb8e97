package cn.edu.garmero.wordsnet_d.exam.fragment

import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState
import cn.edu.garmero.wordsnet_d.callback2.ProgressCallback
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.examrun.AnswerResult
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.WordLearnViewModel

/**
 * Base fragment that renders the activity's current word and passes on at most one answer per shown word.
 */
abstract class BaseVmFragment : BaseCollectionFragment(), ProgressCallback {

    lateinit var activityVM: WordLearnViewModel
    // Cleared once an answer is sent, set again when the next word arrives
    @Volatile private var ready = true

    /**
     * Fails fast when called before the fragment is attached, since getActivityViewModel needs the
     * host activity.
     */
    final override fun initViews() {
        require(isAdded) { "需要在isAdded()之后调用该方法" }
        activityVM = getActivityViewModel()
        onPostInit()
    }

    final override fun startObserving() {
        if (isAdded) {
            activityVM.currentWord.observe(viewLifecycleOwner) { onDataChanged(it) }
        }
    }

    /**
     * ProgressCallback.onStart shares Fragment.onStart's name: when the activity shows this
     * fragment for a new word, it observes the current word again.
     */
    override fun onStart() {
        super.onStart()
        startObserving()
    }

    override fun onFinish() {
        onPrepare()
        // Set after onPrepare so that no answer or skip is passed on until the next word arrives.
        ready = false
    }

    open fun onPostInit() {
        // default no-op
    }

    open fun onPrepare() {
        // default no-op
    }

    abstract fun render(state: WordQuizState)

    private fun onDataChanged(state: WordQuizState?) {
        if (state == null) return
        ready = true
        render(state)
        // Only the first non-null word after startObserving is rendered. Later words are not
        // delivered until startObserving runs again.
        activityVM.currentWord.removeObservers(viewLifecycleOwner)
    }

    fun submitResult(result: AnswerResult) {
        // submitResult and requestNext share this flag, so only the first of them per shown word
        // reaches the view model.
        if (ready) {
            ready = false
            activityVM.onResult(result)
        }
    }

    fun requestNext() {
        if (ready) {
            ready = false
            activityVM.markMastered()
        }
    }
}
