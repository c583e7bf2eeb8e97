/*
 * Base activity for screens that pick one image: pickImages opens the gallery through ImagePicker
 * asking for one item and passes the first returned Uri to onImagePicked, skipping null or empty
 * results.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.picker

import android.net.Uri

import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity
import cn.edu.garmero.wordsnet_d.util.ImagePicker

abstract class UriPickerActivity : BaseToolbarActivity() {
    /**
     * 选取图片后的回调
     */
    protected abstract fun onImagePicked(uri: Uri?)

    protected fun pickImages() {
        ImagePicker.openGallery(this, 1, true) { uris ->
            uris?.let {
                if (uris.isNotEmpty()) {
                    onImagePicked(uris.first())
                }
            }
        }
    }
}
