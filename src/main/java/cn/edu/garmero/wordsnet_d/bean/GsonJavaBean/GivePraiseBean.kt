/*
 * Data holder with two mutable flags, a pic string and an integer rewardAmout.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class GivePraiseBean(
        var isPopup: Boolean,
        var isReceive: Boolean,
        val pic: String,
        val rewardAmout: Int)
