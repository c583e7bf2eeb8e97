package cn.edu.garmero.wordsnet_d.bean.json

/**
 * 点赞接口信息返回
 */
data class GivePraiseResultBean(
        var rewardAmout: Int?
)
