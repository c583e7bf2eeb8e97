/*
 * JSON model saying whether the planet course textbook is free, with a hint shown when it isn't.
 */
package cn.edu.garmero.wordsnet_d.bean.json

data class CampUserFree(
    val bookCanFree: Boolean,//星球课本：true-可以免费获得；false-不可以
    val bookCanFreeName: String//星球课课本不能免费提示
)
