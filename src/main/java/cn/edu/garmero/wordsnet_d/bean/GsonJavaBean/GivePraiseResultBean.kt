/*
 * Carries one mutable rewardAmout that may be null, so readers must check it.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class GivePraiseResultBean(
        var rewardAmout: Int?)
