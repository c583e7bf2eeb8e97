/*
 * Shows extra study modes as ReviewItemView cards. Each card takes its data from one
 * ReviewRangeViewModel LiveData stream, and a tap on it starts a review activity that receives the
 * range currently held in the view model. Two spinners let the user pick the review range and the
 * Kaoyan expand range; both are rebuilt from string-array resources whenever their stream emits,
 * and each pick is sent back to the view model as an index. A bottom sheet with a number wheel
 * picks a word count for addNewWords, and when addWordResult emits, the screen hands off to
 * ExamRunActivity and finishes.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.review.ReviewMode
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseBottomSheetDialogFragment
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ChoiceWordToFillActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ExamHuanboActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ExamSpellActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.KaoyanExpandActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ListenCheckMeanActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.ReviewRangeViewModel
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.ReviewType
import cn.edu.garmero.wordsnet_d.ui.view.NumberWheelView
import cn.edu.garmero.wordsnet_d.ui.view.ReviewItemView
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.util.DensityUtil

class MoreStudyActivity : BaseVMActivity<ReviewRangeViewModel>() {

    /**
     * The layout has to be set before either helper runs, because both find their views by id in
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_study)
        initReviewItems()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including each time the user returns from a review activity
        // launched here.
        viewModel.saveReviewSettings()
    }

    /**
     * Binds each card to its ReviewMode and a click handler. Every handler reads the range from
     * the view model at click time, so the launched activity gets the spinner choice in effect at
     * the tap. The analytics event is logged with the mode's label after the activity is started.
     */
    private fun initReviewItems() {
        findViewById<View>(R.id.moreStudyAddNewBg).setOnClickListener { showWordCountDialog() }
        findViewById<ReviewItemView>(R.id.moreStudyListenCheckMean).apply {
            setReviewModel(ReviewMode.LISTEN_CHECK_MEAN)
            setOnClickListener {
                val intent = Intent(this@MoreStudyActivity, ListenCheckMeanActivity::class.java)
                intent.putExtra("reviewRange", viewModel.reviewRange)
                startActivity(intent)
                AnalyticsEvents.logAddStudy(this@MoreStudyActivity, "听音辨意")
            }
        }
        findViewById<ReviewItemView>(R.id.moreStudySpell).apply {
            setReviewModel(ReviewMode.SPELL)
            setOnClickListener {
                val intent = Intent(this@MoreStudyActivity, ExamSpellActivity::class.java)
                intent.putExtra("reviewRange", viewModel.reviewRange)
                startActivity(intent)
                AnalyticsEvents.logAddStudy(this@MoreStudyActivity, "生词全拼")
            }
        }
        findViewById<ReviewItemView>(R.id.moreStudyListenHuanbo).apply {
            setReviewModel(ReviewMode.HUANBO)
            setOnClickListener {
                val intent = Intent(this@MoreStudyActivity, ExamHuanboActivity::class.java)
                intent.putExtra("reviewRange", viewModel.reviewRange)
                // Only this mode also sends a ReviewType, REVIEW, under the key "type".
                intent.putExtra("type", ReviewType.REVIEW)
                startActivity(intent)
                AnalyticsEvents.logAddStudy(this@MoreStudyActivity, "听音复习")
            }
        }
        findViewById<ReviewItemView>(R.id.moreStudyChoiceWord).apply {
            setReviewModel(ReviewMode.CHOICE_WORD_TO_FILL)
            setOnClickListener {
                val intent = Intent(this@MoreStudyActivity, ChoiceWordToFillActivity::class.java)
                intent.putExtra("reviewRange", viewModel.reviewRange)
                startActivity(intent)
                AnalyticsEvents.logAddStudy(this@MoreStudyActivity, "选词填空")
            }
        }
        findViewById<ReviewItemView>(R.id.moreStudyKaoYanExpand).apply {
            setReviewModel(ReviewMode.KAOYAN_EXPAND)
            setOnClickListener {
                val intent = Intent(this@MoreStudyActivity, KaoyanExpandActivity::class.java)
                // This mode sends the expand range instead of the review range, under its own key.
                intent.putExtra("kyExpandRange", viewModel.expandRange)
                startActivity(intent)
                AnalyticsEvents.logAddStudy(this@MoreStudyActivity, "考研拓展")
            }
        }
    }

    /**
     * wordNum starts at 10 to match the wheel's initial selection, so confirming without scrolling
     * adds 10 words. A selected item is parsed as an integer: "25" gives 25, and text that does
     * not parse falls back to 10. The confirm button passes the value to addNewWords and dismisses
     * the sheet; what happens next is handled by the addWordResult observer.
     */
    private fun showWordCountDialog() {
        val dialog = BaseBottomSheetDialogFragment()
        dialog.setTitle("选择词量")
        dialog.setIconRes(R.drawable.ic_dialog_add_word)
        val view = View.inflate(this, R.layout.dialog_add_word_count, null)
        var wordNum = 10
        view.findViewById<NumberWheelView>(R.id.addWordWheelView).setSelectItem(10)
        view.findViewById<NumberWheelView>(R.id.addWordWheelView).onSelectItemListener = object : NumberWheelView.OnSelectItemListener{
            override fun onItemSelected(content: String) {
                wordNum = content.toIntOrNull() ?: 10
            }
        }
        view.findViewById<TextView>(R.id.addWordSureBtn).setOnClickListener {
            viewModel.addNewWords(wordNum)
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.show(supportFragmentManager, "")
    }

    private fun observeViewModel() {
        // The emitted value is ignored: any emission starts ExamRunActivity with 0 and finishes
        // this activity.
        viewModel.addWordResult.observe(this, {
            ExamRunActivity.start(this, 0)
            finish()
        })
        // Each stream feeds exactly one card: new words go to listen-check-mean, mastered to
        // spell, learned to huanbo, review words to choice-word, and the word list to Kaoyan
        // expand.
        viewModel.newWordsLive.observe(this, { reviewItem ->
            findViewById<ReviewItemView>(R.id.moreStudyListenCheckMean).setData(reviewItem)
        })
        viewModel.masteredWordsLive.observe(this, { reviewItem ->
            findViewById<ReviewItemView>(R.id.moreStudySpell).setData(reviewItem)
        })
        viewModel.learnedWordsLive.observe(this, { reviewItem ->
            findViewById<ReviewItemView>(R.id.moreStudyListenHuanbo).setData(reviewItem)
        })
        viewModel.reviewWordsLive.observe(this, { reviewItem ->
            findViewById<ReviewItemView>(R.id.moreStudyChoiceWord).setData(reviewItem)
        })
        viewModel.wordListLive.observe(this, { reviewItem ->
            findViewById<ReviewItemView>(R.id.moreStudyKaoYanExpand).setData(reviewItem)
        })
        viewModel.reviewRangeLive.observe(this, { range ->
            val spinner = findViewById<Spinner>(R.id.moreStudyReviewSwitch)
            // The spinner is rebuilt on every emission, and its selection comes from the enum's
            // ordinal, so review_range_entries must list its items in enum order; an ordinal of 2
            // selects the third entry. The chosen position goes back to selectReviewRange as an
            // index.
            setupSpinner(R.array.review_range_entries, spinner, range.ordinal) { index ->
                viewModel.selectReviewRange(index)
            }
        })
        viewModel.expandRangeLive.observe(this, { expandRange ->
            findViewById<Group>(R.id.kaoyanGroup).visibility = View.VISIBLE
            val spinner = findViewById<Spinner>(R.id.moreStudyExpandSwitch)
            setupSpinner(R.array.expand_range_entries, spinner, expandRange.ordinal) { index ->
                viewModel.selectExpandRange(index)
            }
        })
    }

    /**
     * The closed spinner uses item_spinner_text, while the open list uses the platform dropdown
     * row. The dropdown is shifted down by 30dp, converted to pixels for the device's density.
     * Each selection reports only its position; the view and id are unused, and losing the
     * selection does nothing.
     */
    private fun setupSpinner(
            arrayId: Int,
            spinner: Spinner,
            defaultSelectPos: Int,
            selectedListener: (index: Int) -> Unit
    ) {

        val adapter = ArrayAdapter.createFromResource(this, arrayId, R.layout.item_spinner_text)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        spinner.setSelection(defaultSelectPos)
        spinner.dropDownVerticalOffset = DensityUtil.dpToPx(30f)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedListener(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

    }
}
