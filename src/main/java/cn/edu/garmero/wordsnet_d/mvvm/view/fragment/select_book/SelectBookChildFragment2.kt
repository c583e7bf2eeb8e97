/*
 * Lists the books of one classification, taken from the activity-shared SelectBookViewModel. Each
 * classification emission wraps the items, builds a new SelectBookAdapter with the user's
 * authority data and click callbacks, and sets the activity title to the classification name.
 * initViews must assign activityVM first. onViewCreated then prepares the RecyclerView before it
 * subscribes, because bindBookClassify writes to that view.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.fragment.select_book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.SelectBookAdapter
import cn.edu.garmero.wordsnet_d.bean.BookClassify
import cn.edu.garmero.wordsnet_d.bean.BookWrapper
import cn.edu.garmero.wordsnet_d.bean.json.UserBookAuthority
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.SelectBookViewModel
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment

class SelectBookChildFragment2 : BaseCollectionFragment() {

    private lateinit var activityVM: SelectBookViewModel
    private lateinit var selectBookRecyclerView: RecyclerView
    private var adapter: SelectBookAdapter? = null

    private fun bindBookClassify(m: Pair<BookClassify, UserBookAuthority>) {
        // Each item of the classification is wrapped in a BookWrapper whose first argument is 0,
        // in a mutable list handed to the adapter.
        val bookList = m.first.itemList.map { BookWrapper(0, it) }.toMutableList()
        // The !! throws NullPointerException if the view model has no book type yet when the
        // classification arrives.
        val bookType = activityVM.getBookType()!!
        // Arguments in order: book type, wrapped books, authority from the pair's second
        // component, a click handler, null, and a buy handler. Both handlers only forward to the
        // view model.
        adapter = SelectBookAdapter(
            bookType,
            bookList,
            m.second,
            {
                activityVM.onBookClick(it)
            },
            null,
            { book ->
                activityVM.startBuyBook(book)
            }
        )
        selectBookRecyclerView.adapter = adapter
        // The activity title is replaced with the classification name each time data is bound.
        requireActivity().title = m.first.name
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_book_child_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before the observer is registered, because bindBookClassify uses this lateinit
        // field and would throw if it were unset.
        selectBookRecyclerView = requireView().findViewById(R.id.selectBookRecyclerView)
        selectBookRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        activityVM.getClassifyLiveData().observe(viewLifecycleOwner) {
            bindBookClassify(it)
        }
    }

    override fun initViews() {
        if (!isAdded) {
            // createViewModelLazy(...).value calls requireActivity() immediately, so the fragment
            // must be attached.
            throw IllegalArgumentException("需要在isAdded()之后调用该方法")
        }
        // 与宿主 Activity 共享的 ViewModel
        activityVM = createViewModelLazy(
            SelectBookViewModel::class,
            { requireActivity().viewModelStore },
            { requireActivity().defaultViewModelProviderFactory }
        ).value
    }
}
