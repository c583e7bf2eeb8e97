/*
 * Carries update rules: forced and suggested minimum versions with optional descriptions, the
 * latest word-database version (nullable) and a patch link.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class AppVersionSupport(
    /**
     * 强制更新的最小版本
     */
    val forceMinVersion: Int,
    var forceMinVersionDesc: String? = null,

    /**
     * 建议更新的版本
     */
    val suggestMinVersion: Int,
    var suggestMinVersionDesc: String? = null,

    /**
     * 词库最新版本
     */
    val newDBVersion: Int?,

    /**
     * 增量包链接
     */
    var patchUrl: String? = null
)
