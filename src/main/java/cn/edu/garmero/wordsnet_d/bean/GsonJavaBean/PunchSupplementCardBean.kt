/*
 * Pairs a cardCount with a list of SupplementDetail entries, each holding a dateId.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class PunchSupplementCardBean(
        val cardCount: Int,
        val supplementDetail: List<SupplementDetail>
)
