/*
 * Tells whether a VocItem is already cached by asking VocFileManager; apply delegates to isCached
 * so the object can serve as an f_2 over VocItem.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import cn.edu.garmero.wordsnet_d.bean.voc.VocItem
import cn.edu.garmero.wordsnet_d.util.file.VocFileManager

import g.a.v.f_2

object VocCacheFilter : f_2<VocItem?, Boolean?> {
    fun isCached(item: VocItem?): Boolean {
        return (VocFileManager.getInstance().isCached(item))
    }

    override fun apply(t: VocItem?): Boolean {
        return isCached(t)
    }
}
