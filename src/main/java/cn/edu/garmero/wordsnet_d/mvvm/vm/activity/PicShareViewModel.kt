/*
 * Loads the picture-share content for the user's current level as soon as the model is created and
 * posts it to shareLive. It reads through a cache keyed by share source, level group and token,
 * parses the JSON into a list, keeps the first entry and turns its template-filled title into a
 * key/value map. The Rx subscription is bound to the lifecycle and added to disposables so it ends
 * with the model. currentShare and shareLive end up holding the same object.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.bean.enums.Enums
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.json.PicShareBean
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.util.LevelManager
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils
import cn.edu.garmero.wordsnet_d.util.share.ShareHelper
import com.google.gson.reflect.TypeToken
import io.rx_cache2.DynamicKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PicShareViewModel(application: Application) : BaseViewModel(application) {

    var currentShare: PicShareBean? = null
    val shareLive = MutableLiveData<PicShareBean>()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val level = LevelManager.getLevel()
            val levelId = level.groupId
            val shareFrom = Enums.ShareFrom.afterPunchOut.value
            // The token is part of the key, so each user and level gets its own cached entry, and
            // a level change produces a new key instead of reusing the old response.
            val cacheKey = DynamicKey("${shareFrom}_${levelId}_${UserPreferences.getToken()}")
            AppContainer.getInstance().commonCache
                .getShareDocuments(
                    AppContainer.getInstance().commonService.getShareDocuments(shareFrom, 0, levelId, true, 1),
                    cacheKey
                )
                .compose(RxUtils.parseJson<BaseApi<List<PicShareBean>>>(object : TypeToken<BaseApi<List<PicShareBean>>>() {}.type))
                .compose(bindLifecycle())
                .subscribe(
                    { response -> handleShareList(response) },
                    { error -> logShareError(error) }
                )
                .let { disposables.add(it) }
        }
    }

    private fun handleShareList(response: BaseApi<List<PicShareBean>>) {
        // A failed or empty response posts nothing, so observers keep whatever value they already
        // had.
        if (response.success && response.data.isNotEmpty()) {
            currentShare = response.data[0]
            // The filled title is split on "#$#$" into entries, and each entry is split on its
            // first colon only. For example, "a:1#$#$b:x:y" becomes {a=1, b=x:y}. If a key
            // repeats, associate keeps the last value.
            currentShare!!.data = ShareHelper.fillShareTemplate(currentShare!!.title)
                .split("#$#$")
                .associate { item ->
                    val pair = item.split(":", limit = 2)
                    pair[0] to pair[1]
                }
            // postValue works from whatever thread the Rx callback runs on and hands the value to
            // observers on the main thread.
            shareLive.postValue(currentShare)
        }
    }

    private fun logShareError(error: Throwable) {
        error.printStackTrace()
    }
}
