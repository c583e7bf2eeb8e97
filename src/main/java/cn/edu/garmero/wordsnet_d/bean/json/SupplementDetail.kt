/*
 * A single supplement entry, identified only by its dateId string.
 */
package cn.edu.garmero.wordsnet_d.bean.json

data class SupplementDetail(val dateId: String)
