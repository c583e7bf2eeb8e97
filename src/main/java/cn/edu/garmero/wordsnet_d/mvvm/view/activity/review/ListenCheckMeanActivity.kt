/*
 * Runs a listening quiz with four meaning choices per word, driven by the view model's
 * searchResult stream. A right choice records the word as known, reveals the lemma and moves on
 * after half a second. A wrong choice or the forget button records it as not known and opens the
 * word detail fragment until the user taps next. Other streams show the progress bar and dialogs,
 * start a resource download, or toast a headline and close the screen.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity.review

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.dialog.ResourcePackDownloader
import cn.edu.garmero.wordsnet_d.fragment.WordDetailFragment
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.WordDetailViewModel
import cn.edu.garmero.wordsnet_d.ui.view.ChoiceView
import cn.edu.garmero.wordsnet_d.ui.view.TwoWayProgressBar

class ListenCheckMeanActivity : BaseVMActivity<WordDetailViewModel>() {

    private lateinit var progressBar: TwoWayProgressBar
    private lateinit var choiceViews: Array<ChoiceView>
    private lateinit var wordDetailFragment: WordDetailFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listen_check_mean)
        createProgressBar()
        // Four choice views, indexed 0 to 3 to match each question's choice list and right index.
        choiceViews = arrayOf(
            findViewById<ChoiceView>(R.id.listenChoiceA),
            findViewById<ChoiceView>(R.id.listenChoiceB),
            findViewById<ChoiceView>(R.id.listenChoiceC),
            findViewById<ChoiceView>(R.id.listenChoiceD)
        ).apply { forEach { it.layoutContent() } }
        // After recreation the fragment manager has already restored the detail fragment, so it is
        // reused instead of adding a second one to the same container.
        val restored = supportFragmentManager.findFragmentById(R.id.listenWordDetailFragmentContainer) as? WordDetailFragment
        wordDetailFragment = restored ?: WordDetailFragment()
        if (restored == null) supportFragmentManager.beginTransaction()
            .apply {
                add(R.id.listenWordDetailFragmentContainer, wordDetailFragment)
                commit()
            }

        findViewById<TextView>(R.id.listenNextQuestionBtn).setOnClickListener { viewModel.nextQuestion() }
        // The cover stays up until tapped; showQuestion turns it back on for every new question.
        findViewById<TextView>(R.id.listenCover).setOnClickListener {
            findViewById<TextView>(R.id.listenCover).isVisible = false
        }

        viewModel.searchResult.observe(this) {
            it?.apply { showQuestion(it) }
        }
        viewModel.handler.observe(this) {
            // Each value starts a plan resource download that the user cannot cancel.
            ResourcePackDownloader(this).downloadForPlanNotCancelable(it)
        }
        viewModel.headline.observe(this) {
            // A headline ends the screen: it is shown as a toast and the activity finishes.
            showToast(it)
            finish()
        }
        viewModel.collected.observe(this) {
            // Only true reveals the lemma; false leaves the view as it is.
            if (it) showLemma()
        }
        viewModel.statsLiveData.observe(this) { statsInfo ->
            progressBar.setProgressValues(statsInfo.first, statsInfo.second, statsInfo.third)
        }
        viewModel.dialogLiveData.observe(this) {
            it?.show(this)
        }
    }

    /**
     * Resets all per-question UI for the new word. choices[idx] needs at least four choices; fewer
     * would throw IndexOutOfBoundsException while the views are filled.
     */
    private fun showQuestion(question: Triple<WordBean, List<String>, Int>) {
        val word = question.first
        val choices = question.second
        val rightIdx = question.third
        choiceViews.forEachIndexed { idx, choiceView ->
            choiceView.showDefaultState()
            choiceView.setItemText(null, choices[idx])
            choiceView.setOnClickListener { onChoiceClicked(idx, rightIdx, choiceView, this, word) }
        }

        findViewById<TextView>(R.id.listenForgetBtn).setOnClickListener {
            showWordDetail(word, false)
        }
        findViewById<Group>(R.id.listenWordDetailGroup).isVisible = false
        findViewById<TextView>(R.id.listenCover).isVisible = true

        findViewById<TextView>(R.id.listenLemmaTv).apply {
            // INVISIBLE rather than GONE keeps the lemma's space in the layout, so revealing it
            // later does not shift other views.
            visibility = View.INVISIBLE
            text = word.lemma
        }

        findViewById<ImageView>(R.id.listenPlayIcon).apply {
            isVisible = true
            setOnClickListener {
                // Tapping the play icon hands the word to the view model's addWord.
                viewModel.addWord(word)
            }
        }
    }

    companion object {
        /**
         * Forwards its first five arguments to the private instance method of the given activity.
         */
        @JvmStatic
        fun onChoiceClicked(idx: Int, rightIdx: Int, choiceView: ChoiceView, activity: ListenCheckMeanActivity, word: WordBean, view: View) =
            activity.onChoiceClicked(idx, rightIdx, choiceView, activity, word)
    }

    private fun onChoiceClicked(idx: Int, rightIdx: Int, choiceView: ChoiceView, activity: ListenCheckMeanActivity, word: WordBean) {
        // Clearing every listener first lets each question be answered once; showQuestion installs
        // fresh listeners for the next one.
        activity.choiceViews.forEach { it.setOnClickListener(null) }
        if (idx == rightIdx) {
            choiceView.showRightState()
            activity.revealAnswer(word.wordId)
        } else {
            choiceView.showWrongState()
            activity.showWordDetail(word, true)
        }
    }

    private fun showWordDetail(word: WordBean, isSlowPlan: Boolean) {
        // Both the forget button and a wrong choice land here, so either path records the word as
        // not known.
        viewModel.updateProgress(word.wordId, false)
        wordDetailFragment.setWordWithFlag(word, false)
        // The detail group appears from a posted runnable, 100 ms later after a wrong choice and
        // with no delay after the forget button.
        findViewById<TextView>(R.id.listenLemmaTv).postDelayed({
            findViewById<Group>(R.id.listenWordDetailGroup).isVisible = true
            wordDetailFragment.loadPlayer()
        }, if (isSlowPlan) 100L else 0L)
    }

    private fun revealAnswer(wordId: Int) {
        viewModel.updateProgress(wordId, true)
        showLemma()
        // Half a second keeps the right state and the lemma visible before nextQuestion replaces
        // them.
        findViewById<TextView>(R.id.listenLemmaTv).postDelayed({
            viewModel.nextQuestion()
        }, 500L)
    }

    private fun showLemma() {
        findViewById<TextView>(R.id.listenLemmaTv).isVisible = true
        findViewById<ImageView>(R.id.listenPlayIcon).visibility = View.INVISIBLE
    }

    private fun createProgressBar() {
        progressBar = TwoWayProgressBar(this)
        // The bar takes the toolbar's room left between the back icon, the title and the menu.
        progressBar.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        getToolbar().addView(progressBar)
    }
}
