package cn.edu.garmero.wordsnet_d.util

import cn.edu.garmero.wordsnet_d.R
import com.mikepenz.iconics.typeface.a
import com.mikepenz.iconics.typeface.b

/**
 * 自定义图标字体
 */
object WordsIconFont : b {

    /**
     * Built once on first access; maps each ZmIcon constant name to its character code.
     */
    private val iconMap by lazy(IconMapLoader)

    /**
     * Character mappings
     */
    private object IconMapLoader: () -> Map<String, Char> {
        override fun invoke() = ZmIcon.values().associate {
            it.name to it.code
        }
    }

    /**
     * Throws IllegalArgumentException when key names no ZmIcon constant.
     */
    override fun a(key: String): a = ZmIcon.valueOf(key)

    override fun b() = "ZM_"

    override fun d() = R.font.zm

}
