/*
 * Holds a purchasable package with its display name and products, where each product carries list,
 * sale and first-time prices plus optional coupons; getFinalPrice is the only logic and picks one
 * of those three prices.
 */
package cn.edu.garmero.wordsnet_d.bean

/**
 * 购买商品详情
 */
data class VipCommodityDetail(
        val name: String, // 套餐中文名
        val products: List<VipCommodityProduct>
        ) {

    /**
     * 套餐包含的产品详情
     * @see isFirst 是否首次包月
     * @see couponList 包含可用优惠券
     * @see moneyOnly 是否仅限余额购买
     */
    data class VipCommodityProduct(
            val productId: Int,
            val name: String, // 产品名称
            val price: Int,
            val salePrice: Int,
            val firstPrice: Int,
            val isFirst: Boolean,
            val couponList: List<CanUseCoupon>?,
            val moneyOnly: Boolean?,
            val description: String?,
            val des2: String?
    ) {

        /** 首次购买用首次价格，否则优先用大于 0 的售价，再退回到 [price] */
        fun getFinalPrice(): Int {
            // Branch order matters because isFirst wins even over a positive salePrice, so
            // isFirst=true, firstPrice=600, salePrice=1500 returns 600.
            return when {
                isFirst -> firstPrice
                // A salePrice of 0 or below counts as unset, so isFirst=false, salePrice=0,
                // price=1800 returns 1800.
                salePrice > 0 -> salePrice
                else->price
            }
        }

        data class CanUseCoupon(
                val couponId: Int,
                /**
                 * 填写在订单查询接口中，即可使用该优惠券
                 */
                val couponKey: String,
                val couponTypeId: Int,
                val productId: Int,
                val value: Int
        )
    }
}
