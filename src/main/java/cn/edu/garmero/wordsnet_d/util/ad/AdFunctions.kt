/*
 * Top-level Kotlin functions, each passing its arguments unchanged to the AdManager method of the
 * same purpose, so callers need not name the object.
 */
package cn.edu.garmero.wordsnet_d.util.ad

import cn.edu.garmero.wordsnet_d.bean.json.CustomAd
import cn.edu.garmero.wordsnet_d.bean.json.CustomAdItem
import io.reactivex.Observable

/* Shortcuts to [AdManager] for Kotlin callers. */

fun closeAd(mainId: Long, updateTime: Long) = AdManager.closeAd(mainId, updateTime)

fun getCustomAdsByPosition(position: Int): Observable<List<CustomAd>> = AdManager.getCustomAdsByPosition(position)

fun randomGetCustomAd(position: Int): Observable<CustomAd> = AdManager.randomGetCustomAd(position)

/**
 * With skipClosed, items the user closed are left out; null when none remain.
 */
fun pickAdItem(ad: CustomAd, skipClosed: Boolean): CustomAdItem? = AdManager.pickAdItem(ad, skipClosed)
