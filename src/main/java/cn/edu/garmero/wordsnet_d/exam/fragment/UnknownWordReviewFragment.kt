/*
 * Shows the learner's unknown words from the activity's shared WordLearnViewModel as a divided
 * vertical list and lets them end the review. initViews must run once the fragment is attached to
 * bind activityVM. onViewCreated then subscribes to the word list, which rebuilds the adapter on
 * each emission, and to the mnemonic VIP tip, which flips the adapter's download prompt. The
 * finish button hands control back to the view model's finish dialog.
 */
package cn.edu.garmero.wordsnet_d.exam.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.ExamRunUnknownWordAdapter
import cn.edu.garmero.wordsnet_d.bean.word.UnknownWord
import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.enums.VipManager
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.VipCommodityActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.WordLearnViewModel
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.util.ColorUtils

/**
 * 不认识单词列表
 */
class UnknownWordReviewFragment : BaseCollectionFragment() {

    /**
     * Last mnemonic VIP state seen; onMnemonicChanged compares against it so the adapter is
     * touched only on a real change.
     */
    private var mnemonicEnabled = false

    /**
     * Bound in initViews; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var activityVM: WordLearnViewModel

    private fun finishReview(it: View) {
        activityVM.showFinishDialog()
    }

    /**
     * Runs on every wordList emission and builds a fresh adapter from a mutable copy of the list;
     * the prompt flag is the inverse of mnemonicEnabled and the lambda opens the VIP purchase
     * screen for mnemonic content.
     */
    private fun setupRecyclerView(list: List<UnknownWord>) {
        val adapter = ExamRunUnknownWordAdapter(requireActivity(), viewLifecycleOwner, list.toMutableList(), !mnemonicEnabled) {
            VipCommodityActivity.start(requireActivity(), ContentType.Mnemonic.code)
        }
        requireView().findViewById<RecyclerView>(R.id.reviewRecyclerView).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.reviewRecyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.reviewRecyclerView).itemAnimator = null
        val itemDecoration = DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL)
        val drawable = ColorUtils.getDrawable(requireContext(), R.drawable.divider_line)
        // The divider drawable must resolve, since the !! throws NullPointerException when it is
        // null.
        itemDecoration.setDrawable(drawable!!)
        // The view is reused across emissions, so without this check each new list would stack one
        // more divider.
        if (requireView().findViewById<RecyclerView>(R.id.reviewRecyclerView).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.reviewRecyclerView).addItemDecoration(itemDecoration)
        }
    }

    /**
     * The observed value only triggers a check; the current state is always read from VipManager.
     */
    private fun onMnemonicChanged(b: Boolean?) {
        if (mnemonicEnabled != VipManager.getInstance().getVip(ContentType.Mnemonic.code).enabled) {
            mnemonicEnabled = VipManager.getInstance().getVip(ContentType.Mnemonic.code).enabled
            // The safe cast gives null before the first list arrives; the new state is still
            // stored, so the next setupRecyclerView picks it up.
            val adapter = requireView().findViewById<RecyclerView>(R.id.reviewRecyclerView).adapter as? ExamRunUnknownWordAdapter
            adapter?.setShowDownloadPrompt(!mnemonicEnabled)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityVM.loadNextWord()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_unknown_review, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before the observers attach so the first adapter gets the current prompt flag.
        mnemonicEnabled = VipManager.getInstance().getVip(ContentType.Mnemonic.code).enabled

        activityVM.wordList.observe(viewLifecycleOwner) { list ->
            setupRecyclerView(list)
        }
        activityVM.vipMnemonicTip.observe(viewLifecycleOwner) { onMnemonicChanged(it) }

        requireView().findViewById<TextView>(R.id.reviewFinishTv).setOnClickListener { finishReview(it) }
    }

    override fun initViews() {
        // requireActivity below needs a host, so calling this before the fragment is attached
        // fails with IllegalArgumentException.
        require(isAdded) {
            "需要在isAdded()之后调用该方法"
        }
        // shares the hosting activity's view model
        activityVM = createViewModelLazy(
                WordLearnViewModel::class,
                { requireActivity().viewModelStore },
                { requireActivity().defaultViewModelProviderFactory }
        ).value
    }


}
