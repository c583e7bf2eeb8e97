/*
 * Shows a word's details as three stacked sections inside one scrolling column, each filled by its
 * own LiveData from the parent fragment's WordDetailViewModel. pagingResult fills the mnemonic
 * section (hint, context lines, picture and collocations), notesList fills related words, and
 * message fills the note. Each bind clears only its own section, so the three can arrive in any
 * order without disturbing one another. The parent calls hideInnerViews before a new load, and the
 * mnemonic or related-word bind makes the column visible again.
 */
package cn.edu.garmero.wordsnet_d.mnemonic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.bean.word.WordDetail
import cn.edu.garmero.wordsnet_d.detail.viewmodel.WordDetailViewModel
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.HighlightUtil
import cn.edu.garmero.wordsnet_d.util.mnemonic.ImageLoader

/**
 * "详情" page of [WordInnerFragment]: the mnemonic, collocations, related words and the user's
 * note of the word the parent's [WordDetailViewModel] holds.
 */
class WordDetailFragment : Fragment() {

    // Scoped to the parent WordInnerFragment, which creates and loads it.
    private val detailVM: WordDetailViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * The scrolling column itself; hideInnerViews and the binds toggle its visibility.
     */
    private lateinit var content: LinearLayout
    private lateinit var mnemonicSection: LinearLayout
    private lateinit var relatedSection: LinearLayout
    private lateinit var noteSection: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = DensityUtil.dp2px(16f)
        content = LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        // section() adds each layout to content as it is created, so content must be assigned
        // first, and this call order fixes the screen order: mnemonic, related words, note.
        mnemonicSection = section()
        relatedSection = section()
        noteSection = section()
        return ScrollView(inflater.context).apply { addView(content) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // it.first is the hint state with its detail; it.second is the collocation list, which is
        // listed under the mnemonic whatever the state.
        detailVM.pagingResult.observe(viewLifecycleOwner) { bindMnemonic(it.first, it.second) }
        detailVM.notesList.observe(viewLifecycleOwner) { bindRelatedWords(it) }
        detailVM.message.observe(viewLifecycleOwner) { bindNote(it) }
    }

    /**
     * Hides the shown content while the parent loads a new word; the next data shows it again.
     */
    fun hideInnerViews() {
        // The parent may call this before this fragment's view exists; the check keeps the
        // lateinit field from being read then.
        if (this::content.isInitialized) {
            content.visibility = View.INVISIBLE
        }
    }

    /**
     * state.first is the hint code from MnemonicViewModel: 1 detail, 3 detail with the trial hint,
     * 2 the overdue hint, 0 nothing.
     */
    private fun bindMnemonic(state: Pair<Int, WordDetail?>, collocations: List<Collocation>) {
        content.visibility = View.VISIBLE
        mnemonicSection.removeAllViews()
        when (state.first) {
            2 -> addLine(mnemonicSection, "助记VIP已过期，续费后可继续查看助记", false)
            // State 1 or 3 with a null detail adds nothing here, so only the collocations, if any,
            // appear.
            1, 3 -> state.second?.let { detail ->
                addLine(mnemonicSection, "助记", true)
                if (state.first == 3) {
                    addLine(mnemonicSection, "正在试用助记VIP", false)
                }
                // The context string only decides whether lines are shown; the lines come from
                // getContextList, and each one is underlined and highlighted in the TextView that
                // addLine returns.
                detail.context?.takeIf { it.isNotEmpty() }?.let {
                    detail.getContextList().forEach { line -> HighlightUtil.setHighlightText(line, addLine(mnemonicSection, line, false), underline = true) }
                }
                val picture = ImageView(requireContext()).apply { adjustViewBounds = true }
                mnemonicSection.addView(picture)
                // The picture is requested by the detail's id as a string, into a view already
                // placed in the section.
                ImageLoader.loadMnemonicImage(detail.id.toString(), 0, picture, null)
            }
        }
        if (collocations.isNotEmpty()) {
            addLine(mnemonicSection, "搭配", true)
            for (collocation in collocations) {
                addLine(mnemonicSection, "${collocation.collocEng}  ${collocation.collocCn}", false)
            }
        }
    }

    private fun bindRelatedWords(words: List<WordBean>) {
        // Any list, even an empty one, makes the column visible again after hideInnerViews; an
        // empty list leaves this section blank with no header.
        content.visibility = View.VISIBLE
        relatedSection.removeAllViews()
        if (words.isEmpty()) return
        addLine(relatedSection, "相关单词", true)
        for (word in words) {
            addLine(relatedSection, "${word.lemma}  ${word.senses}", false)
        }
    }

    private fun bindNote(note: String?) {
        // Unlike the other binds, this one leaves content's visibility alone, so a note arriving
        // alone after hideInnerViews stays hidden until another bind runs.
        noteSection.removeAllViews()
        if (note.isNullOrEmpty()) return
        addLine(noteSection, "笔记", true)
        addLine(noteSection, note, false)
    }

    private fun section(): LinearLayout {
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        content.addView(layout)
        return layout
    }

    /**
     * Returns the TextView so callers such as the highlighter can style it further.
     */
    private fun addLine(parent: LinearLayout, text: String, header: Boolean): TextView {
        val textView = TextView(requireContext())
        textView.text = text
        textView.textSize = if (header) 16f else 14f
        if (header) {
            textView.setPadding(0, DensityUtil.dp2px(12f), 0, DensityUtil.dp2px(4f))
            textView.paint.isFakeBoldText = true
        }
        parent.addView(textView)
        return textView
    }
}
