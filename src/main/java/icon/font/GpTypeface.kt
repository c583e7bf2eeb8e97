/*
 * Describes the icon font to Iconics, and every mapping, count and name list is derived from
 * GpIcon, so a new constant appears everywhere.
 */
package icon.font

import cn.edu.garmero.wordsnet_d.R
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface

object GpTypeface : ITypeface {
    /**
     * valueOf throws IllegalArgumentException unless key is an exact constant name such as
     * GP_MORE.
     */
    override fun getIcon(key: String): IIcon {
        return GpIcon.valueOf(key)
    }

    override val fontRes: Int
        get() = R.font.iconfont

    override val mappingPrefix: String
        get() = "GP_"

    override val characters: Map<String, Char>
        get() = GpIcon.values().associate { it.name to it.character }

    override val fontName = "GpTypeface"

    override val version = "1.0"

    override val iconCount: Int
        get() = GpIcon.values().size

    override val icons: List<String>
        get() = GpIcon.values().map { it.name }

    override val author = ""

    override val url = ""

    override val description = ""

    override val license = ""

    override val licenseUrl = ""

}
