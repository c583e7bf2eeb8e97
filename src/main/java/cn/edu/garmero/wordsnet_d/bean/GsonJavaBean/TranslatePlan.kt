/*
 * Holds an isBegin flag with two strings, url and picUrl.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class TranslatePlan(
        val isBegin: Boolean,
        val url: String,
        val picUrl: String)
