/*
 * Fills a view inflated from view_punch_complete_normal with images and text from a PicShareBean.
 * getTransformer loads the top image, the bottom image and the avatar with blocking Glide calls on
 * an io thread. It then switches to the main thread and calls bindViews, which sets the three
 * images, up to two text lines, the nickname, and one weighted item for each data entry. The
 * stream emits the view itself, so a subscriber receives the filled view once every load has
 * finished.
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
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil

import com.bumptech.glide.signature.ObjectKey

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PunchCompleteNormalView : androidx.constraintlayout.widget.ConstraintLayout {

    /**
     * Only a Context constructor exists, so the view can only be built in code; inflating it from
     * XML would need a constructor that takes an AttributeSet.
     */
    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    private fun inflateLayout() {
        // Passing this as the root attaches the layout's children directly to this view, which
        // every findViewById in bindViews depends on.
        View.inflate(context, R.layout.view_punch_complete_normal, this)
    }

    /**
     * Must run on the main thread because it touches views, and getTransformer arranges that. Each
     * call appends new data items without removing earlier ones.
     */
    private fun bindViews(top: Bitmap, bottom: Bitmap, avatar: Bitmap, bean: PicShareBean) {
        findViewById<ImageView>(R.id.punchCompleteNormalImg).setImageBitmap(top)
        findViewById<ImageView>(R.id.punchCompleteBottomImg).setImageBitmap(bottom)
        findViewById<ImageView>(R.id.punchCompleteNormalAvatar).setImageBitmap(avatar)
        if (bean.content.isNotEmpty()) {
            // Only the first two lines are used: "A\nB\nC" puts A in the first sentence view and B
            // in the second, and drops C. Empty content leaves both views as the layout set them.
            val sentences = bean.content.split("\n")
            findViewById<TextView>(R.id.punchCompleteNormalSentence1).text = sentences[0]
            if (sentences.size > 1) {
                findViewById<TextView>(R.id.punchCompleteNormalSentence2).text = sentences[1]
            }
        }
        findViewById<TextView>(R.id.punchCompleteNormalName).text=UserPreferences.getNickName()
        val inflater = LayoutInflater.from(context)
        // Each entry is destructured into a label and a value. Inflating with attachToRoot false
        // leaves the actual adding to the addView call below, which supplies its own params.
        bean.data.forEach { (type, num) ->
            val itemView = inflater.inflate(
                R.layout.view_item_punch_data,
                findViewById<LinearLayout>(R.id.punchCompleteNormalDataContainer),
                false
            )
            itemView.findViewById<TextView>(R.id.tv1).also { tv ->
                tv.text = type
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                tv.setTextColor(ColorUtils.getColor(tv.context, R.color.dark))
            }
            itemView.findViewById<TextView>(R.id.tv2).also { tv ->
                tv.text = num
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
                tv.setTextColor(ColorUtils.getColor(tv.context, R.color.c888888))
            }
            val params =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            // Weight 1 on every item splits the container's leftover space equally, so two entries
            // each get half.
            params.weight = 1f
            findViewById<LinearLayout>(R.id.punchCompleteNormalDataContainer).addView(
                itemView,
                params
            )
        }
    }

    // Loads all images in the background, then binds them to this view on the main thread
    fun getTransformer(bean: PicShareBean) = ObservableTransformer<PicShareBean, View> { upstream ->
        upstream.subscribeOn(Schedulers.io())
            .map { _ ->
                Triple(
                    GlideRequestManagers.withView(this).asBitmap()
                        .load(bean.topUrl)
                        .override(DensityUtil.dp2px(375f), DensityUtil.dp2px(468f))
                        .submit()
                        .get(),
                    GlideRequestManagers.withView(this).asBitmap()
                        .load(bean.bottomUrl).submit().get(),
                    kotlin.run {
                        // Every submit().get() in this map blocks until Glide finishes, which is
                        // why the map runs on the io scheduler. The avatar is decoded as a 36 dp
                        // square.
                        val size = DensityUtil.dp2px(36f)
                        // If the avatar request throws, the error is printed and null falls
                        // through the elvis to a circle-cropped default head. The signature keys
                        // results on the stored avatar version, so a new version is fetched again
                        // rather than reused.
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
                            .load(R.drawable.head_default).circleCrop().submit()
                            .get()
                    }
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // The upstream value is ignored and bean comes from the parameter; downstream
                // receives this view as the emitted item.
                bindViews(it.first, it.second, it.third, bean)
                this
            }
    }
}
