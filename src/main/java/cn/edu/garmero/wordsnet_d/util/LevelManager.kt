/*
 * Holds the user's current book level in an in-memory cache backed by UserPreferences. getLevel
 * fills the cache lazily, first from the saved code and otherwise from the chosen word or phrase
 * book. setLevel updates the cache and preferences and can push the group id to the server.
 * fetchLevel pulls the level from the server and applies it on the main thread. Each save
 * refreshes TypeFilter's picture state and the ads, and both of these read the cache, so the cache
 * has to be updated before saveLevel runs.
 */
package cn.edu.garmero.wordsnet_d.util

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.util.ad.AdManager
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver
import android.os.Handler
import android.os.Looper
import java.util.Arrays

object LevelManager {
    /**
     * Stays null until getLevel or setLevel runs; isAdvancedLevel and isKaoyanLevel read it
     * directly and return false while it is null.
     */
    private var cachedLevel: BookLevel2? = null

    private fun saveLevel(level: Int) {
        UserPreferences.setCurBookLevel(level)
        // refresh type filter
        TypeFilter.refreshPicDisabled()
        AdManager.refreshAds()
    }

    fun getLevel(): BookLevel2 {
        if (cachedLevel != null) {
            return cachedLevel!!
        }
        val savedLevel = UserPreferences.getCurBookLevel()
        // A negative saved code means no level has been stored yet.
        if (savedLevel >= 0) {
            // An unknown code gives null from fromCode, so the level is then worked out from the
            // book below.
            cachedLevel = BookLevel2.fromCode(savedLevel)
        }
        if (cachedLevel == null) {
            // 没有单词书时按短语书判断
            val wordBookIndex = UserPreferences.getWordBookIndex()
            // The word book index is used first; -1 means there is no word book, and the phrase
            // book index is used in its place.
            cachedLevel = getLevelByBook(if (wordBookIndex == -1) UserPreferences.getPhraseBookIndex() else wordBookIndex)
            saveLevel(cachedLevel!!.code)
        }
        return cachedLevel!!
    }

    /**
     * 根据书籍编号判断等级
     */
    fun getLevelByBook(bookIndex: Int): BookLevel2 {
        val res = ZMApplication.instance.resources
        var level: BookLevel2
        // binarySearch needs each resource array sorted. The checks run in order, so an index
        // found in several arrays gets the first matching level, and an index found in none gets
        // OTHER.
        if (Arrays.binarySearch(res.getIntArray(R.array.junior_book_index), bookIndex) >= 0) {
            level = BookLevel2.JUNIOR
        } else if (Arrays.binarySearch(res.getIntArray(R.array.senior_book_index), bookIndex) >= 0) {
            level = BookLevel2.SENIOR
        } else if (Arrays.binarySearch(res.getIntArray(R.array.cet4_book_index), bookIndex) >= 0) {
            level = BookLevel2.CET4
        } else if (Arrays.binarySearch(res.getIntArray(R.array.cet6_book_index), bookIndex) >= 0) {
            level = BookLevel2.CET6
        } else if (Arrays.binarySearch(res.getIntArray(R.array.kaoyan_book_index), bookIndex) >= 0) {
            level = BookLevel2.KAOYAN
        } else if (Arrays.binarySearch(res.getIntArray(R.array.toefl_book_index), bookIndex) >= 0) {
            level = BookLevel2.TOEFL
        } else {
            level = BookLevel2.OTHER
        }
        return level
    }

    fun fetchLevel() {
        val api= AppContainer.getInstance().api
        // The request runs on the IO scheduler, and SetLevelObserver applies the result.
        api.getGroupId(UserPreferences.getToken()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(SetLevelObserver())
    }

    fun isAdvancedLevel(): Boolean {
        // The code is tested against the list, so a null cache gives false.
        return cachedLevel?.code in arrayOf(BookLevel2.CET4.code, BookLevel2.CET6.code, BookLevel2.KAOYAN.code
                , BookLevel2.KAOYAN1.code, BookLevel2.KAOYAN2.code, BookLevel2.TOEFL.code, BookLevel2.IELTS.code)
    }

    fun isKaoyanLevel(): Boolean {
        return cachedLevel == BookLevel2.KAOYAN || cachedLevel == BookLevel2.KAOYAN1 || cachedLevel == BookLevel2.KAOYAN2
    }

    fun isCetLevel(): Boolean {
        // Unlike the two checks above, this one calls getLevel, so it loads the level if it is not
        // cached yet.
        return isKaoyanLevel() || getLevel() == BookLevel2.CET4 || getLevel() == BookLevel2.CET6
    }

    fun setLevel(level: Int, updateToServer: Boolean) {
        // KAOYAN (7) becomes KAOYAN1 (16) for the cache and the server id.
        val newLevel = if (level == BookLevel2.KAOYAN.code) BookLevel2.KAOYAN1.code else level
        cachedLevel = BookLevel2.fromCode(newLevel)
        saveLevel(level)
        if (updateToServer) {
            UserConfigUtil.setGroupId(newLevel)
        }
    }

    fun resolveKaoyanLevel(level: Int, path: String?): Int {
        return if (level == BookLevel2.KAOYAN.code) {
            // Example: level 7 with a path containing "英语二" gives 17 (KAOYAN2); with a null path
            // or any other path it gives 16; any other level is returned unchanged.
            if (path != null && path.contains("英语二")) BookLevel2.KAOYAN2.code else BookLevel2.KAOYAN1.code
        } else {
            level
        }
    }

    fun isCustomBookIndex(bookIndex: Int): Boolean {
        // Example: 10001 counts as a custom book, while 10000 does not.
        return bookIndex > 10000
    }

    private class SetLevelObserver : CrashReportingObserver<BaseApi<Int>>() {

        override fun onNext(simpleBean: BaseApi<Int>) {
            // Failed responses are ignored; on success data must be non-null, or the !! throws.
            if (simpleBean.success) {
                val level = simpleBean.data!!
                // The response arrives on an IO thread, so setLevel is posted to the main looper
                // and also sends the id back to the server.
                Handler(Looper.getMainLooper()).post { setLevel(level, true) }
            }
        }
    }
}
