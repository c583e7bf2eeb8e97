/*
 * Lists the glyphs of an icon font for the Iconics library, and each constant carries its code
 * point and resolves to GpTypeface.
 */
package icon.font

import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface

//根据图标库建立的enum，用于展示icon
enum class GpIcon(private val codePoint: Char) : IIcon {
    GP_NAVIGATION_BACK('\ue600'),
    GP_MORE('\ue6c6');

    private val typefaceLazy = lazy { GpTypeface }

    override val character: Char
        get() = codePoint

    override val typeface: ITypeface
        get() = typefaceLazy.value
}
