/*
 * Image-only variant that shows just the saved screenshot from dialog_share_image, with no extra
 * user data. The width is the screen width minus 30 dp and the height keeps the image's aspect
 * ratio. For example, with a 1080 px screen and 30 dp = 90 px, the width is 990, and a 1000x2000
 * image gets 990*2000/1000 = 1980. The image is read from disk through a bounds-only decode, and
 * Glide loads it at that size, skipping the memory cache but using the disk cache.
 * shareContentLayout is the view captured for sharing and saving.
 */
package cn.edu.garmero.wordsnet_d.share.dialog

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.ScreenUtil
import java.io.File

class ShareImageDialog : BaseShareDialog() {

    override fun getShareContentView(): View {
        return requireView().findViewById(R.id.shareContentLayout)
    }

    override fun showShareImage(filePath: String) {
        // 加载图片
        // 计算图像尺寸
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        val imageWidth = options.outWidth
        val imageHeight = options.outHeight

        val dp30 = DensityUtil.dpToPx(30f)
        val targetWidth = ScreenUtil.screenWidth() - dp30
        val targetHeight = targetWidth.times(imageHeight).div(imageWidth)

        val r = GlideRequestManagers
            .withFragment(this)
            .load(File(filePath))
            .override(targetWidth, targetHeight)
            .skipMemoryCache(true)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
        r.into(requireView().findViewById<ImageView>(R.id.shareImg))
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_share_image
    }


}
