/*
 * Fills a view inflated from view_punch_complete_mne with four bitmaps and text from a
 * PicShareBean. getTransformer loads the top image on an io thread and derives a blurred
 * background from that same bitmap. It then loads the avatar, with a default fallback, and the
 * bottom image, all through blocking Glide calls in a fixed order. Next it switches to the main
 * thread and passes the bitmaps to bindViews by list position. bindViews sets the images, two text
 * lines, the nickname and student id, and one weighted item per data entry, and the stream then
 * emits the view itself.
 */
package cn.edu.garmero.wordsnet_d.ui.view.punch

import android.content.Context
import android.graphics.Bitmap
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.json.PicShareBean
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.util.AvatarLoader
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.HighlightUtil

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.wasabeef.glide.transformations.BlurTransformation

class PunchShareMneView : androidx.constraintlayout.widget.ConstraintLayout {

    /**
     * Only a Context constructor exists, so the view can only be created in code, not inflated
     * from XML.
     */
    constructor(context: Context) : super(context){
        inflateLayout()
    }

    private fun inflateLayout(){
        // Using this as the root attaches the inflated children here, so the lookups in bindViews
        // can find them.
        View.inflate(context, R.layout.view_punch_complete_mne, this)
    }

    /**
     * The parameter order matches the list built in getTransformer: index 0 is top, 1 the blurred
     * background, 2 the avatar and 3 the bottom. Reordering either side puts images in the wrong
     * views. Must run on the main thread, and every call appends further data items.
     */
    private fun bindViews(top: Bitmap, bg: Bitmap, avatar: Bitmap, bottom: Bitmap, bean: PicShareBean) {
        findViewById<ImageView>(R.id.punchShareMneImg).setImageBitmap(top)
        findViewById<ImageView>(R.id.punchShareMneBottomImg).setImageBitmap(bottom)
        findViewById<ImageView>(R.id.punchShareMneAvatar).setImageBitmap(avatar)
        findViewById<ImageView>(R.id.punchShareBg).setImageBitmap(bg)

        if (bean.content.isNotEmpty()) {
            // Only two lines are used. The first is set as plain text and the second goes through
            // HighlightUtil, so "A\nB\nC" shows A and B and drops C.
            val sentences = bean.content.split("\n")
            findViewById<TextView>(R.id.punchShareMneTv1).text = sentences[0]
            if (sentences.size > 1) {
                HighlightUtil.setHighlightText(sentences[1],
                    findViewById<TextView>(R.id.punchShareMneTv2))
            }
        }
        findViewById<TextView>(R.id.punchShareMneName).text= UserPreferences.getNickName()
        findViewById<TextView>(R.id.punchShareMneStudentId).text= "学号: 11${UserPreferences.getStudentId()}"
        val inflater = LayoutInflater.from(context)
        // Unlike the normal view, labels and values keep the text colors from the item layout;
        // only the sizes are set here.
        bean.data.forEach { (type, num) ->
            val itemView = inflater.inflate(R.layout.view_item_punch_data, findViewById<LinearLayout>(R.id.punchCompleteNormalDataContainer), false)
            itemView.findViewById<TextView>(R.id.tv1).let { tv ->
                tv.text = type
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            }
            itemView.findViewById<TextView>(R.id.tv2).let { tv ->
                tv.text = num
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
            }
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Weight 1 on each item gives every item an equal share of the leftover space in
            // punchShareMneDataContainer, so three entries get a third each.
            params.weight = 1f
            findViewById<LinearLayout>(R.id.punchShareMneDataContainer).addView(itemView, params)
        }
    }

    // Loads all images in the background, then binds them to this view on the main thread
    fun getTransformer(bean: PicShareBean) = ObservableTransformer<PicShareBean, View> { upstream ->
        upstream.subscribeOn(Schedulers.io())
            .map { _ ->
                val top = GlideRequestManagers.withView(this).asBitmap()
                    .load(bean.topUrl).override(DensityUtil.dp2px(305f), DensityUtil.dp2px(182f)).submit().get()
                // The blur takes the top bitmap already in memory, so the top must be loaded first
                // and is not fetched twice. The order of this list fixes the indices read in the
                // final map.
                listOf(
                    top,
                    // blurred copy of the top image, used as background
                    GlideRequestManagers.withView(this).asBitmap().load(top).apply(RequestOptions.bitmapTransform(BlurTransformation(5, 100))).submit().get(),
                    kotlin.run {
                        val size = DensityUtil.dp2px(36f)
                        // If the avatar load throws, the error is printed and the call yields
                        // null. The elvis then loads the default head at the same 36 dp size and
                        // circle crop. The signature tied to the avatar version keeps an outdated
                        // cached avatar from being reused.
                        try {
                            GlideRequestManagers.withView(this).asBitmap()
                                .load(AvatarLoader.getAvatarUrl())
                                .placeholder(R.drawable.head_default)
                                .error(R.drawable.head_default).circleCrop()
                                .skipMemoryCache(true)
                                .signature(ObjectKey("${UserPreferences.getUserAvatarVersion()}"))
                                .override(size, size)
                                .submit().get()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        } ?: GlideRequestManagers.withView(this).asBitmap()
                            .load(R.drawable.head_default)
                            .override(size, size)
                            .circleCrop()
                            .submit().get()
                    } ,
                    GlideRequestManagers.withView(this).asBitmap()
                        .load(bean.bottomUrl)
                        .override(DensityUtil.dp2px(305f), DensityUtil.dp2px(51f)).submit().get()
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // This runs on the main thread after observeOn, so bindViews may touch views. The
                // upstream value is ignored, and this view is emitted downstream.
                bindViews(it[0], it[1], it[2], it[3], bean)
                this
            }
    }
}
