/*
 * Card variant that shows the user's avatar, the screenshot scaled to the screen width minus 86
 * dp, and profile details: nickname, level, days since registering and current books.
 * showShareImage starts two Glide loads into views of dialog_share_card. It then starts an Rx
 * chain that builds a ShareBean on the io scheduler and binds it on the main thread. That
 * subscription is held in disposable and disposed in onDestroy. The captured content is
 * shareContentLayout, so the card text is part of what gets shared or saved.
 */
package cn.edu.garmero.wordsnet_d.share.dialog

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.account.FindPageRepository
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.util.AvatarLoader
import cn.edu.garmero.wordsnet_d.util.DateUtil
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.ScreenUtil
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil
import cn.edu.garmero.wordsnet_d.util.UserLevelHelper
import java.io.File
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ShareCardDialog : BaseShareDialog() {

    /**
     * Holds the subscription started in showShareImage. Disposing it in onDestroy stops
     * bindShareBean from receiving a result once the fragment is destroyed.
     */
    private var disposable: Disposable? = null

    override fun showShareImage(filePath: String) {
        // 加载头像
        val size = DensityUtil.dpToPx(42f)
        // The signature is keyed on the stored avatar version, so a new version misses the old
        // cache entry. The image is requested at 42 dp square and cropped to a circle.
        val avatarRequest = GlideRequestManagers
            .withFragment(this)
            .load(AvatarLoader.getAvatarUrl())
            .error(R.drawable.def_avatar_img)
            .placeholder(R.drawable.def_avatar_img)
            .signature(com.bumptech.glide.signature.ObjectKey(UserPreferences.getUserAvatarVersion().toString()))
            .override(size, size)
            .circleCrop()
        avatarRequest.into(requireView().findViewById<ImageView>(R.id.shareAvatarImg))
        // 加载图片

        // 计算图像尺寸
        val options = BitmapFactory.Options()
        // A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        val imageWidth = options.outWidth
        val imageHeight = options.outHeight

        val targetWidth = ScreenUtil.screenWidth() - DensityUtil.dpToPx(86f)
        // Height keeps the image's aspect ratio using integer math. For example, a 1080 px screen
        // with 86 dp = 258 px gives a width of 822. A 1080x1920 image then gives 822*1920/1080 =
        // 1461.
        val targetHeight = targetWidth.times(imageHeight).div(imageWidth)


        // The scaled image bypasses the memory cache but is still written to the disk cache.
        val r = GlideRequestManagers
            .withFragment(this)
            .load(File(filePath))
            .override(targetWidth, targetHeight)
            .skipMemoryCache(true)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
        r.into(requireView().findViewById<ImageView>(R.id.shareImg))

        // 构造分享内容
        disposable = Observable.just(filePath)
            .subscribeOn(Schedulers.io())
            .map {
                // Runs on the io thread because it reads WordDao and the user preferences.
                buildShareBean(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onShareBeanReady(it)
            }, {
                logError(it)
            })
    }

    private fun logError(it: Throwable) {
        it.printStackTrace()
    }

    private fun onShareBeanReady(bean: ShareBean) {
        bindShareBean(bean)
    }

    private fun buildShareBean(it: String): ShareBean {
        // Each book name is empty unless its study plan is active. bindShareBean uses that
        // emptiness to decide which text views get filled.
        val wordBookName = if (StudyPlanUtil.isFirstLearning()) WordDao.getInstance().getBookName(
            UserPreferences.getWordBookIndex()
        ) else ""
        val phraseBookName = if (StudyPlanUtil.isSecondLearning()) WordDao.getInstance().getBookName(
            UserPreferences.getPhraseBookIndex()
        ) else ""
        val nickName = UserPreferences.getNickName()
        val level = UserLevelHelper.getCurrentLevelTitle()
        // Whole days from the stored register time until now, as computed by DateUtil.
        val joinTime = DateUtil.daysBetween(UserPreferences.getRegisterTime(), System.currentTimeMillis())
        return ShareBean(wordBookName, phraseBookName, nickName,
            level, joinTime)

    }

    private fun bindShareBean(bean: ShareBean) {
        requireView().findViewById<TextView>(R.id.shareNickNameTv).text = bean.nickName
        requireView().findViewById<TextView>(R.id.shareLevelTv).text = bean.level
        requireView().findViewById<TextView>(R.id.shareJoinTv2).text = bean.joinTime.toString()
        // shareCurBookTv2 is made visible on both branches. It shows the word book name when there
        // is one, and the phrase book name otherwise.
        if (bean.wordBookName.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.shareCurBookTv2).text = "《${bean.wordBookName}》"
            requireView().findViewById<TextView>(R.id.shareCurBookTv2).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.shareCurBookTv2).text = "《${bean.phraseBookName}》"
            requireView().findViewById<TextView>(R.id.shareCurBookTv2).visibility = View.VISIBLE
        }
        // shareCurBookTv3 is used only when shareCurBookTv2 already holds the word book name.
        if (bean.phraseBookName.isNotEmpty() && bean.wordBookName.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.shareCurBookTv3).text = "《${bean.phraseBookName}》"
            requireView().findViewById<TextView>(R.id.shareCurBookTv3).visibility = View.VISIBLE
        }
        // Falls back to fixed text when findPage or either field is null.
        requireView().findViewById<TextView>(R.id.shareBottomTv1).text = FindPageRepository.findPage?.home_share_title ?: "词林"
        requireView().findViewById<TextView>(R.id.shareBottomTv2).text = FindPageRepository.findPage?.home_share_description ?: "让你高效地学习英语"
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_share_card
    }

    override fun getShareContentView(): View {
        return requireView().findViewById(R.id.shareContentLayout)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    /**
     * Carries the values read on the io thread over to the main thread for binding.
     */
    private data class ShareBean(val wordBookName: String,
                                 val phraseBookName: String,
                                 val nickName: String,
                                 val level: String,
                                 val joinTime: Int)
}
