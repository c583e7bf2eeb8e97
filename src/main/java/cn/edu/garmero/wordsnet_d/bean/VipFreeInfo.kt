package cn.edu.garmero.wordsnet_d.bean

/**
 * 限时免费会员信息
 */
data class VipFreeInfo(
    /**
     * -1 初始值
     * 0 未购买
     * 1 购买
     * 2 补偿
     */
    val type: Int,
    /** 开始时间 */
    val startTime: Long,
    /** 结束时间 */
    val endTime: Long,
    val notice: String
)
