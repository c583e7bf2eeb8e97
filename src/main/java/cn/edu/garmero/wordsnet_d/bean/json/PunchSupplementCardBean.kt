/*
 * Pairs a card count with supplement entries, each one identified by a dateId.
 */
package cn.edu.garmero.wordsnet_d.bean.json

data class PunchSupplementCardBean(val cardCount: Int, val supplementDetail: List<SupplementDetail>)
