/*
 * Hosts a NoteListFragment full screen with no action bar, and feeds it through a private
 * NoteDataSource delegate that forwards to NoteListViewModel. onCreate either reattaches the
 * fragment that the fragment manager restored or adds a new one, and in both cases hands it the
 * delegate. When a note is opened, the delegate turns the shown list into a comma-joined id string
 * and a position for WordDetailActivity.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.LiveData
import cn.edu.garmero.wordsnet_d.bean.word.WordBean as WordDetail
import cn.edu.garmero.wordsnet_d.bean.word.WordListItem
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity as BaseActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.NoteListViewModel
import cn.edu.garmero.wordsnet_d.ui.fragment.note.NoteDataSource
import cn.edu.garmero.wordsnet_d.ui.fragment.note.NoteListFragment

class NoteListActivity : BaseActivity<NoteListViewModel>() {

    /**
     * Lazy, so each activity instance builds one delegate. The delegate reads viewModel only when
     * the fragment calls it.
     */
    private val delegate by lazy { NoteListDelegate(this) }

    override fun onInit() {
        super.onInit()
        setActionBarVisible(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager has already re-added the fragment, so it is looked
        // up here instead of adding a second copy.
        val restoredFragment = supportFragmentManager.fragments.filterIsInstance<NoteListFragment>().firstOrNull()
        // There is no layout file; the container is built in code and needs an id (the restored
        // fragment's container id, or a generated one) so the fragment can be placed in it.
        val rootView = FragmentContainerView(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            id = restoredFragment?.id ?: View.generateViewId()
        }
        setContentView(rootView)
        if (restoredFragment != null) {
            // The restored fragment still needs this activity instance's delegate, and no
            // transaction is needed.
            restoredFragment.setDataSource(delegate)
            return
        }
        val noteFragment = NoteListFragment()
        noteFragment.setDataSource(delegate)
        supportFragmentManager.beginTransaction().apply {
            add(rootView.id, noteFragment)
            commit()
        }
    }

    private class NoteListDelegate(
        private val activity: NoteListActivity
    ) : NoteDataSource {
        override fun getAllWords(): LiveData<List<WordListItem>> = activity.viewModel.noteWords

        override fun refreshList() {
            activity.viewModel.refreshNoteWords()
        }

        override fun openWordDetail(allData: List<WordListItem>, wordDetail: WordDetail?, position: Int) {
            // Items without a wordDetail are dropped, so the id string and the detail screen see
            // only entries that have a word.
            val noteList = allData.filterTo(ArrayList()) { it.wordDetail != null }
            val wordIds = noteList.map { it.wordDetail!!.wordId }.joinToString(",")
            // The position is reduced by the dropped items before it. For allData [A, null, C] and
            // position 2, take(2) holds one item with a wordDetail, so filteredPosition is 1,
            // which is C's index in noteList.
            val filteredPosition = allData.take(position).count { it.wordDetail != null }
            WordDetailActivity.start(activity, wordIds, filteredPosition)
        }
    }
}
