/*
 * Opens an image gallery picker and hands the chosen images back as Uris through a callback.
 * openGallery sets the selection count, cropping and compression options. The picker's result goes
 * to ImageResultCallback, which maps each LocalMedia to a Uri and prefers the compressed file when
 * one exists.
 */
package cn.edu.garmero.wordsnet_d.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorUIStyle
import com.yalantis.ucrop.UCrop
import java.io.File

object ImagePicker {
    /**
     * @param maxCount 最多返回图片个数, 当为1时, 无法多选
     * @param circle 是否为圆形
     */
    fun openGallery(activity: Activity, maxCount: Int, circle: Boolean = false, callback: (result: Array<Uri>?) -> Unit) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideImageEngine)
                .isEnableCrop(maxCount == 1)
                .maxSelectNum(maxCount)
                .basicUCropConfig(createCropOptions(circle, if (circle) 1 else 0))
                .imageSpanCount(3)
                .isMultipleSkipCrop(true)
                .circleDimmedLayer(circle)
                // 1: 单选, 2: 多选
                .selectionMode(if (maxCount == 1) 1 else 2)
                .setPictureUIStyle(createUiStyle(activity))
                .isCompress(true)
                .isSingleDirectReturn(true)
                .withAspectRatio(if (circle) 1 else 0, if (circle) 1 else 0)
                .isPreviewImage(false)
                .hideBottomControls(true)
                .isMaxSelectEnabledMask(true)
                .forResult(ImageResultCallback(callback))
    }

    private fun createUiStyle(context: Context): PictureSelectorUIStyle {
        val uiStyle = PictureSelectorUIStyle.ofDefaultStyle()
        uiStyle.picture_top_titleTextSize = 14
        return uiStyle
    }

    /**
     * The single aspectRatio value is used for both width and height of the crop.
     */
    private fun createCropOptions(circleDimmed: Boolean, aspectRatio: Int): UCrop.Options {
        val options = UCrop.Options()
        options.setStatusBarColor(Color.GREEN)
        options.setToolbarColor(Color.GREEN)
        options.setToolbarWidgetColor(Color.WHITE)
        options.setToolbarTitle("剪裁图片")
        options.setShowCropGrid(false)
        options.setShowCropFrame(false)
        options.setCircleDimmedLayer(circleDimmed)
        options.setHideBottomControls(true)
        options.isMultipleSkipCrop(true)
        options.withAspectRatio(aspectRatio.toFloat(), aspectRatio.toFloat())
        return options
    }

    class ImageResultCallback(
        private val callback: (result: Array<Uri>?) -> Unit
    ) : OnResultCallbackListener<LocalMedia> {

        /**
         * Nothing happens on cancel, so the caller's callback is not invoked in that case.
         */
        override fun onCancel() {
        }

        override fun onResult(medias: MutableList<LocalMedia>?) {
            // A null media list reaches the callback as a null array. An item with isCompressed
            // true and a non-empty compressPath becomes a file Uri; any other item has its path
            // parsed as a Uri.
            val resultArray = medias?.map {
                if (it.isCompressed && !it.compressPath.isNullOrEmpty()) {
                    Uri.fromFile(File(it.compressPath))
                } else {
                    Uri.parse(it.path)
                }
            }?.toTypedArray()
            callback(resultArray)
        }
    }
}
