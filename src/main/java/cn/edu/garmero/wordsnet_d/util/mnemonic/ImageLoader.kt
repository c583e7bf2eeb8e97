/*
 * Shows the mnemonic picture for a word in an ImageView and keeps a local file copy, so later
 * loads skip the network. loadMnemonicImage puts the callback in the view's tag, then either shows
 * the cached file or downloads a bitmap. A downloaded bitmap is saved to that file and only then
 * shown from disk, so success is reported by the file load. prefetch fills the same cache
 * synchronously, without a view.
 */
package cn.edu.garmero.wordsnet_d.util.mnemonic

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.cache.MnemonicPicCache
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.ThemeManager

import java.io.File
import java.util.concurrent.ExecutionException

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object ImageLoader {

    /**
     * Passes the result to the ImageLoadCallback in the view's tag, if there is one; returning
     * false lets Glide still update the target.
     */
    class DrawableLoadListener(private val view: ImageView) :
        RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            (view.tag as? ImageLoadCallback)?.onSuccess()
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            (view.tag as? ImageLoadCallback)?.onFailed()
            e?.printStackTrace()
            return false
        }


    }

    /**
     * On success, writes the bitmap to the cache file and then displays that file in the view.
     */
    class BitmapSaveListener(private val view: ImageView, private val file: File) :
        RequestListener<Bitmap> {

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            resource?.let {
                BitmapSaver.saveBitmap(it, file)
                showCachedImage(view, file)
            }
            return false
        }


        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            (view.tag as? ImageLoadCallback)?.onFailed()
            e?.printStackTrace()
            return false
        }
    }

    /**
     * Saves the bitmap to the cache file without touching any view, and leaves failures to Glide.
     */
    class BitmapCacheListener(private val file: File) :
        RequestListener<Bitmap> {

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            resource?.let {
                BitmapSaver.saveBitmap(it, file)
            }
            return false
        }


        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }
    }

    /**
     * Loads the saved file by its Uri, with DrawableLoadListener reporting the outcome.
     */
    private fun showCachedImage(view: ImageView, file: File) {
        view.visibility = View.VISIBLE
        GlideRequestManagers.withContext(view.context)
            .loadUri(Uri.fromFile(file))
            .addListener(DrawableLoadListener(view))
            .into(view)
    }

    /**
     * 使用 Glide 下载图片并且保存到本地
     */
    private fun downloadImage(mnemonicId: String, mnemonicIndex: Int, file: File, view: ImageView) {
        // preload() has no view target, so the picture reaches the view only through
        // BitmapSaveListener.
        GlideRequestManagers.withContext(view.context)
            .asBitmap()
            .load(buildImageUrl(mnemonicId, mnemonicIndex))
            .addListener(
                BitmapSaveListener(
                    view,
                    file
                )
            )
            .preload()
    }

    private fun buildImageUrl(mnemonicId: String, mnemonicIndex: Int): String {
        // Index 0 selects the general online base, and any other index selects the user picture
        // base.
        val baseUrl =
            if (mnemonicIndex == 0) UserPreferences.getMnemonicPicOnline() else UserPreferences.getUserMnemonicPicOnline()
        val fullUrl =
            baseUrl + MnemonicPicCache.getInstance().toBucketName(mnemonicId) + "/" + mnemonicId + ".gpj"
        // Each run of whitespace becomes one %20, so "a  b" turns into "a%20b".
        return fullUrl.replace("\\s+".toRegex(), "%20")
    }

    /**
     * 将助记图片预取到本地。若图片已存在则直接返回 true（不重新下载）。
     * 否则同步下载，取得图片时返回 true。
     */
    fun prefetch(mnemonicId: String, mnemonicIndex: Int): Boolean {
        val file = MnemonicPicCache.getInstance().getPicFile(mnemonicId)
        if (file?.exists() == true) {
            return true
        }

        var success = false
        try {
            // submit().get() blocks until Glide finishes, so prefetch belongs off the main thread;
            // a failed load arrives as ExecutionException and leaves success false.
            GlideRequestManagers.withContext(ZMApplication.instance)
                .asBitmap()
                .load(buildImageUrl(mnemonicId, mnemonicIndex))
                .addListener(BitmapCacheListener(file))
                .submit().get()?.let {
                    success = true
                }
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }
        return success
    }

    fun loadMnemonicImage(
        mnemonicId: String,
        mnemonicIndex: Int,
        imageView: ImageView,
        callback: ImageLoadCallback?
    ) {
        if (ThemeManager.isNightMode()) {
            imageView.setBackgroundColor(
                ColorUtils.resolveThemeColor(
                    imageView.context,
                    R.attr.day_night_component_background_content
                )
            )
            // imageAlpha runs from 0 to 255, so 150 draws the picture at about 59% opacity.
            imageView.imageAlpha = 150
        }
        // The listeners read the callback from this tag when the load ends; a null callback gets
        // no notifications.
        imageView.tag = callback
        // 检查本地是否存在
        val file = MnemonicPicCache.getInstance().getPicFile(mnemonicId)
        // An existing file is shown at once; otherwise downloadImage saves the picture first and
        // shows it afterward.
        if (file.exists()) {
            showCachedImage(imageView, file)
        } else {
            downloadImage(mnemonicId, mnemonicIndex, file, imageView)
        }
    }

}
