/*
 * Tracks free use of the KAOYAN_EXPAND content type. On creation, and each time the shared vip
 * listener reports a pair for that type, it fetches the vip on the IO dispatcher and posts its
 * active flag. It posts free-use info at most once per free period by checking a stored timestamp.
 * The listener is registered in init and removed in onCleared, so the registration lasts only as
 * long as the view model.
 */
package cn.edu.garmero.wordsnet_d.detail.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.bean.VipFreeInfo
import cn.edu.garmero.wordsnet_d.bean.word.KaoyanBean
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.listener.NoOpPairListener
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.vip.base.AbstractVip
import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.enums.VipManager
import cn.edu.garmero.wordsnet_d.enums.VipStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 处理VIP免费数据
 */
class VipFreeViewModel(application: Application) : BaseViewModel(application) {
    val currentWord = MutableLiveData<KaoyanBean>()
    /**
     * 免费使用信息
     * 仅当上次记录的使用时间早于本次免费开始时间时才会发送数据
     */
    val freeInfo = MutableLiveData<VipFreeInfo>()
    /**
     * 当前是否是VIP免费
     */
    val vipFree: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * Lazy, but the init block reads it right away to register it, so it is created at
     * construction.
     */
    private val vipListener by lazy { KaoyanVipListener() }
    init {
        AbstractVip.addListener(vipListener)
        loadVipInfo()
    }

    private fun handleVipInfo(vip: AbstractVip) {
        if (vip.freeInfo == null) {
            return
        }
        // Example: a stored time of 1000 and a startTime of 2000 posts the info and stores the
        // current time. Later loads find a newer stored time and post nothing until a free period
        // starting after it appears.
        val lastUseFreeTime = UserPreferences.getLongSetting("kaoyan_expand_use_free_time")
        if (lastUseFreeTime < vip.freeInfo!!.startTime) {
            freeInfo.postValue(vip.freeInfo)
            UserPreferences.putLongSetting("kaoyan_expand_use_free_time", System.currentTimeMillis())
        }
    }

    private fun loadVipInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            val vip = VipManager.getInstance().getVip2(ContentType.KAOYAN_EXPAND.code)
            handleVipInfo(vip)
            vipFree.postValue(vip.isVipActive)
        }
    }


    override fun onCleared() {
        super.onCleared()
        AbstractVip.removeListener(vipListener)
    }

    inner class KaoyanVipListener : NoOpPairListener() {

        override fun onPair(vipType: ContentType, vipStatusEnum: VipStatus) {
            if (vipType == ContentType.KAOYAN_EXPAND) {
                loadVipInfo()
            }
        }


    }

}
