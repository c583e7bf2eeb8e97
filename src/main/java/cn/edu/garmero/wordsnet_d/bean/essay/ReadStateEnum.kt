/*
 * Reading states of an essay, stored as the integers 0 to 2.
 */
package cn.edu.garmero.wordsnet_d.bean.essay

enum class ReadStateEnum constructor(val state: Int) {
    UNREAD(0), READING(1), HASREAD(2) // 未读，阅读中，已读
}
