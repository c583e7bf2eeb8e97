package cn.edu.garmero.wordsnet_d.bean

/**
 * @Description Book / BookClassify 对象的 wrapper
 */
data class BookWrapper(val itemType: Int,
                       val book: Book? = null,
                       val bookClassify: BookClassify? = null)
