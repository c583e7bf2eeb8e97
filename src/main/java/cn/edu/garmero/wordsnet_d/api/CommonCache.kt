/*
 * Declares an RxCache provider interface: each method takes a source Observable as oRepos, and the
 * cache returns the stored record while it is inside its LifeCache window, or subscribes to oRepos
 * to refresh it. Methods that take a DynamicKey keep a separate record for each key value, so each
 * essay id, for example, gets its own entry. Methods without a key share a single record.
 * Lifetimes range from ten minutes for commodity data up to thirty days for voice results.
 */
package cn.edu.garmero.wordsnet_d.api

import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.json.ProductList
import cn.edu.garmero.wordsnet_d.bean.json.UserBought

import io.rx_cache2.LifeCache
import io.rx_cache2.UseExpiredDataIfNotLoaderAvailable
import io.rx_cache2.DynamicKey
import io.rx_cache2.EvictDynamicKey

import java.util.concurrent.TimeUnit

import io.reactivex.Observable

interface CommonCache {
    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    fun getAdByGroupIdAndAppId(oRepos: Observable<String>, code: DynamicKey): Observable<String>

    @LifeCache(duration = 3, timeUnit = TimeUnit.DAYS)
    fun getTranslatePlan(oRepos: Observable<String>, dynamicKey: DynamicKey): Observable<String>

    /**
     * The whole BaseApi wrapper is cached for each key, not just its String payload, and it stays
     * for thirty days.
     */
    @LifeCache(duration = 30, timeUnit = TimeUnit.DAYS)
    fun getVoice(oRepos: Observable<BaseApi<String>>, dynamicKey: DynamicKey): Observable<BaseApi<String>>

    @LifeCache(duration = 3, timeUnit = TimeUnit.DAYS)
    fun getWordBookDetail(oRepos: Observable<String>, dynamicKey: DynamicKey): Observable<String>

    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    fun findPage(oRepos: Observable<String>): Observable<String>

    /**
     * If oRepos fails after the six hours have passed, RxCache returns the expired record instead
     * of an error. The two essay methods below follow the same rule.
     */
    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    @UseExpiredDataIfNotLoaderAvailable
    fun getEssayPagination(oRepos: Observable<String>, dynamicKey: DynamicKey): Observable<String>

    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    @UseExpiredDataIfNotLoaderAvailable
    fun getEssayAllCategory(oRepos: Observable<String>): Observable<String>

    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    @UseExpiredDataIfNotLoaderAvailable
    fun getEssayTagByCategoryId(oRepos: Observable<String>, dynamicKey: DynamicKey): Observable<String>

    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    fun getEssayListByReadState(oRepos: Observable<String>, dynamicKey: DynamicKey): Observable<String>

    @LifeCache(duration = 3, timeUnit = TimeUnit.DAYS)
    fun getEssayByEssayId(oRepos: Observable<String>, dynamicKey: DynamicKey): Observable<String>

    /**
     * hasBought selects the cached record. When hasRead is built with evict set to true, that
     * key's record is dropped and oRepos is fetched again before the six hours end.
     */
    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    fun getUserBought(oRepos: Observable<UserBought>,
                      hasBought: DynamicKey, hasRead: EvictDynamicKey): Observable<UserBought>

    @LifeCache(duration = 10, timeUnit = TimeUnit.MINUTES)
    fun getVipCommodities(oRepos: Observable<String>,
                      hasBought: DynamicKey): Observable<String>

    @LifeCache(duration = 1, timeUnit = TimeUnit.HOURS)
    fun getCoursePopupInfo(oRepos: Observable<String>, dynamicKey: DynamicKey): Observable<String>


    @LifeCache(duration = 15, timeUnit = TimeUnit.MINUTES)
    fun getCommodityList(oRepos: Observable<ProductList>): Observable<ProductList>

    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    fun getAndroidVersionSupport(oRepos: Observable<String>): Observable<String>

    @LifeCache(duration = 1, timeUnit = TimeUnit.HOURS)
    fun resourceInfo(oRepos: Observable<String>, dynamicKey: DynamicKey): Observable<String>

    @LifeCache(duration = 3, timeUnit = TimeUnit.HOURS)
    fun getShareDocuments(oRepos: Observable<String>, dynamicKey: DynamicKey): Observable<String>
}
