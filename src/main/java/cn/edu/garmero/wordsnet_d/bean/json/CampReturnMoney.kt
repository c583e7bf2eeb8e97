package cn.edu.garmero.wordsnet_d.bean.json

/**
 * 计划－返现
 */
data class CampReturnMoney(
    val finishCount: Int,//完成单词数
    val returnPrice: Double,//返现金额
    val bookPrice: Int?,//星球课售价
    val vip1_price: Int,//黄金价格
    val vip2_price: Int,//钻石价格
    val vip1_month: Int,//黄金月数
    val vip2_month: Int,//钻石月数
    val totalDay: Int,//学习天数
    val totalContractMoney: Double//合约金额
)
