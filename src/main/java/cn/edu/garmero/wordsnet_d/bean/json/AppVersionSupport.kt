/*
 * Upgrade rules from version thresholds, each with an optional description, plus an optional
 * database version and patch URL.
 */
package cn.edu.garmero.wordsnet_d.bean.json

/**
 * newDBVersion is nullable but has no default, so every constructor call must pass it, even as
 * null.
 */
data class AppVersionSupport(
        // 强制升级的最低安卓版本
        val forceMinVersion: Int,
        // 强制升级的最低安卓版本的描述
        var forceMinVersionDesc: String? = null,
        // 建议升级的最低版本
        val suggestMinVersion: Int,
        // 建议升级的最低版本的描述
        var suggestMinVersionDesc: String? = null,
        // 新数据库版本
        val newDBVersion: Int?,
        // 补丁包下载地址
        var patchUrl: String? = null
)
