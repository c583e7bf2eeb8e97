/*
 * Shows the word currently played in huanbo mode as a header with lemma, phonetic and senses, with
 * the word's collocations listed below. Callers push a word through bindHead, which fills the
 * header and asks the fragment-scoped WordListViewModel to load collocations for that wordId. The
 * loaded list comes back through the words LiveData, and bindRelationships rebuilds the container
 * from it.
 */
package cn.edu.garmero.wordsnet_d.huanbo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment
import cn.edu.garmero.wordsnet_d.detail.viewmodel.WordListViewModel
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer
import cn.edu.garmero.wordsnet_d.util.WordViewBuilder

class HuanboWordFragment: BaseCollectionFragment() {

    override fun initViews() {
        // ViewModel scoped to this fragment, registered with the base fragment's list
        val vmLazy = createViewModelLazy(WordListViewModel::class, { viewModelStore }, null)
        viewModelList.add(vmLazy.value)
        vm = vmLazy.value
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_huanbo_word, container, false)
    }

    fun bindHead(word: WordBean) {
        // Ignores calls while the fragment is not added; the requireView() calls below still need
        // the view to exist.
        if (!isAdded) return
        requireView().findViewById<View>(R.id.huanboHeadLayout).findViewById<TextView>(R.id.wordLemmaTv).text = word.lemma
        requireView().findViewById<View>(R.id.huanboHeadLayout).findViewById<TextView>(R.id.wordPhoneticTv).text = word.phonetic
        // In the header layout the audio player is hidden and the senses text is made visible.
        requireView().findViewById<View>(R.id.huanboHeadLayout).findViewById<VocPlayer>(R.id.wordVocPlayer).visibility = View.GONE
        requireView().findViewById<View>(R.id.huanboHeadLayout).findViewById<TextView>(R.id.wordCnTv).text = word.senses
        requireView().findViewById<View>(R.id.huanboHeadLayout).findViewById<TextView>(R.id.wordCnTv).visibility = View.VISIBLE
        // The collocations arrive later, through the words observer, not as a return value.
        vm.loadWords(word.wordId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    private fun observeViewModel() {
        vm.words.observe(viewLifecycleOwner) { bindRelationships(it) }
    }

    private fun bindRelationships(collocations: List<Collocation>) {
        // Clearing first stops rows from piling up across words; an empty list leaves the
        // container empty.
        requireView().findViewById<LinearLayout>(R.id.huanboRelationshipContainer).removeAllViews()
        for (relationShip in collocations) {
            requireView().findViewById<LinearLayout>(R.id.huanboRelationshipContainer).addView(
                WordViewBuilder.createRelationView(relationShip.collocEng, relationShip.collocCn, requireActivity(), null, false)
            )
        }
    }

    private lateinit var vm: WordListViewModel
}
