/*
 * Keeps three pack lists from the DownloadPacks singleton, one per tab, and posts the selected
 * tab's list to packsLiveData. On ON_CREATE it reads the lists. If any list is still null, it
 * registers as a DownloadPacksListener, and onLoadResult unregisters and then rereads the lists or
 * shows an error. selectTab saves its index so that a later load posts for it. The two clear
 * methods empty PicFileManager or VocFileManager storage and toast the result.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import cn.edu.garmero.wordsnet_d.bean.DownloadPacks
import cn.edu.garmero.wordsnet_d.common.ToastUtils
import cn.edu.garmero.wordsnet_d.common.rx.ApiSubscriber
import cn.edu.garmero.wordsnet_d.common.rx.GsonTypeUtil
import cn.edu.garmero.wordsnet_d.listener.DownloadPacksListener
import cn.edu.garmero.wordsnet_d.mvvm.vm.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.pack.file.PicFileManager
import cn.edu.garmero.wordsnet_d.pack.file.VocFileManager
import com.dalvelix.pyrus.lib.packdoanload.model.Pack

class PackManageVM(application: Application) : BaseViewModel(application), DownloadPacksListener {

    private var firstPackList: List<Pack>? = null
    private var secondPackList: List<Pack>? = null
    private var thirdPackList: List<Pack>? = null

    /**
     * -1 means no tab has been chosen, so loadPacks posts nothing until selectTab runs.
     */
    private var selectedIndex = -1

    val packsLiveData = MutableLiveData<List<Pack>?>()

    /**
     * Any index other than 0 or 1, including negatives, maps to the third list.
     */
    private fun getPacksForTab(index: Int): List<Pack>? {
        return when (index) {
            0 -> firstPackList
            1 -> secondPackList
            else -> thirdPackList
        }
    }

    // reads the pack lists; waits for DownloadPacks while any of them is missing
    private fun loadPacks() {
        firstPackList = DownloadPacks.getInstance().firstPacks
        secondPackList = DownloadPacks.getInstance().secondPacks
        thirdPackList = DownloadPacks.getInstance().thirdPacks

        // All three lists must be present. One missing list means waiting on the listener, even if
        // the others are loaded.
        if (firstPackList != null && secondPackList != null && thirdPackList != null) {
            if (selectedIndex >= 0) {
                // For example, selectTab(2) before the lists arrive stores 2, and this later posts
                // thirdPackList.
                packsLiveData.postValue(getPacksForTab(selectedIndex))
            }
        } else {
            // onLoadResult calls loadPacks again once DownloadPacks reports.
            DownloadPacks.addListener(this)
        }
    }

    fun selectTab(index: Int) {
        selectedIndex = index
        val packs = getPacksForTab(index)
        // A null list while DownloadPacks is still loading returns without posting, and the saved
        // selectedIndex is served by loadPacks later. A null list when nothing is loading is
        // posted as null.
        if (packs == null && DownloadPacks.getInstance().isLoading) {
            createLoadingTransformer("加载资源...")
            return
        }
        packsLiveData.postValue(packs)
    }

    fun clearToast() {
        PicFileManager.getInstance()
                .clearAll()
                .a(withLoading("删除中..."))
                .a(GsonTypeUtil.schedulerTransformer<Boolean>())
                .a(object : ApiSubscriber<Boolean>() {
                    // Only a false result is toasted as failure here; errors go to ApiSubscriber's
                    // own handling, not to this override.
                    override fun onNext(isSuccess: Boolean) {
                        if (isSuccess) {
                            ToastUtils.showToast("清除成功!")
                        } else {
                            ToastUtils.showToast("清除失败，请稍后再试")
                        }
                    }
                })
    }

    /**
     * 释放本地文件
     */
    fun clearAllPacks() {
        VocFileManager.getInstance()
                .clearAll()
                .a(withLoading("删除中..."))
                .a(GsonTypeUtil.schedulerTransformer<Boolean>())
                .a(object : ApiSubscriber<Boolean>() {
                    // Same result handling as clearToast, applied to VocFileManager's files.
                    override fun onNext(isSuccess: Boolean) {
                        if (isSuccess) {
                            ToastUtils.showToast("清除成功!")
                        } else {
                            ToastUtils.showToast("清除失败，请稍后再试")
                        }
                    }
                })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        loadPacks()
    }

    override fun onLoadResult(isSuccess: Boolean) {
        // Removed before acting, so after a failure nothing here registers again or retries.
        DownloadPacks.removeListener(this)
        if (isSuccess) {
            loadPacks()
        } else {
            showTitle("获取资源失败，请确认网络是否连接")
        }
    }

    override fun onCleared() {
        // Unregistering keeps DownloadPacks from holding this cleared view model as a listener.
        DownloadPacks.removeListener(this)
        super.onCleared()
    }

    companion object

}
