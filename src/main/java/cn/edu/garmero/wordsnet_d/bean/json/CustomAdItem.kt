/*
 * Carries one ad entry's fields, plus an optional extra that holds a nullable category id.
 */
package cn.edu.garmero.wordsnet_d.bean.json

/**
 * Only prValue has a default, which is 0.0; companyId, updateTime and extra can be reassigned
 * after construction.
 */
data class CustomAdItem(
        val mainId: Long,
        val title: String,
        val subtitle: String,
        val picLink: String,
        val skipLink: String,
        val prValue: Double = 0.0,
        val type: Int,
        var companyId: Long,
        var updateTime: Long,
        var extra: CustomAdItemExtra?) {

    data class CustomAdItemExtra(
            val categoryId: Int?
    )
}
