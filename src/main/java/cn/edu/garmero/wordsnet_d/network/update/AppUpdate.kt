package cn.edu.garmero.wordsnet_d.network.update

import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.AppVersionSupport
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable

/**
 * The server's version support for this Android app (minimum and suggested versions, database
 * patch), through the response cache.
 */
fun checkAppUpdateObservable(): Observable<BaseApi<AppVersionSupport>> {
    val container = AppContainer.getInstance()
    return container.cache.getAndroidVersionSupport(container.api.androidVersionSupport)
            .compose(RxUtils.parseJson<BaseApi<AppVersionSupport>>(object : TypeToken<BaseApi<AppVersionSupport>>() {}.type))
}
