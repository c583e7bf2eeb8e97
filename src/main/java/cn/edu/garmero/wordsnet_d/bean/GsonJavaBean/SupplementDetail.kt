/*
 * Holds one dateId string and is the element type of PunchSupplementCardBean's list.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class SupplementDetail(
        val dateId: String
)
