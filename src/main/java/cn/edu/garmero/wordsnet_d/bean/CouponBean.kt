/*
 * Holds one coupon record, with its status codes in the companion object and two helpers: one
 * judges expiry from status and the other compares endTime with today.
 */
package cn.edu.garmero.wordsnet_d.bean

import cn.edu.garmero.wordsnet_d.util.DateUtil

data class CouponBean(
    val couponId: Int,
    // 结束时间
    val endTime: Long,
    val remark: String,
    // 当前状态，0未使用；1已使用；2已过期
    val status: Int,
    val typeName: String,
    // 优惠券价格
    val value: Int,
    // 优惠券绑定商品id
    val productId: Int?,
    // 优惠券跳转链接
    val link: String?
) {
    companion object {
        const val STATUS_NORMAL = 0
        const val STATUS_USED = 1
        const val STATUS_OVERDUE = 2
    }

    /**
     * Steps endTime back one second, then compares it with the current time, so an end stamp on a
     * day boundary is checked as the moment just before.
     */
    fun isOnlyToday(): Boolean{
        return DateUtil.isSameDay(System.currentTimeMillis(), endTime - 1000)
    }

    /**
     * Reads only status, equal to STATUS_OVERDUE, so an old endTime alone never makes this true.
     */
    fun isOverDue(): Boolean {
        return status == 2
    }
}
