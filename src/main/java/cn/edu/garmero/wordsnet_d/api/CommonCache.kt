package cn.edu.garmero.wordsnet_d.api

import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.json.ProductList
import cn.edu.garmero.wordsnet_d.bean.json.UserBought

import io.rx_cache2.LifeCache
import io.rx_cache2.UseExpiredDataIfNotLoaderAvailable
import io.rx_cache2.b
import io.rx_cache2.d

import java.util.concurrent.TimeUnit

import n.a.i_2

interface CommonCache {
    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    fun getAdByGroupIdAndAppId(oRepos: i_2<String>, code: b): i_2<String>

    @LifeCache(duration = 3, timeUnit = TimeUnit.DAYS)
    fun getTranslatePlan(oRepos: i_2<String>, dynamicKey: b): i_2<String>

    /**
     * Longest lifetime here: voice results are kept for 30 days.
     */
    @LifeCache(duration = 30, timeUnit = TimeUnit.DAYS)
    fun getVoice(oRepos: i_2<BaseApi<String>>, dynamicKey: b): i_2<BaseApi<String>>

    @LifeCache(duration = 3, timeUnit = TimeUnit.DAYS)
    fun getWordBookDetail(oRepos: i_2<String>, dynamicKey: b): i_2<String>

    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    fun findPage(oRepos: i_2<String>): i_2<String>

    /**
     * When the loader fails, expired essay data is returned instead of an error.
     */
    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    @UseExpiredDataIfNotLoaderAvailable
    fun getEssayPagination(oRepos: i_2<String>, dynamicKey: b): i_2<String>

    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    @UseExpiredDataIfNotLoaderAvailable
    fun getEssayAllCategory(oRepos: i_2<String>): i_2<String>

    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    @UseExpiredDataIfNotLoaderAvailable
    fun getEssayTagByCategoryId(oRepos: i_2<String>, dynamicKey: b): i_2<String>

    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    fun getEssayListByReadState(oRepos: i_2<String>, dynamicKey: b): i_2<String>

    @LifeCache(duration = 3, timeUnit = TimeUnit.DAYS)
    fun getEssayByEssayId(oRepos: i_2<String>, dynamicKey: b): i_2<String>

    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    fun getUserBought(oRepos: i_2<UserBought>,
                      hasBought: b, hasRead: d): i_2<UserBought>

    /**
     * Commodity data has the shortest lifetimes here, 10 and 15 minutes.
     */
    @LifeCache(duration = 10, timeUnit = TimeUnit.MINUTES)
    fun getVipCommodities(oRepos: i_2<String>,
                      hasBought: b): i_2<String>

    @LifeCache(duration = 1, timeUnit = TimeUnit.HOURS)
    fun getCoursePopupInfo(oRepos: i_2<String>, dynamicKey: b): i_2<String>


    @LifeCache(duration = 15, timeUnit = TimeUnit.MINUTES)
    fun getCommodityList(oRepos: i_2<ProductList>): i_2<ProductList>

    @LifeCache(duration = 6, timeUnit = TimeUnit.HOURS)
    fun getAndroidVersionSupport(oRepos: i_2<String>): i_2<String>

    @LifeCache(duration = 1, timeUnit = TimeUnit.HOURS)
    fun resourceInfo(oRepos: i_2<String>, dynamicKey: b): i_2<String>

    @LifeCache(duration = 3, timeUnit = TimeUnit.HOURS)
    fun getShareDocuments(oRepos: i_2<String>, dynamicKey: b): i_2<String>
}
