package cn.edu.garmero.wordsnet_d.network.update

import cn.edu.garmero.wordsnet_d.bean.json.AppVersionSupport
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.logic.update.AppUpdateChecker
import io.reactivex.Observable

/**
 * The server's version support for this Android app (minimum and suggested versions, database
 * patch), as AppUpdateChecker fetches it: each answer also records whether a newer version exists.
 */
fun checkAppUpdateObservable(): Observable<BaseApi<AppVersionSupport>> = AppUpdateChecker.fetchVersionSupport()
