/*
 * Shows the list of book levels held by the activity-shared SelectBookViewModel in a RecyclerView.
 * Tapping an entry sends the chosen level and publish to the view model, then navigates up.
 * activityVM is lateinit and is set only in initViews, so initViews must run before onViewCreated
 * starts observing.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.fragment.select_book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.SelectBookCatalogueAdapter
import cn.edu.garmero.wordsnet_d.bean.BookLevel
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.SelectBookViewModel
import cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet.BaseCollectionFragment

class SelectBookCatalogueFragment : BaseCollectionFragment() {

    private lateinit var activityVM: SelectBookViewModel



    /**
     * Runs on every emission of the level list and builds a new adapter from the pair's first
     * component each time, replacing the previous adapter and layout manager.
     */
    private fun bindCatalogue(m: Pair<List<BookLevel>, Any>) {
        val adapter = SelectBookCatalogueAdapter(m.first) { bookLevel, bookPublish ->
            activityVM.selectPublish(bookLevel, bookPublish)
            // The selection is stored in the shared view model before leaving, so the destination
            // navigated up to can read it from the same view model instance.
            NavHostFragment.findNavController(this).navigateUp()
        }
        requireView().findViewById<RecyclerView>(R.id.selectBookCatalogueRecyclerView).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.selectBookCatalogueRecyclerView).adapter = adapter
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_book_catalogue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to viewLifecycleOwner, so observation stops when the view is destroyed; if the
        // LiveData already holds a value, it is delivered right away.
        activityVM.getLevelListLiveData().observe(viewLifecycleOwner) {
            bindCatalogue(it)
        }
    }

    override fun initViews() {
        // createViewModelLazy(...).value is evaluated at once and calls requireActivity(), so a
        // detached fragment fails here with a clearer message.
        if (!isAdded) {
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
