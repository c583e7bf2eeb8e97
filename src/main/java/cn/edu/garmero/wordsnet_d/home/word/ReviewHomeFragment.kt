/*
 * Shows the word-review home screen: four review-mode items, a consolidation counter and two title
 * views that open explanatory bottom sheets. initViews places a WordViewModel in this fragment's
 * own store. onResume asks it to reload, and its LiveData states are observed in onViewCreated,
 * each one feeding a single widget. Each item click starts an exam activity and passes the
 * ViewModel's defaultFilter as the reviewRange extra.
 */
package cn.edu.garmero.wordsnet_d.home.word

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.review.ReviewMode
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseBottomSheetDialogFragment
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.viewmodel2.WordViewModel
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ChoiceWordToFillActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ExamHuanboActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ExamSpellActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ListenCheckMeanActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.ReviewType
import cn.edu.garmero.wordsnet_d.ui.activity.exam.ExamConsolidateActivity
import cn.edu.garmero.wordsnet_d.ui.view.ReviewItemView
import com.mikepenz.iconics.view.IconicsTextView

class ReviewHomeFragment: BaseCollectionFragment() {

    /**
     * Sets vm, which is lateinit, so this must run before onViewCreated and onResume read it;
     * otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    override fun initViews() {
        // ViewModel scoped to this fragment, registered with the base fragment's list
        val vmLazy = createViewModelLazy(WordViewModel::class, { viewModelStore }, null)
        // The same instance goes into the base class's viewModelList and into vm, so both refer to
        // one ViewModel.
        viewModelList.add(vmLazy.value)
        vm = vmLazy.value
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_review_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initReviewItems()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the counts when the user comes back from one of the
        // exam activities started below; results reach the UI through the observers set in
        // observeViewModel.
        vm.loadWords()
    }

    lateinit var vm: WordViewModel

    private fun onConsolidateTitleClick(v: View) {
        showConsolidateDialog()
    }

    private fun onTitleClick(v: View) {
        showReviewDialog()
    }

    /**
     * 听音辨义
     */
    private fun onListenCheckMeanClick(v: View) {
        // The value passed under reviewRange is the ViewModel's defaultFilter, and all four
        // launchers use this same key.
        val intent = Intent(requireActivity(), ListenCheckMeanActivity::class.java)
        intent.putExtra("reviewRange", vm.defaultFilter)
        startActivity(intent)
    }

    /**
     * 拼写
     */
    private fun onSpellClick(v: View) {
        val intent = Intent(requireActivity(), ExamSpellActivity::class.java)
        intent.putExtra("reviewRange", vm.defaultFilter)
        startActivity(intent)
    }

    /**
     * 幻播
     */
    private fun onHuanboClick(v: View) {
        val intent = Intent(requireActivity(), ExamHuanboActivity::class.java)
        intent.putExtra("reviewRange", vm.defaultFilter)
        // Only the huanbo launcher also sends a type extra, always ReviewType.REVIEW.
        intent.putExtra("type", ReviewType.REVIEW)
        startActivity(intent)
    }

    /**
     * 选词填空
     */
    private fun onChoiceWordClick(v: View) {
        val intent = Intent(requireActivity(), ChoiceWordToFillActivity::class.java)
        intent.putExtra("reviewRange", vm.defaultFilter)
        startActivity(intent)
    }

    private fun observeViewModel() {
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are added again for each new view.
        vm.countState.observe(viewLifecycleOwner) { updateConsolidateCount(it) }
        vm.newWordsState.observe(viewLifecycleOwner) { bindListenCheckMean(it) }
        vm.reviewWordsState.observe(viewLifecycleOwner) { bindSpell(it) }
        vm.pendingWordsState.observe(viewLifecycleOwner) { bindHuanbo(it) }
        vm.doneWordsState.observe(viewLifecycleOwner) { bindChoiceWord(it) }
    }

