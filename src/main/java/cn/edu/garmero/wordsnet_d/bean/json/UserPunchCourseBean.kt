/*
 * Holds three required strings: a name, a skip URL and a punch picture URL.
 */
package cn.edu.garmero.wordsnet_d.bean.json

data class UserPunchCourseBean(
        val skipUrl: String,
        val punchPicUrl: String,
        val name: String)
