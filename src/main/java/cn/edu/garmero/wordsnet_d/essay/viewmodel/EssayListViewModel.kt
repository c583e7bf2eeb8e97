/*
 * Provides the essay category screen's state by forwarding to one EssayCategoryViewModel instance.
 * Its LiveData fields are that instance's own objects, and each action delegates to it.
 * Construction runs loadInitialData, which fetches categories and ads only when the matching
 * LiveData is still empty. Ad removal runs on the IO dispatcher in viewModelScope and is cancelled
 * when this ViewModel is cleared.
 */
package cn.edu.garmero.wordsnet_d.essay.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategory
import cn.edu.garmero.wordsnet_d.bean.json.CustomAdItem
import cn.edu.garmero.wordsnet_d.essay.category.EssayCategoryViewModel
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.util.EssayConfig
import cn.edu.garmero.wordsnet_d.util.loadstate.LoadStateLiveData
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class EssayListViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Set from outside; this class only stores it.
     */
    var holder: RecyclerView.RecycledViewPool? = null

    internal val repository = EssayCategoryViewModel()

    /**
     * These are the repository's LiveData objects themselves, so anything the repository posts
     * reaches observers here directly.
     */
    val categories: LiveData<List<EssayCategory>> = repository.selectedLiveData
    val ownCategories: LiveData<List<EssayCategory>> = repository.unselectedLiveData
    val ads: LiveData<List<CustomAdItem>> = repository.adsLiveData
    val progress: LoadStateLiveData = repository.stateView
    val positionLive: MutableLiveData<Int> = repository.focusPositionLiveData
    /**
     * Read from the repository on each access, not cached.
     */
    val config: EssayConfig get() = repository.essayConfig

    init {
        loadInitialData()
    }

    fun selectCategory(essayClass: EssayCategory) {
        repository.selectCategory(essayClass)
    }

    fun reload() {
        repository.refreshIfPersonalizedChanged()
    }

    fun onAdClick(ad: CustomAdItem) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.removeAd(ad)
        }
    }

    fun unselectCategory(essayClass: EssayCategory) {
        repository.unselectCategory(essayClass)
    }

    fun unselectAll() {
        repository.saveSelection()
    }

    fun loadInitialData() {
        // Categories are loaded only when both lists are null or empty. For example, no selected
        // categories but three unselected ones means no reload. Ads are checked separately.
        if (categories.value.isNullOrEmpty()) {
            if (ownCategories.value.isNullOrEmpty()) {
                repository.loadCategories()
            }
        }
        if (ads.value.isNullOrEmpty()) {
            repository.loadAds()
        }
    }

    fun setPosition(i: Int) {
        repository.focusCategory(i)
    }
}
