package icon.font

import app.icons.R
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface

object GpTypeface : ITypeface {
    /**
     * valueOf throws IllegalArgumentException when key matches no GpIcon constant name.
     */
    override fun a(key: String): IIcon {
        return GpIcon.valueOf(key)
    }

    override fun d(): Int {
        return R.font.iconfont
    }

    override fun b(): String {
        return "GP_"
    }

}
