/*
 * JSON ad attribute holding its ad items, and every item is stamped with the owning companyId
 * whenever the list is read.
 */
package cn.edu.garmero.wordsnet_d.bean.json

import com.google.gson.annotations.SerializedName

data class CustomAd(
    val attrValue: Double = 0.0,
    val category: Int = 0,
    val attrId: Long = 0,
    var companyId: Long = 0,
    val _adMains: List<CustomAdItem> = emptyList(),
    val explain: String? = null
) {
    // 每次读取时把当前 companyId 写入各广告项
    @SerializedName("adMains")
    var adMains: List<CustomAdItem> = _adMains
        get() {
            // Items are changed in place, so after companyId changes, the next read passes the new
            // value to all of them.
            field.forEach { it.companyId = companyId }
            return field
        }
}
