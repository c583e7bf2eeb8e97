/*
 * Read-state filter options, with stateIndex running 0 to 3.
 */
package cn.edu.garmero.wordsnet_d.bean.essay

enum class FilterReadStateEnum constructor(val stateIndex: Int, val stateName: String) {
    ALL(0,"全部"),HASREAD(1,"已读"),UNREAD(2,"未读"),COLLECT(3,"收藏"); // 全部，已读，未读，收藏
}
