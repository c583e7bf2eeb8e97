/*
 * Runs a one-word-at-a-time expansion review. Each value from the view model's words stream sets
 * curWord and fills the header from its first part, and its second part is posted to a separately
 * obtained VipFreeViewModel. The next button marks the word as known and asks for the next
 * question. The title shows remaining over total, and the menu can go back to a word's range or
 * report an error; while curWord is null, those actions do nothing.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity.review

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.detail.viewmodel.VipFreeViewModel
import cn.edu.garmero.wordsnet_d.mnemonic.VipExamFragment
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.KyExpandViewModel
import cn.edu.garmero.wordsnet_d.ui.view.WordHeaderView
import cn.edu.garmero.wordsnet_d.util.ErrorReportHelper
import cn.edu.garmero.wordsnet_d.util.ZmIcon

class KaoyanExpandActivity : BaseVMActivity<KyExpandViewModel>() {

    private lateinit var kaoyanExpandDetailVM: VipFreeViewModel
    /**
     * Word on screen, set and cleared only by the words observer; every click handler reads it
     * through a safe call.
     */
    private var curWord: WordBean? = null
    /**
     * Kept after the menu is built so the loading observer can show or hide it; it stays null
     * until onCreateOptionsMenu runs, and until then the observer's safe call changes nothing.
     */
    private var previousMenuItem: MenuItem? = null

    private fun initView() {
        viewModel.words.observe(this) {
            if (it != null) {
                curWord = it.first
                kaoyanExpandDetailVM.currentWord.postValue(it.second)
                showWordHeader(it.first)
            } else curWord = null
        }

        viewModel.statsLiveData.observe(this) {
            // Counts as first minus second over first: with first 50 and second 20 the title reads
            // 30/50.
            setTitle("${it.first - it.second}/${it.first}")
        }

        viewModel.dialogLiveData.observe(this) {
            it?.show(this)
        }

        viewModel.loading.observe(this) {
            previousMenuItem?.isVisible = it
        }

        findViewById<TextView>(R.id.kyNextBtn).setOnClickListener {
            curWord?.apply {
                // Records the word still held in curWord as answered correctly before advancing.
                viewModel.updateProgress(wordId, true)
                viewModel.nextQuestion()
            }
        }
    }

    private fun showWordHeader(word: WordBean) {
        findViewById<WordHeaderView>(R.id.kyHeadLayout).bindWord(word, this)
        findViewById<WordHeaderView>(R.id.kyHeadLayout).setCnVisible(View.VISIBLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be assigned before initView, whose words observer posts into it; reading the
        // lateinit field earlier would throw UninitializedPropertyAccessException.
        kaoyanExpandDetailVM =  ViewModelProvider(this)[VipFreeViewModel::class.java]

        setContentView(R.layout.activity_kaoyan_expand)

        supportFragmentManager.beginTransaction().apply {
            val vipExamFragment = VipExamFragment()
            add(R.id.kyContainer, vipExamFragment)
            commit()
        }

        initView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val superResult = super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_review, menu)
        val backIcon = menu.findItem(R.id.menuReivewBack)
        backIcon.icon = getIconDrawable(ZmIcon.ZM_PREVIOUS)
        // Starts hidden; only the loading observer can make it visible.
        backIcon.isVisible = false
        previousMenuItem = backIcon
        menu.findItem(R.id.menuReviewReportError).icon = getIconDrawable(ZmIcon.ZM_REPORT_ERROR)
        return superResult
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuReivewBack -> {
                curWord?.let {
                    viewModel.setExpandRange(it.wordId)
                }
            }
            R.id.menuReviewReportError -> {
                curWord?.apply { ErrorReportHelper().reportError(this@KaoyanExpandActivity, wordId, lemma) }
            }
        }
        // Both handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item)
    }
}
