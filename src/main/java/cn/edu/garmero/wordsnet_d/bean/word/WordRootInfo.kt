/*
 * Parcelable word root record whose Parcel code @Parcelize generates; memory may be null.
 */
package cn.edu.garmero.wordsnet_d.bean.word

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WordRootInfo(
    val rootId: Int,

    val root: String,

    /**
     * 词根释义
     */
    val fullSense: String,

    /**
     * 记忆方法
     */
    val memory: String?
) : Parcelable
