/*
 * Backs the home screen by re-exposing LiveData fields of a HomePopupViewModel instance it owns,
 * plus its own tab, position and refresh fields. Construction registers the object on the default
 * EventBus and starts the home loads on an IO coroutine. onCleared unregisters it, and
 * getCleanupTasks returns the repository as its only Clearable. A posted PlaceholderUtils event
 * marks study as finished and reloads the coupon.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.mvvm.common.Clearable
import cn.edu.garmero.wordsnet_d.viewmodel.HomePopupViewModel
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayDetailParams
import cn.edu.garmero.wordsnet_d.bean.CouponBean
import cn.edu.garmero.wordsnet_d.bean.ZMMessage
import cn.edu.garmero.wordsnet_d.bean.json.CustomAdItem
import cn.edu.garmero.wordsnet_d.bean.json.DiscoveryItem
import cn.edu.garmero.wordsnet_d.util.PlaceholderUtils
import com.kunminx.architecture.ui.callback.UnPeekLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeViewModel(application: Application): BaseViewModel(application) {

    /**
     * Each instance has its own repository, and the LiveData fields below are direct references to
     * the repository's fields, so observers receive whatever it posts.
     */
    private val homeRepository = HomePopupViewModel()

    val bundleLiveData: LiveData<Bundle> = homeRepository.bookAuthorityBundle
    val refreshLiveData: MutableLiveData<EssayDetailParams> = MutableLiveData()
    val tabLiveData: MutableLiveData<Int> = MutableLiveData()
    val discoveryLiveData: LiveData<List<DiscoveryItem>> = homeRepository.discoveryItems
    val couponLiveData: LiveData<CouponBean> = homeRepository.coupon
    val positionLiveData: MutableLiveData<Int> = MutableLiveData()
    val customAdLiveData: LiveData<Map<Int, CustomAdItem>> = homeRepository.customAds
    val loadingState: UnPeekLiveData<Boolean> = homeRepository.vipExpiredEvent
    val finishStudyEvent: UnPeekLiveData<Boolean> = UnPeekLiveData()
    val errorState: UnPeekLiveData<Boolean> = homeRepository.upgradeEvent
    val messageLiveData: UnPeekLiveData<ZMMessage> = homeRepository.messageEvent
    val studyState: UnPeekLiveData<Boolean> = homeRepository.ratePraiseEvent

    init {
        // This registration must be matched by the unregister in onCleared; otherwise EventBus
        // keeps a reference to the cleared model and keeps delivering events to it.
        EventBus.getDefault().register(this)
        loadHome()
    }

    private fun loadHome() {
        // The four calls run one after another on a single IO coroutine, in the listed order.
        viewModelScope.launch(Dispatchers.IO) {
            homeRepository.showNextPopup()
            homeRepository.loadDiscovery()
            homeRepository.fetchUserInfo()
            homeRepository.loadRandomAds()
        }
    }

    fun getCustomAdItem(position: Int): CustomAdItem? {
        return homeRepository.getCustomAdItem(position)
    }


    override fun onCleared() {
        EventBus.getDefault().unregister(this)
        super.onCleared()
    }

    /**
     * POSTING delivers the event on the thread that posted it, which may be a background thread,
     * so the handler uses postValue.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onFinishStudy(event: PlaceholderUtils) {
        finishStudyEvent.postValue(true)
        homeRepository.loadCoupon()
    }

    /**
     * Despite its name, this leaves tabLiveData untouched and only asks the repository to load the
     * message with this id.
     */
    fun setTab(id: Int) {
        homeRepository.loadMessageById(id)
    }

    override fun getCleanupTasks(): List<Clearable> {
        return listOf(homeRepository)
    }

    fun setPosition(position: Int) {
        // postValue allows calls from any thread; if it is called twice before the main thread
        // runs, only the last position is delivered.
        positionLiveData.postValue(position)
    }
}
