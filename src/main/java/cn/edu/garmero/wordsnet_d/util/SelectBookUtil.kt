package cn.edu.garmero.wordsnet_d.util

import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.json.UserBookAuthority
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import io.reactivex.Observable

/**
 * Requests behind the book selection screen.
 */
object SelectBookUtil {

    /**
     * The book levels as raw JSON: phrase books (type 2) for review-only, else word books
     * (types 1 and 3).
     */
    fun getBookLevels(reviewOnly: Boolean): Observable<String> =
            AppContainer.getInstance().api.getBookLevels(if (reviewOnly) "2" else "1,3", UserPreferences.getToken())

    fun getUserBookAuthority(): Observable<BaseApi<UserBookAuthority>> = UserBookAuthorityApi.fetchUserBookAuthority()
}
