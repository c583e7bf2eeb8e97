/*
 * Pairs a flag for whether a book can be free with that book's name.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class CampUserFree(
        val bookCanFree: Boolean,
        val bookCanFreeName: String
)
