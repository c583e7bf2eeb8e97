package cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet

import android.os.Bundle
import android.view.View
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment
import cn.edu.garmero.wordsnet_d.view.state.ViewStateObserver
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel

/**
 * Base class of fragments that contains multiple ViewModel.
 * A [ViewStateObserver] is bound to each of them automatically when the view is created.
 */
abstract class BaseCollectionFragment : BaseFragment() {

    /**
     * Collection of observers of view models.
     */
    private var activeObservers: MutableList<ViewStateObserver>? = null
    /**
     * Collection that contains all of view models.
     */
    private val items = ArrayList<BaseViewModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, before any view exists, so it must not touch views.
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activeObservers?.forEach {
            // Observers stay in the list after unbinding; the next onViewCreated replaces the
            // list.
            it.unbindObservers()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no view models, activeObservers stays null and onDestroyView unbinds nothing.
        if (getItems().isEmpty()) {
            return
        }
        activeObservers = ArrayList()
        // Observers are tied to viewLifecycleOwner, so they follow the view, not the fragment.
        getItems().forEach { viewModel ->
            activeObservers?.add(ViewStateObserver(viewLifecycleOwner, requireActivity(), viewModel))
        }
    }

    /**
     * Method called when [onCreate] was called.
     */
    abstract fun initViews()

    /**
     * Method to get collection of all view models.
     */
    open fun getItems() : List<BaseViewModel> = items

    companion object {
        /**
         * Resolves a lazy (such as a view model lazy from createViewModelLazy) at once.
         */
        fun <T> getLazyValue(lazy: Lazy<T>): T = lazy.value
    }
}
