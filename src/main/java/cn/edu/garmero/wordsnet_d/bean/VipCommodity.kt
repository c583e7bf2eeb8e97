/*
 * Describes a VIP commodity, where equality and hashing depend only on commodityId, so records
 * that share an id act as one in sets and maps.
 */
package cn.edu.garmero.wordsnet_d.bean

data class VipCommodity(
        val cover: String,
        val commodityId: Int,
        val name: String,
        val types: List<Int>,
        val detail: String,
        val tryDay: Int,
        val desPic: Array<String>,
        val button: String?
) {
    /**
     * The override also matters because desPic is an array, which generated data-class equality
     * would compare by reference.
     */
    override fun equals(other: Any?): Boolean {
        return other is VipCommodity && commodityId == other.commodityId
    }

    // 与 equals 保持一致，只按 commodityId 计算
    override fun hashCode(): Int {
        return commodityId
    }
}
