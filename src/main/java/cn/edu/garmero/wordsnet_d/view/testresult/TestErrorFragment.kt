/*
 * Shows the words selected in the host activity's WordListViewModel2 as a divided list, with
 * retest and finish buttons. initViews must run after the fragment is added, and it fetches the
 * view model. onViewCreated reads activityVM, so initViews must have run first, or the lateinit
 * access throws. Retest asks the view model to completeWithRefresh, and Finish closes the host
 * activity.
 */
package cn.edu.garmero.wordsnet_d.view.testresult

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.WordListForTestErrorAdapter
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.WordListViewModel2
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment

class TestErrorFragment: BaseCollectionFragment() {
    lateinit var activityVM: WordListViewModel2

    override fun initViews() {
        // Precondition: the fragment must already be attached, otherwise this throws
        // IllegalArgumentException.
        if (!isAdded) throw IllegalArgumentException("需要在isAdded()之后调用该方法")
        activityVM = getViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_test_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.wordInnerGroupTitle).text =
            "错误单词"
        // The adapter gets a new mutable list copied from the selection at view creation.
        val adapter = WordListForTestErrorAdapter(activityVM.getSelectedWords().toMutableList())

        requireView().findViewById<RecyclerView>(R.id.testResultRecyclerView).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.testResultRecyclerView).adapter = adapter

        val divider = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable cannot be resolved.
        divider.setDrawable(ColorUtils.getDrawable(requireContext(), R.drawable.divider_again_word_list)!!)
        requireView().findViewById<RecyclerView>(R.id.testResultRecyclerView).addItemDecoration(divider)

        requireView().findViewById<TextView>(R.id.testAgainBtn).setOnClickListener(::onRetestClick)
        requireView().findViewById<TextView>(R.id.testFinishBtn).setOnClickListener(::onFinishClick)
    }

    private fun onRetestClick(v: View) {
        // The fragment does no other work here. Refreshing is left to the view model.
        activityVM.completeWithRefresh()
    }

    private fun onFinishClick(v: View) {
        requireActivity().finish()
    }
}
