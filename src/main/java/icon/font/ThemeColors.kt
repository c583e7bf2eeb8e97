/*
 * Resolves colors either from resources or from theme attributes.
 */
package icon.font

import android.content.Context
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import cn.edu.garmero.wordsnet_d.R
import com.google.android.material.color.MaterialColors

object ThemeColors {
    fun getColorRes(context: Context, colorRes: Int) = ContextCompat.getColor(context, colorRes)

    /**
     * When the theme defines no value for attrRes, MaterialColors falls back to the color_333
     * resource.
     */
    fun getThemeColor(context: Context, @AttrRes attrRes: Int) =
        MaterialColors.getColor(context, attrRes, getColorRes(context, R.color.color_333))
}
