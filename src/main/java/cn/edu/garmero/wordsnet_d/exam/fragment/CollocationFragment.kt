/*
 * Runs a collocation-recognition quiz card. render shows the English collocation, hides its
 * Chinese meaning under a cover, starts sentence playback and asks RelationViewModel for related
 * words. The view model's relationData LiveData answer is drawn by showRelations into
 * mode5Container. Tapping the cover reveals the meaning, and the know and don't-know buttons
 * submit RIGHT or WRONG. The observer is set up in onViewCreated, so render relies on the view
 * already existing.
 */
package cn.edu.garmero.wordsnet_d.exam.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.bean.word.WordDetail
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState
import cn.edu.garmero.wordsnet_d.bean.word.WordSpelling
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.examrun.AnswerResult
import cn.edu.garmero.wordsnet_d.viewmodel.study.RelationViewModel
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer
import cn.edu.garmero.wordsnet_d.util.ClickUtils
import cn.edu.garmero.wordsnet_d.util.ClickedWordPopup
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.WordViewBuilder
import cn.edu.garmero.wordsnet_d.util.mnemonic.ImageLoader

class CollocationFragment : BaseVmFragment() {
    /**
     * Assigned in initViewModels; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentVM: RelationViewModel

    override fun initViewModels() {
        super.initViewModels()
        // The viewModels() delegate scopes this model to the fragment; adding it to viewModelList
        // also registers it with the base class.
        val relationViewModel: RelationViewModel by viewModels()
        viewModelList.add(relationViewModel)
        fragmentVM = relationViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mode5, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.wordInnerGroupTitle).text = "相关单词"
        requireView().findViewById<TextView>(R.id.examRunCoverTv).text = "回忆单词在语境中的含义"
        requireView().findViewById<Group>(R.id.modeButtonGroup).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.mode5Cover).setOnClickListener { onRevealClick(it) }
        with(ClickUtils) {
            // setDebouncedClick is an extension from ClickUtils, reachable only inside this with
            // block.
            requireView().findViewById<View>(R.id.knowBtn).setDebouncedClick {
                activityVM.showToast("搭配认知 点击“认识”")
                submitResult(AnswerResult.RIGHT)
            }
        }
        with(ClickUtils) {
            requireView().findViewById<View>(R.id.unknownBtn).setDebouncedClick {
                activityVM.showToast("搭配认知 点击“不认识”")
                submitResult(AnswerResult.WRONG)
            }
        }

        // Tied to viewLifecycleOwner, so emissions stop once the view is destroyed; each emission
        // only appends views and never clears old ones.
        fragmentVM.relationData.observe(viewLifecycleOwner) { showRelations(it) }
    }

    override fun render(question: WordQuizState) {
        // Every question shown here must carry senseInfo, or the !! throws NullPointerException.
        val relationship = question.senseInfo!!
        // Starts the related-word lookup whose result reaches showRelations through relationData.
        fragmentVM.submitRelation(relationship, question.word)
        // drop the views added for the previous question, keeping the first two children
        requireView().findViewById<LinearLayout>(R.id.mode5Container).let { layout ->
            if (layout.childCount > 2) {
                layout.removeViews(2, layout.childCount - 2)
            }
        }
        requireView().findViewById<TextView>(R.id.mode5RelationshipEn).apply {
            text = WordViewBuilder.formatRelationEn(relationship)
            ClickedWordPopup.showWordPopup(requireContext(), this)
        }
        requireView().findViewById<TextView>(R.id.mode5RelationshipCn).apply {
            text = relationship.collocCn
            // INVISIBLE instead of GONE keeps the meaning's space reserved, so revealing it does
            // not shift the layout.
            visibility = View.INVISIBLE
        }
        requireView().findViewById<View>(R.id.mode5Cover).isVisible = true
        requireView().findViewById<ImageView>(R.id.mnemonicPic).isVisible = false
        // Plays collocEng, auto-playing only if the user preference is on, and hands over the
        // hidden Chinese TextView as the last argument.
        requireView().findViewById<VocPlayer>(R.id.mode5Player).playSentence(this, relationship.collocEng, UserPreferences.isSentenceAutoPronunciation(), requireView().findViewById(R.id.mode5RelationshipCn))
        // The mnemonic picture is only requested when the sense has a detail; otherwise it stays
        // hidden from the line above.
        relationship.detail?.let { loadMnemonicPic(it) }
    }

    private fun onRevealClick(view: View) {
        // A refresh is requested on the activity model before the meaning is uncovered.
        activityVM.requestRefresh()
        requireView().findViewById<View>(R.id.mode5Cover).isVisible = false
        requireView().findViewById<TextView>(R.id.mode5RelationshipCn).visibility = View.VISIBLE
        activityVM.showToast("搭配认知 点击“显示释义”")
    }

    private fun showRelations(pair: Pair<List<WordBean>, WordSpelling?>) {
        // 15 dp converted to pixels for the left and right padding of every added view.
        val padding = DensityUtil.dp2px(15F)
        pair.first.forEach { word ->
            val wordView = WordViewBuilder.createCollocView(this.viewLifecycleOwner, this.layoutInflater, word)
            wordView.setPadding(padding, 0, padding, 0)
            requireView().findViewById<LinearLayout>(R.id.mode5Container).addView(wordView)
        }
        // The optional second element adds one extra block with the spelling in the English slot
        // and the pronunciation in the Chinese slot.
        pair.second?.let {
            val relationshipView = View.inflate(this.context, R.layout.item_affix_modal, null)
            relationshipView.findViewById<TextView>(R.id.relationshipEngTv).let { enTv ->
                enTv.text = it.spelling
                ClickedWordPopup.showWordPopup(requireContext(), enTv)
            }
            relationshipView.findViewById<TextView>(R.id.relationshipCnTv).text = it.pronunciation
            // Unlike the side padding, the top 100 and bottom 10 are raw pixels, not dp.
            relationshipView.setPadding(padding, 100, padding, 10)
            requireView().findViewById<LinearLayout>(R.id.mode5Container).addView(relationshipView)
        }
    }

    private fun loadMnemonicPic(detail: WordDetail) {
        // The detail id is passed as a string together with a fixed index of 0.
        ImageLoader.loadMnemonicImage(detail.id.toString(), 0, requireView().findViewById(R.id.mnemonicPic), null)
    }
}