    /**
     * 更新巩固数
     */
    private fun updateConsolidateCount(num: Int?) {
        // The count appears in parentheses, so 5 gives " 巩固熟词(5)"; a null count renders as "null"
        // through the string template.
        requireView().findViewById<IconicsTextView>(R.id.reviewConsolidate).text = " 巩固熟词($num)"
        // The listener is replaced on every count update, so a click checks the latest count and
        // not one captured at setup.
        requireView().findViewById<View>(R.id.moreStudyConsolidateBg).setOnClickListener { onConsolidateClick(num, it) }
    }

    private fun onConsolidateClick(num: Int?, v: View) {
        // Only a positive count opens the consolidation exam; with 0 the click does nothing.
        if (num!! > 0) {
            startActivity(Intent(requireActivity(), ExamConsolidateActivity::class.java))
        }
    }

    private fun bindListenCheckMean(data: Pair<List<Int>, Boolean>) {
        // The pair goes unchanged to ReviewItemView.setData; the four bind methods differ only in
        // the view id they target.
        requireView().findViewById<ReviewItemView>(R.id.reviewListenCheckMean).setData(data)
    }

    private fun bindSpell(data: Pair<List<Int>, Boolean>) {
        requireView().findViewById<ReviewItemView>(R.id.reviewSpell).setData(data)
    }

    private fun bindHuanbo(data: Pair<List<Int>, Boolean>) {
        requireView().findViewById<ReviewItemView>(R.id.reviewHuanbo).setData(data)
    }

    private fun bindChoiceWord(data: Pair<List<Int>, Boolean>) {
        requireView().findViewById<ReviewItemView>(R.id.reviewChoiceWord).setData(data)
    }

    private fun showConsolidateDialog() {
        val consolidateDialog = BaseBottomSheetDialogFragment()
        consolidateDialog.setTitle("巩固熟词")
        consolidateDialog.setIconRes(R.drawable.academic_cap)
        // Uses the description layout with its default text, while showReviewDialog replaces that
        // text with review_mode_desc.
        consolidateDialog.setContentView(View.inflate(requireContext(), R.layout.dialog_review_desc, null))
        consolidateDialog.show(parentFragmentManager, "")
    }

    private fun showReviewDialog() {
        val reviewDialog = BaseBottomSheetDialogFragment()
        reviewDialog.setTitle("复习生词")
        reviewDialog.setIconRes(R.drawable.academic_cap)
        // The cast requires the root of dialog_review_desc to be a TextView, or it throws
        // ClassCastException.
        val textView = View.inflate(requireContext(), R.layout.dialog_review_desc, null) as TextView
        textView.setText(R.string.review_mode_desc)
        reviewDialog.setContentView(textView)
        reviewDialog.show(parentFragmentManager, "")
    }

    private fun initReviewItems() {
        // Each ReviewItemView gets its ReviewMode and a launcher; the two title views open bottom
        // sheets instead.
        requireView().findViewById<IconicsTextView>(R.id.reviewConsolidateTitle).setOnClickListener(this::onConsolidateTitleClick)
        requireView().findViewById<IconicsTextView>(R.id.reviewTitleTv).setOnClickListener(this::onTitleClick)
        requireView().findViewById<ReviewItemView>(R.id.reviewListenCheckMean).apply {
            setReviewModel(ReviewMode.LISTEN_CHECK_MEAN)
            setOnClickListener(this@ReviewHomeFragment::onListenCheckMeanClick)
        }
        requireView().findViewById<ReviewItemView>(R.id.reviewSpell).apply {
            setReviewModel(ReviewMode.SPELL)
            setOnClickListener(this@ReviewHomeFragment::onSpellClick)
        }
        requireView().findViewById<ReviewItemView>(R.id.reviewHuanbo).apply {
            setReviewModel(ReviewMode.HUANBO)
            setOnClickListener(this@ReviewHomeFragment::onHuanboClick)
        }
        requireView().findViewById<ReviewItemView>(R.id.reviewChoiceWord).apply {
            setReviewModel(ReviewMode.CHOICE_WORD_TO_FILL)
            setOnClickListener(this@ReviewHomeFragment::onChoiceWordClick)
        }
    }
}
