package cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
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
    protected val viewModelList = ArrayList<BaseViewModel>()
    @get:JvmName("getItemsList") protected val items get() = viewModelList
    protected val viewModelRs get() = viewModelList


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, before any view exists, so it must not touch views.
        initViewModels()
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
        if (getItems().isNotEmpty()) {
            activeObservers = ArrayList()
            // Observers are tied to viewLifecycleOwner, so they follow the view, not the fragment.
            getItems().forEach { viewModel ->
                activeObservers?.add(ViewStateObserver(viewLifecycleOwner, requireActivity(), viewModel))
            }
        }
        startObserving()
    }

    /**
     * Method called in [onCreate] before [initViews]; view models added to [viewModelList] here are observed.
     */
    open fun initViewModels() {}

    /**
     * Method called at the end of [onViewCreated], once the view lifecycle exists.
     */
    open fun startObserving() {}

    /** View model scoped to the host activity. */
    inline fun <reified T : ViewModel> getActivityViewModel(): T = ViewModelProvider(requireActivity()).get(T::class.java)

    /** View model scoped to this fragment. */
    inline fun <reified T : ViewModel> getViewModel(): T = ViewModelProvider(this).get(T::class.java)

    /**
     * Method called when [onCreate] was called.
     */
    abstract fun initViews()

    /**
     * Method to get collection of all view models.
     */
    open fun getItems() : List<BaseViewModel> = viewModelList

    companion object {
        /**
         * Resolves a lazy (such as a view model lazy from createViewModelLazy) at once.
         */
        fun <T> getLazyValue(lazy: Lazy<T>): T = lazy.value
    }
}
