package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

/**
 * Only bookPrice may be null. Both money amounts are Double, while the prices are Int.
 */
data class CampReturnMoney (
    val finishCount: Int,// 完成数
    val returnPrice: Double,// 已返点金额
    val bookPrice: Int?,//听力书 价格
    val vip1_price: Int, // 柏林价格
    val vip2_price: Int, // 帝都价格
    val vip1_month: Int, // 柏林月数
    val vip2_month: Int, // 帝都月数
    val totalDay: Int,   // 总打卡日数
    val totalContractMoney: Double // 返点总金额
)
