package cn.edu.garmero.wordsnet_d.bean

import cn.edu.garmero.wordsnet_d.enums.VipStatus
import cn.edu.garmero.wordsnet_d.vip.base.AbstractVip

/**
 * 套餐及其包含的 vip 类型
 */
data class VipCommodityWrap(
        // 套餐信息对象
        val commodity: VipCommodity,
        // 套餐下包含的vip类型
        val vips: List<AbstractVip>
) {

    /**
     * 检查是否全部vip类型都未开通
     */
    fun isNoneVipOpen(): Boolean = vips.all {VipStatus.VIP_NOT_OPEN == it.status}
}
