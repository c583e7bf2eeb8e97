/*
 * Lists the VIP states with their integer codes; fromCode scans every entry for a matching code
 * and throws a RuntimeException when none matches, for example 5.
 */
package cn.edu.garmero.wordsnet_d.enums

/**
 * vip状态
 */
enum class VipStatus(val code: Int) {
    VIP_NOT_OPEN(0),
    VIP_OPEN(1),
    VIP_TRIAL(2),
    VIP_TIMEOUT(3),
    VIP_UNKNOWN(-1);
    companion object Lookup {
        fun fromCode(code: Int): VipStatus {
            for (status in values()) {
                if (status.code == code) {
                    return status
                }
            }
            throw RuntimeException("no such vipStatus")
        }
    }
}
