/*
 * Supplies the download-task lists for three tabs, taken from ResourceManager's UK voices, US
 * voices and mnemonic pictures, and runs the cache-clearing actions. If any list is not ready, the
 * model registers itself as a listener. When notified of success it reloads and posts the list for
 * the tab remembered in selectedTab. The clear methods run an Rx check on IO with a loading
 * message and report the Boolean result as a toast.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.bean.ResourceManager
import cn.edu.garmero.wordsnet_d.listener.BooleanListener
import cn.edu.garmero.wordsnet_d.cache.MnemonicPicCache
import cn.edu.garmero.wordsnet_d.cache.VoiceCache
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import app.model.DownloadTask

class WordClearViewModel(application: Application) : BaseViewModel(application), BooleanListener {

    private var firstTabWords: List<DownloadTask>? = null
    private var secondTabWords: List<DownloadTask>? = null
    private var thirdTabWords: List<DownloadTask>? = null
    /**
     * -1 means no tab has been chosen yet, so loadWordResources stores the lists but posts nothing
     * until selectTab is called.
     */
    private var selectedTab: Int = -1

    val wordListLive = MutableLiveData<List<DownloadTask>?>()

    /**
     * The singleton is looked up on each access instead of being stored in the model.
     */
    private val resourceManager: ResourceManager
        get() = ResourceManager.getInstance()

    /**
     * The listener removes itself first, so each registration is handled once. If the lists are
     * still incomplete, loadWordResources registers it again.
     */
    override fun onChanged(isSuccess: Boolean) {
        ResourceManager.removeListener(this)
        if (isSuccess) {
            loadWordResources()
        } else {
            showError("获取资源失败，请确认网络是否连接")
        }
    }

    fun loadWordResources() {
        firstTabWords = resourceManager.ukVoices
        secondTabWords = resourceManager.usVoices
        thirdTabWords = resourceManager.mnemonicPics

        // All three lists must be non-null. A single missing one is enough to wait for another
        // notification.
        val isLoaded = firstTabWords != null && secondTabWords != null && thirdTabWords != null
        if (!isLoaded) {
            ResourceManager.addListener(this)
        } else if (selectedTab >= 0) {
            wordListLive.postValue(getWordsForTab(selectedTab))
        }
    }

    fun selectTab(position: Int) {
        selectedTab = position
        val words = getWordsForTab(position)
        // The loading message appears only while the manager is still loading. Otherwise a missing
        // list is posted as null. A pending list reaches observers later through onChanged, once
        // loadWordResources has registered the listener.
        if (words == null && resourceManager.isLoading) {
            showLoading("加载资源...")
        } else {
            wordListLive.postValue(words)
        }
    }

    fun clearCachedWords() {
        // The Boolean emitted by this check is what decides between the success and failure
        // toasts.
        VoiceCache.getInstance().checkVoiceCacheReady()
            .compose(withLoading("删除中..."))
            .compose(RxUtils.ioToMainTransformer<Boolean>())
            .subscribe(object : CrashReportingObserver<Boolean>() {
                override fun onResult(result: Boolean) {
                    showClearResult(result)
                }
            })
    }

    fun clearAllWords() {
        MnemonicPicCache.getInstance().checkCacheComplete()
            .compose(withLoading("删除中..."))
            .compose(RxUtils.ioToMainTransformer<Boolean>())
            .subscribe(object : CrashReportingObserver<Boolean>() {
                override fun onResult(result: Boolean) {
                    showClearResult(result)
                }
            })
    }

    private fun getWordsForTab(position: Int): List<DownloadTask>? {
        // Any position other than 0 or 1, including a negative one, selects the third list.
        return when (position) {
            0 -> firstTabWords
            1 -> secondTabWords
            else -> thirdTabWords
        }
    }

    private fun showClearResult(success: Boolean) {
        if (success) {
            // showToastAsync is used for both outcomes, so the toast can be shown from whichever
            // thread delivers the result.
            ToastUtils.showToastAsync("清除成功!")
        } else {
            ToastUtils.showToastAsync("清除失败，请稍后再试")
        }
    }
}
