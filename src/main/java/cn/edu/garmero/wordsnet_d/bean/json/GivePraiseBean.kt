package cn.edu.garmero.wordsnet_d.bean.json

/**
 * 点赞接口信息
 */
data class GivePraiseBean(
        var isPopup: Boolean,
        var isReceive: Boolean,
        val pic: String,
        val rewardAmout: Int
)
