/*
 * Holds a book id with a nullable free-try count and start and end times.
 */
package cn.edu.garmero.wordsnet_d.bean.json

data class UserBookAuthorityContent(
        val freeTryTime: Int?,
        val bookId: Int?,
        val startTime: Long?,
        val endTime: Long?
)
