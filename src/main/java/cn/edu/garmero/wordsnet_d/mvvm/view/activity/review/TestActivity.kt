/*
 * Runs a multiple-choice test fed by the view model's result stream. Each question shows the
 * lemma, plays the word through VocPlayer and fills four choices. Any answer records progress as
 * right or wrong, and 300 ms later moveToNext brings the next result. When a dialog arrives, an
 * empty selectedWords shows it; otherwise the TestErrorFragment result replaces the progress bar.
 * Refreshing, from either the refreshing stream or onRefresh, hides the result and reloads.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity.review

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentContainerView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.view.testresult.TestErrorFragment
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.WordListViewModel2
import cn.edu.garmero.wordsnet_d.ui.view.ChoiceView
import cn.edu.garmero.wordsnet_d.ui.view.TwoWayProgressBar
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer
import cn.edu.garmero.wordsnet_d.util.ScreenUtil

class TestActivity : BaseVMActivity<WordListViewModel2>() {

    private lateinit var progressBar: TwoWayProgressBar
    private lateinit var choiceViews: Array<ChoiceView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView; the bar goes into container, not into a view from
        // activity_test.
        createProgressBar()
        setContentView(R.layout.activity_test)
        choiceViews = arrayOf(
            findViewById<ChoiceView>(R.id.listenChoiceA),
            findViewById<ChoiceView>(R.id.listenChoiceB),
            findViewById<ChoiceView>(R.id.listenChoiceC),
            findViewById<ChoiceView>(R.id.listenChoiceD)
        ).apply { forEach { it.layoutContent() } }

        viewModel.result.observe(this) {
            it?.apply { showQuestion(it) }
        }
        viewModel.statsLiveData.observe(this) {
            progressBar.setProgressValues(it.first, it.second, it.third)
        }
        viewModel.dialogLiveData.observe(this) {
            it?.apply {
                // An empty selection shows the dialog itself; otherwise the result fragment is
                // shown and this dialog is not displayed.
                if (viewModel.selectedWords.isEmpty()) {
                    show(this@TestActivity)
                } else {
                    showResultFragment()
                }
            }
        }

        viewModel.refreshing.observe(this) {
            // Any emitted value, whatever it holds, hides the result and reloads.
            showProgress()
        }

    }

    private fun showProgress() {
        findViewById<FragmentContainerView>(R.id.testResultFragmentContainer).isVisible = false
        progressBar.isVisible = true
        reload()
    }

    private fun createProgressBar() {
        progressBar = TwoWayProgressBar(this)
        // Width is 80% of the screen width, truncated: a 1080 px screen gives 864 px.
        val width = (ScreenUtil.getScreenWidth() * 0.8).toInt()
        progressBar.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        container.addView(progressBar)
    }

    override fun onRefresh() {
        super.onRefresh()
        reload()
    }

    private fun showQuestion(question: Triple<WordBean, List<String>, Int>) {
        val word = question.first
        val choices = question.second
        val rightIdx = question.third

        findViewById<TextView>(R.id.testLemmaTv).text = word.lemma

        // the fifth argument keeps its default value
        findViewById<VocPlayer>(R.id.testVocPlayer).playWord(this, word, true, false, listener = null)

        choiceViews.forEachIndexed { idx, choiceView ->
            choiceView.showDefaultState()
            choiceView.setItemText(null, choices[idx])
            choiceView.setOnClickListener { onChoiceClicked(idx, rightIdx, choiceView, this, word) }
        }
    }

    /**
     * Public, and it acts on the activity argument rather than on this; showQuestion passes
     * itself. Listeners are cleared first so each question counts one answer.
     */
    fun onChoiceClicked(idx: Int, rightIdx: Int, choiceView: ChoiceView, activity: TestActivity, word: WordBean) {
        activity.choiceViews.forEach { it.setOnClickListener(null) }
        if (idx == rightIdx) {
            choiceView.showRightState()
            activity.viewModel.updateProgress(word.wordId, true)
        } else {
            choiceView.showWrongState()
            activity.viewModel.updateProgress(word.wordId, false)
        }

        // The delay keeps the right or wrong state visible for 300 ms before moveToNext.
        choiceView.postDelayed({
            activity.viewModel.moveToNext()
        }, 300L)
    }

    private fun showResultFragment() {
        supportFragmentManager.beginTransaction().apply {
            // replace swaps out any earlier result fragment in this container, so repeated results
            // do not stack.
            replace(findViewById<FragmentContainerView>(R.id.testResultFragmentContainer).id, TestErrorFragment())
            commit()
        }
        findViewById<FragmentContainerView>(R.id.testResultFragmentContainer).isVisible = true
        progressBar.isVisible = false
        finishLoading()
    }

}
