/*
 * Links each essay category id to a book group and, for some categories, a content type. Both
 * companion lookups scan the constants in declaration order and return the first match, or null.
 */
package cn.edu.garmero.wordsnet_d.bean.essay

import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.util.BookLevel2

/**
 * 文章关联
 */
enum class EssayCategoryRelevance private constructor(val categoryId: Int, // 文章分类id
                                              val bookGroup: BookLevel2, // 书籍分组
                                              val vipType: ContentType? = null) {
    NEWS(100, BookLevel2.NEWS), // 新闻
    ENGLISH_BOOKS(200, BookLevel2.BOOKS), // 英语名著
    JUNIOR(300, BookLevel2.JUNIOR), // 初中
    SENIOR(400, BookLevel2.SENIOR), // 高中
    /**
     * Only CET4, CET6 and the two KAOYAN entries set vipType; the rest keep the null default.
     */
    CET4(500, BookLevel2.CET4, ContentType.CET4_ESSAY), // 四级
    CET6(600, BookLevel2.CET6, ContentType.CET6_ESSAY), // 六级
    KAOYAN_1(700, BookLevel2.KAOYAN1, ContentType.KAOYAN1_ESSAY), // 考研1
    KAOYAN_2(800, BookLevel2.KAOYAN2, ContentType.KAOYAN2_ESSAY), // 考研2
    IELTS(900, BookLevel2.IELTS), // 雅思
    TOEFL(1000, BookLevel2.TOEFL); // 托福

    companion object {
        /**
         * Matches on the book group's code; a groupId that no constant uses returns null.
         */
        fun findRelevanceByBookGroup(groupId: Int): EssayCategoryRelevance? {
            EssayCategoryRelevance.values().forEach {
                if (it.bookGroup.code == groupId) {
                    return it
                }
            }
            return null
        }

        /**
         * For example, 500 returns CET4 and 150 returns null.
         */
        fun findRelevanceByCategoryId(categoryId: Int): EssayCategoryRelevance? {
            EssayCategoryRelevance.values().forEach {
                if (it.categoryId == categoryId) {
                    return it
                }
            }
            return null
        }
    }
}
