/*
 * Holds the data for the VIP dialog; userZmd is the only field that can be changed after
 * construction.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import cn.edu.garmero.wordsnet_d.bean.VipCommodityDetail
import cn.edu.garmero.wordsnet_d.bean.VipCommodityWrap

data class VipDialogDetail(
        val defaultProductId: Int,
        val vipCommodityWrap: VipCommodityWrap,
        val list: List<VipCommodityDetail>,
        var userZmd: Int
)
