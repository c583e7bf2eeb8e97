/*
 * Shows the note rows supplied by a host NoteDataSource and sends row taps back to that host. The
 * source must be set before the view is created, because view setup reads it once. That setup
 * subscribes to the source's LiveData for the rows and the empty label. Each resume asks the
 * source to reload.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.note

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 单词笔记列表：每行是单词、音标与笔记，点一行打开该词的详情（整份列表可前后翻）。
 */
class NoteListFragment : Fragment() {

    private var dataSource: NoteDataSource? = null

    private val adapter = object : BaseQuickAdapter<WordListItem, BaseViewHolder>(R.layout.item_word) {
        override fun convert(holder: BaseViewHolder, item: WordListItem) {
            // A row whose item has no word detail skips the filling below.
            val word = item.wordDetail ?: return
            holder.setText(R.id.wordLemmaTv, word.lemma)
                .setText(R.id.wordPhoneticTv, word.phonetic)
                .setText(R.id.wordCnTv, item.note)
                .setGone(R.id.addBtn, true)
                .setGone(R.id.deleteBtn, true)
        }
    }

    fun setDataSource(dataSource: NoteDataSource) {
        this.dataSource = dataSource
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_note_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a source by this point, the view is left with no adapter, click handler or
        // observer.
        val source = dataSource ?: return
        val list = view.findViewById<RecyclerView>(R.id.noteRecyclerView)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            source.openWordDetail(adapter.data, adapter.data[position].wordDetail, position)
        }
        // Observed with the view's lifecycle, so updates stop when the view is destroyed and start
        // again with a new one.
        source.getAllWords().observe(viewLifecycleOwner) {
            adapter.setList(it)
            // The empty label shows only when the delivered list has no rows.
            view.findViewById<TextView>(R.id.noteEmptyTv).isVisible = it.isEmpty()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on each return, so a note changed on the detail screen shows here.
        dataSource?.refreshList()
    }
}
