/*
 * Carries a device token, plus an optional multi-device flag and last sync time.
 */
package cn.edu.garmero.wordsnet_d.bean

data class DeviceToken(
        val deviceToken: String?,
        val multiDevice: Boolean? = false,
        val lastSyncTime: Long? = 0
)
