/*
 * Wraps two calls to the common service, both authenticated with the stored user token.
 * fetchWordListByMode sends the mode "1,3" when needFilter is false and "2" when it is true.
 * fetchUserBookAuthority sends the channel name, and its doOnNext saves each response before any
 * subscriber receives it.
 */
package cn.edu.garmero.wordsnet_d.util

import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.json.UserBookAuthority
import cn.edu.garmero.wordsnet_d.data.UserPreferences

import io.reactivex.Observable

object UserBookAuthorityApi {

    /**
     * 根据标记获取列表
     */
    fun fetchWordListByMode(needFilter: Boolean): Observable<String> = AppContainer.getInstance().commonService.getWordList(if (needFilter.not()) "1,3" else "2", UserPreferences.getToken(), 5)

    /**
     * 获取用户单词本的授权状况，成功时保存到本地
     */
    fun fetchUserBookAuthority(): Observable<BaseApi<UserBookAuthority>> = AppContainer.getInstance().commonService.getUserBookAuthority(UserPreferences.getToken(), ChannelUtil.getChannelName(ZMApplication.instance))
            .doOnNext { saveAuthorityData(it) }

    /**
     * Runs for every emitted response; a response that does not succeed leaves the previously
     * saved authority JSON in place.
     */
    private fun saveAuthorityData(api: BaseApi<UserBookAuthority>) {
        if (api.success) {
           // The data payload is stored as Gson JSON, so it can be read back with the same
           // UserBookAuthority type.
           UserPreferences.setBookAuthorityJson(AppContainer.getInstance().gson.toJson(api.data))
        }
    }


}
