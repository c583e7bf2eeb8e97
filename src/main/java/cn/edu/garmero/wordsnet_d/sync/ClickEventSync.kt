/*
 * Uploads word click events stored on the device and clears them once the server accepts them.
 * syncClickEvents hands uploadClickEvents to the RxJava io scheduler. That method reads the token
 * and the pending events from WordDao, encodes them with ThriftStringCodec and posts them. A
 * successful SimpleBean reply deletes the stored events.
 */
package cn.edu.garmero.wordsnet_d.sync

import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean
import cn.edu.garmero.wordsnet_d.bean.sync.WordClickEvent
import cn.edu.garmero.wordsnet_d.bean.sync.WordClickEventList
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.util.sync.ThriftStringCodec
import io.reactivex.schedulers.Schedulers

/**
 * 点击事件同步
 */
object ClickEventSync {
    fun syncClickEvents(){
        Schedulers.io().scheduleDirect { uploadClickEvents() }
    }

    private fun uploadClickEvents(){
        val token = UserPreferences.getToken()
        val clickEvents: List<WordClickEvent> = WordDao.getInstance().clickEvents
        // No request is made when there are no events or no token.
        if (clickEvents.isNotEmpty() && !token.isNullOrEmpty()) {
            val data = ThriftStringCodec.encode(WordClickEventList(clickEvents))
            AppContainer.getInstance().api.postClickEvents(token, data)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ s -> onUploadSuccess(s) }, { e -> onUploadError(e) })
        }
    }

    private fun onUploadSuccess(bean: SimpleBean){
        // Events are deleted only when the server reports success, so a failed or rejected upload
        // leaves them for the next call.
        if (bean.success) WordDao.getInstance().deleteClickEvents()
    }

    private fun onUploadError(e: Throwable){

    }
}
