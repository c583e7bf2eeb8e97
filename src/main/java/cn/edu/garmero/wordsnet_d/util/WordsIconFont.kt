/*
 * Exposes the ZmIcon enum as an Iconics typeface backed by the R.font.zm font, with the "ZM_"
 * mapping prefix. The name-to-character map is built once, on first access, from every ZmIcon
 * constant. characters, iconCount and icons all read that same map.
 */
package cn.edu.garmero.wordsnet_d.util

import cn.edu.garmero.wordsnet_d.R
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface

/**
 * 自定义图标字体
 */
object WordsIconFont : ITypeface {

    /**
     * The lazy initializer is a function object, so the enum is walked only once.
     */
    private val iconMap by lazy(IconMapLoader)

    /**
     * Character mappings
     */
    private object IconMapLoader: () -> Map<String, Char> {
        override fun invoke() = ZmIcon.values().associate {
            it.name to it.character
        }
    }

    /**
     * Keys are matched against enum constant names, so an unknown key makes valueOf throw
     * IllegalArgumentException.
     */
    override fun getIcon(key: String): IIcon = ZmIcon.valueOf(key)

    override val mappingPrefix = "ZM_"

    override val fontRes = R.font.zm

    override val characters: Map<String, Char>
        get() = iconMap

    override val fontName = "WordsIconFont"

    override val version = "1.0"

    override val iconCount: Int
        get() = iconMap.size

    override val icons: List<String>
        get() = iconMap.keys.toList()

    override val author = ""

    override val url = ""

    override val description = ""

    override val license = ""

    override val licenseUrl = ""

}
