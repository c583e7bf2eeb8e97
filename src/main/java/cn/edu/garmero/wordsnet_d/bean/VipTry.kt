/*
 * Pairs a reference current time with trial membership windows, each holding start, end and a
 * display flag.
 */
package cn.edu.garmero.wordsnet_d.bean

data class VipTry(
        /** 当前时间 */
        val current: Long,
        val vip: List<VipTryDetail>
) {
    data class VipTryDetail(
            /** 0 不显示，1显示 */
            val type: Int,
            val vipStart: Long,
            val vipEnd: Long

    )
}
