/*
 * Holds freeTryTime, bookId, startTime and endTime, and any of them may be null.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class UserBookAuthorityContent(
        val freeTryTime: Int?,
        val bookId: Int?,
        val startTime: Long?,
        val endTime: Long?)
