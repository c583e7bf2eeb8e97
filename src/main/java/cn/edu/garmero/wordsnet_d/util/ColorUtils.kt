/*
 * Resolves colors, color state lists and drawables against a Context's resources and current
 * theme. resolveThemeColor reads a theme attribute through MaterialColors and falls back to a
 * color resource, R.color.brown by default, when the attribute does not resolve.
 * getColorStateListFromAttr tries a referenced resource first and falls back to the TypedArray's
 * own value.
 */
package cn.edu.garmero.wordsnet_d.util

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import cn.edu.garmero.wordsnet_d.R
import com.google.android.material.color.MaterialColors

object ColorUtils {
    fun getColor(context: Context, color: Int): Int {
        return ContextCompat.getColor(context, color)
    }

    /**
     * 从主题属性取色
     */
    fun resolveThemeColor(context: Context, @AttrRes attrRes: Int, defaultColorRes: Int = R.color.brown): Int {
        // The fallback is resolved before the attribute is looked up, so defaultColorRes must name
        // an existing color resource even when the attribute exists.
        val defaultColor = getColor(context, defaultColorRes)
        return MaterialColors.getColor(context, attrRes, defaultColor)
    }


    fun getColorStateList(context: Context, colorId: Int): ColorStateList? {
        return ResourcesCompat.getColorStateList(context.resources, colorId, context.theme)
    }

    /**
     * 优先按资源id加载ColorStateList，否则直接从属性读取
     */
    fun getColorStateListFromAttr(context: Context, attributes: TypedArray, @StyleableRes index: Int): ColorStateList? {
        if (attributes.hasValue(index)) {
            val resourceId: Int = attributes.getResourceId(index, 0)
            // An id of 0 means there is no resource reference, and a null result from
            // AppCompatResources also falls through, so both cases end at the plain TypedArray
            // read below.
            if (resourceId != 0) {
                val value = androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, resourceId)
                if (value != null) {
                    return value
                }
            }
        }
        return attributes.getColorStateList(index)
    }

    /**
     * 获取图标
     */
    fun getDrawable(context: Context, iconId: Int): Drawable? {
        return ResourcesCompat.getDrawable(context.resources, iconId, context.theme)
    }
}
