/*
 * Shows one word's details in a fragment and lets the user mark it difficult or move on, driven by
 * a DifficultWordViewModel. onCreate attaches or reuses the fragment, then subscribes to the view
 * model's word and difficult LiveData. The options menu binds the star icon to difficultResult and
 * the previous item's visibility to collected. Menu taps and the bottom button call
 * toggleDifficult or markDifficult. start launches the screen for a result with request code 256.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.fragment.WordDetailFragment
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.DifficultWordViewModel
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.ZmIcon

/**
 * @Description 单独的单词展示页面
 */
class WordDetailActivity : BaseVMActivity<DifficultWordViewModel>() {

    private lateinit var wordDetailFragment: WordDetailFragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_detail)
        // After recreation the fragment manager already holds the old fragment, so it is reused;
        // adding another would stack a second copy in the container.
        val restored = supportFragmentManager.findFragmentById(R.id.wordDetailContainer) as? WordDetailFragment
        wordDetailFragment = restored ?: WordDetailFragment()
        if (restored == null) supportFragmentManager.beginTransaction()
            .add(
                R.id.wordDetailContainer,
                wordDetailFragment,
                null
            )
            .commit()

        findViewById<TextView>(R.id.nextWordBtn).setOnClickListener(::onNextClick)
        // The fragment is assigned above, so updateWordDetail can safely use the lateinit field
        // even if LiveData delivers a value at once.
        viewModel.word.observe(this, ::updateWordDetail)
        viewModel.difficult.observe(this, ::updateNextButtonText)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_word_detail, menu)
        val starDrawable = getIconDrawable(ZmIcon.ZM_STAR)
        val starLightDrawable = createIconDrawable(
            ZmIcon.ZM_STAR_LIGHT,
            ColorUtils.resolveThemeColor(this, com.google.android.material.R.attr.colorSecondary)
        )
        val starItem = menu.findItem(R.id.menu_collect)
        starItem.icon = starDrawable
        // A true value shows the lit star tinted with the theme's secondary color; false or null
        // shows the plain star.
        viewModel.difficultResult.observe(this) { isDifficult
                                            ->
            starItem
                .icon = if (isDifficult == true) starLightDrawable else starDrawable
        }

        val previousItem = menu.findItem(R.id.menu_previous)
        previousItem.icon = getIconDrawable(ZmIcon.ZM_PREVIOUS)
        // Stays hidden until collected emits true.
        previousItem.isVisible = false
        viewModel.collected.observe(this) { isCollected ->
            previousItem.isVisible = isCollected
        }
        return result
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val result = super.onOptionsItemSelected(item)
        if (item.itemId == R.id.menu_collect) {
            viewModel.toggleDifficult()
            // Tells the screen that called start, with request code 256, that a toggle happened.
            setResult(Activity.RESULT_OK)
        } else if (item.itemId == R.id.menu_previous) {
            viewModel.markDifficult(false)
        }
        return result
    }

    private fun onNextClick(view: View) {
        // A null value counts as false and closes the screen.
        if (viewModel.difficult.value == true) {
            viewModel.markDifficult(true)
        } else {
            finish()
        }
    }

    private fun updateWordDetail(word: WordBean) {
        wordDetailFragment.setWord(word)
    }

    private fun updateNextButtonText(collected:Boolean?){
        // Bound to the difficult LiveData, so the label reads 下一个 only while that value is true.
        findViewById<TextView>(R.id.nextWordBtn).text = if (collected == true) "下一个" else "结束"
    }


    companion object {
        /**
         * The position is stored under the key "index".
         */
        fun start(context: Activity, wordIds:String, position:Int) {
            val intent = Intent(context, WordDetailActivity::class.java)
            intent.putExtra("wordIds", wordIds)
            intent.putExtra("index", position)
            context.startActivityForResult(intent, 256)
        }
    }
}
