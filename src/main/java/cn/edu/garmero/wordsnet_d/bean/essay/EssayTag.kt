/*
 * A node in the essay tag tree: child tags sit in nodes and point back through parentNode, and
 * progress counts finished essays against essayIds. The path methods climb parentNode and stop at
 * a node whose isRoot is set.
 */
package cn.edu.garmero.wordsnet_d.bean.essay

data class EssayTag(
        val name: String, // 标签名
        val essayIds: List<Long>? = emptyList(), // 该标签对应的文章
        val nodes: List<EssayTag>? , // 该标签的子标签
        var isSelect: Boolean = false,
        var progress: Int = 0,
        var parentNode: EssayTag? = null,
        val isRoot: Boolean = false,
        var correctRate: Float? = null,  // 正确率
        var isRecently: Boolean? = null// 最近做过的文章
) {
    /**
     * A null essayIds counts as complete; otherwise progress must equal the list size, e.g. 3 of
     * 3.
     */
    fun isComplete() = essayIds == null || essayIds.size == progress
    fun getProgressTv() = if (isComplete()) "已完成" else "$progress/${essayIds?.size}"

    /**
     * Skips ancestors named 全部 and prefixes the nearest other one below the root, e.g. B under A
     * gives "A-B".
     */
    fun getShowTagPath(): String {
        var showPath = name
        var parent: EssayTag? = this
        while (true) {
            if (parent?.parentNode == null) {
                break
            }
            if (parent.parentNode?.isRoot == true) {
                break
            }
            parent = parent.parentNode
            if (parent?.name != "全部") {
                showPath = "${parent?.name ?: null}-$showPath"
                break
            }

        }
        return showPath
    }

    /**
     * Builds the path with the root's side first, e.g. A > B gives "A,B"; trim drops the trailing
     * comma.
     */
    fun getTagPath(): String {
        var path = ""
        var parent: EssayTag? = this
        while (true) {
            if (parent == null) {
                break
            }
            if (parent != null && parent.isRoot) {
                break
            }
            path = parent.name + "," + path
            parent = parent.parentNode
        }

        return path.trim(',')
    }

    override fun toString(): String {
        return name
    }


}
