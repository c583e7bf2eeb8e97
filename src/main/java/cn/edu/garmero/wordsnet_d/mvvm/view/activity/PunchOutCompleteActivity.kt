/*
 * Runs the screen shown after a punch is completed, which displays a shareable summary card, lets
 * the user share it, shows reward points and loads a text ad. initView wires everything once the
 * layout is set: it connects the share icons, registers for reward callbacks, awards punch rewards
 * and starts the ad lookup. It then observes the view model's share bean. When a bean arrives, one
 * of two ViewStub-backed layouts is inflated and filled, with activity-side callbacks supplying
 * the blurred background, avatar and data rows. A share tap turns the view model's current bean
 * into a view through an Rx transformer, renders it to a bitmap and hands it to ShareHelper.
 * onDestroy releases the native ad, the pending share chain and the reward listener.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.account.WealthEarnHelper
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants.AdPositionEnum
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants
import cn.edu.garmero.wordsnet_d.bean.enums.Enums.ShareWay
import cn.edu.garmero.wordsnet_d.bean.enums.UserWealthEarnEnum
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd
import cn.edu.garmero.wordsnet_d.bean.json.PicShareBean
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.listener.ActionListener
import cn.edu.garmero.wordsnet_d.listener.ProgressListener
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.PicShareViewModel
import cn.edu.garmero.wordsnet_d.ui.view.punch.PunchCompleteNormalView
import cn.edu.garmero.wordsnet_d.ui.view.punch.PunchShareMneView
import cn.edu.garmero.wordsnet_d.util.AvatarLoader
import cn.edu.garmero.wordsnet_d.util.ClickUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.HighlightUtil
import cn.edu.garmero.wordsnet_d.util.ImageUtils
import cn.edu.garmero.wordsnet_d.util.Logger
import cn.edu.garmero.wordsnet_d.util.PunchUtil
import cn.edu.garmero.wordsnet_d.util.ScreenUtil
import cn.edu.garmero.wordsnet_d.util.ad.AdManager
import cn.edu.garmero.wordsnet_d.util.glide.ImageLoader
import cn.edu.garmero.wordsnet_d.util.CrashReportingObserver
import cn.edu.garmero.wordsnet_d.util.RxUtils
import cn.edu.garmero.wordsnet_d.util.share.ShareHelper
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.youdao.sdk.nativeads.YouDaoNative
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * Acts as the click listener for the five share icons and as the ProgressListener that
 * WealthEarnHelper calls back after a reward is earned.
 */
class PunchOutCompleteActivity : BaseVMActivity<PicShareViewModel>(), View.OnClickListener, ProgressListener {


    /**
     * Set only when loadAd's observable delivers, and kept so onDestroy can release it.
     */
    private var nativeAd: YouDaoNative? = null
    /**
     * Holds the in-flight share rendering chain; doShare disposes any previous one before starting
     * another, so repeated taps don't stack renders.
     */
    private var disposable: Disposable? = null

    override fun getBarStyle(): BaseToolbarActivity.BarStyle = BaseToolbarActivity.BarStyle.FLOATING

    override fun onClick(view: View) {
        // Each of the five share icon ids maps to its ShareWay; any other id falls through to
        // wechat.
        val shareWay = when (view.id) {
            R.id.punchCompleteShareQQ -> ShareWay.QQ
            R.id.punchCompleteShareWeibo -> ShareWay.weibo
            R.id.punchCompleteShareWechat -> ShareWay.wechat
            R.id.punchCompleteShareQQZone -> ShareWay.QZone
            R.id.punchCompleteShareTimeline -> ShareWay.wechatTimeline
            else -> ShareWay.wechat
        }
        doShare(shareWay)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initView, which looks up views from this layout.
        setContentView(R.layout.activity_punch_complete)
        initView()

    }


    override fun onDestroy() {
        // Teardown exceptions are printed and swallowed so that super.onDestroy still runs, but a
        // throw skips the remaining steps in the block.
        try {
            nativeAd?.destroy()
            disposable?.let { if (!it.isDisposed) it.dispose() }
            WealthEarnHelper.removeListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    override fun onProgress(progressDes: Int, timesPerMonth: Int) {

        // Only the three zone/weibo share reward types change the displayed count; every other
        // progress type is ignored.
        if ((progressDes == UserWealthEarnEnum.share_weixin_zone.type) ||
                (progressDes == UserWealthEarnEnum.share_qq_zone.type) ||
                progressDes == UserWealthEarnEnum.share_weibo.type) {
            // Adds timesPerMonth to the stored value, persists it, then refreshes the label; e.g.
            // a stored 20 plus 5 saves and shows 25.
            val zmd = UserPreferences.getZmd() + timesPerMonth
            UserPreferences.setZmd(zmd)
            WealthEarnHelper.getInstance().updateZmd(this, findViewById<TextView>(R.id.punchCompleteZmd), zmd)
        }
    }

    private fun initView() {
        ClickUtils.setClickListenerAll(this,
                findViewById<ImageView>(R.id.punchCompleteShareQQ),
                findViewById<ImageView>(R.id.punchCompleteShareWechat),
                findViewById<ImageView>(R.id.punchCompleteShareWeibo),
                findViewById<ImageView>(R.id.punchCompleteShareQQZone),
                findViewById<ImageView>(R.id.punchCompleteShareTimeline))

        // The listener is registered before earnPunchWealth runs and is removed in onDestroy.
        WealthEarnHelper.addListener(this)
        WealthEarnHelper.getInstance().showZmd(this, findViewById<TextView>(R.id.punchCompleteZmd))
        // A missing extra defaults to true, so rewards are earned unless the caller passes false.
        PunchUtil.earnPunchWealth(this, intent.getBooleanExtra(KEY_EARN_ZMD, true))

        PunchUtil.checkContinuousPunchDays(this)

        setupAd()

        // Observation is tied to this activity's lifecycle; null emissions are dropped in
        // onShareBeanReady.
        viewModel.shareLive.observe(this, Observer {
            onShareBeanReady(it)
        })
    }

    private fun doShare(shareWay: ShareWay) {
        Logger.logShare("doShare,picShareBean:" + viewModel.currentShare)
        // Reads the view model's currentShare rather than the bean last delivered to the observer;
        // if it is null, a toast is shown and nothing is rendered.
        val picShareBean = viewModel.currentShare
        if (picShareBean == null) {
            showToast("分享失败")
            return
        }

        // Picks the same layout kind for the shared image as onShareBeanReady chose for the
        // screen, based on shareType.
        val v = if (picShareBean.shareType == PicShareBean.SHARE_TYPE_MNEMONIC) {
            PunchShareMneView(this).getTransformer(picShareBean)
        } else {
            PunchCompleteNormalView(this).getTransformer(picShareBean)
        }

        disposable?.dispose()
        // The loading message appears at subscription, and doFinally hides it on success, error or
        // disposal. The transformer v turns the bean into a View, which is rendered and shared on
        // success; errors are logged and toasted.
        disposable = Observable.just(picShareBean)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoadingDialog(this, it) }
                .subscribeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    hideLoadingDialog(this)
                }
                .compose(v)
                .subscribe({ shareBitmap(this, shareWay, it) }, { showShareError(this, it) })
    }

    private fun onShareBeanReady(picShareBean: PicShareBean?) {
        if (picShareBean == null) return
        // Mnemonic beans get the mnemonic layout; every other share type falls back to the normal
        // one.
        if (picShareBean.shareType == PicShareBean.SHARE_TYPE_MNEMONIC) {
            showMneShare(picShareBean)
        } else {
            showNormalShare(picShareBean)
        }
    }

    private fun showNormalShare(picShareBean: PicShareBean) {
        // Lambdas pass activity work into the nested layout class, which keeps only its inflated
        // view. The three callbacks fill the page background, the avatar and the data rows.
        NormalLayout(findViewById(R.id.punchCompleteNormalStub))
                .bind(picShareBean, { setBlurredBackground(it) }
                        , { loadAvatar(it) }
                        , { fillDetailRows(picShareBean, it) })

    }

    private fun showMneShare(picShareBean: PicShareBean) {
        MneLayout(findViewById(R.id.punchCompleteMnemonicStub))
                .bind(picShareBean, { setBlurredBackground(it) }
                        , { loadAvatar(it) }
                        , { fillDetailRows(picShareBean, it) })
    }

    private fun setupAd() {
        // Once an ad is actually placed, this reveals the ad TextView and reports the impression
        // to AdManager.
        val adListener = ActionListener {
            val ad = findViewById<TextView>(R.id.punchCompleteAd)
            ad.visibility = View.VISIBLE
            AdManager.onAdShown(findViewById<TextView>(R.id.punchCompleteAd))
        }
        // Ad loading starts only through AdManager.checkAd's callback.
        AdManager.checkAd {
            loadCustomAd(this, adListener)
        }
    }

    private fun loadAd(listener: ActionListener) {
        // The ad view is passed through a WeakReference, and the stream is bound to this
        // activity's lifecycle. The result is stored so onDestroy can destroy it.
        AdManager.loadYouDaoNative(this,
                WeakReference(findViewById<TextView>(R.id.punchCompleteAd)), listener, AdPositionEnum.PUNCH.position)
                .compose(RxUtils.bindLifecycle<YouDaoNative>(this))
                .subscribe(object : CrashReportingObserver<YouDaoNative>() {
                    public override fun onResult(youDaoNative: YouDaoNative) {
                        nativeAd = youDaoNative
                    }
                })
    }

    private fun setBlurredBackground(drawable: Drawable) {
        // Converts the drawable to a bitmap and lets Glide apply the library's BlurTransformation
        // with radius 5 and sampling 100 into the full-page background.
        val bm = ImageUtils.drawableToBitmap(drawable)
        GlideRequestManagers.withFragmentActivity(this)
                .load(bm)
                .apply(RequestOptions.bitmapTransform(jp.wasabeef.glide.transformations.BlurTransformation(5, 100)))
                .into(findViewById<ImageView>(R.id.punchCompleteBg))
    }

    private fun loadAvatar(v: ImageView) {
        // Skips loading entirely when ImageLoader reports the activity can't load images.
        if (!ImageLoader.canLoad(this)) return
        // The avatar is a square 8% of screen width, e.g. 86 px on a 1080 px screen, cropped to a
        // circle with the default header as placeholder and error image.
        val size = (ScreenUtil.getScreenWidth() * 0.08).toInt()

        AvatarLoader.loadAvatarForActivity(this)
                .placeholder(R.drawable.header_default)
                .error(R.drawable.header_default)
                .centerInside()
                .transform(com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .override(size, size)
                .into(v)
    }

    private fun fillDetailRows(picShareBean: PicShareBean, content: LinearLayout) {
        // Each entry of the bean's data map becomes one inflated row, with the key in tv1 and the
        // value in tv2.
        for ((key1, value1) in picShareBean.data) {
            // Inflating with attachToRoot false only resolves layout params against the container;
            // the row is attached explicitly below.
            val linearLayout = layoutInflater
                    .inflate(R.layout.item_share_history_data, findViewById<LinearLayout>(R.id.punchCompleteNormalDataContainer), false)
            (linearLayout.findViewById<TextView>(R.id.tv1) as TextView).text = key1
            (linearLayout.findViewById<TextView>(R.id.tv2) as TextView).text = value1
            val temp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Weight 1 on every row makes them split the container's space evenly along its
            // orientation.
            temp.weight = 1f
            content.addView(linearLayout, temp)
        }
    }

    /**
     * Wraps the normal card and inflates its stub in init; a ViewStub can be inflated only once,
     * so construct this at most once per stub.
     */
    class NormalLayout internal constructor(viewStub: ViewStub) {

        private val inflatedView: View

        init {
            inflatedView = viewStub.inflate()
        }

        fun bind(picShareBean: PicShareBean, setBg: (Drawable) -> Unit
                 , setAvatar: (ImageView) -> Unit
                 , setDetailData: (LinearLayout) -> Unit) {

            // The top image is a square 77.3% of screen width, e.g. 834 px on a 1080 px screen,
            // with 6 dp rounded corners.
            val size = (ScreenUtil.getScreenWidth() * 0.773).toInt()
            GlideRequestManagers.withView(inflatedView)
                    .load(picShareBean.topUrl)
                    .override(size, size)
                    .apply(RequestOptions.bitmapTransform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(DensityUtil.dp2px(6f))))
                    .addListener(NormalBgListener(setBg))
                    .into(inflatedView.findViewById<ImageView>(R.id.punchCompleteNormalImg))

            val ivAvatar = inflatedView.findViewById<ImageView>(R.id.punchCompleteNormalAvatar)
            setAvatar(ivAvatar)

            val tvName = inflatedView.findViewById<TextView>(R.id.punchCompleteNormalName)
            tvName.text = UserPreferences.getNickName()

            // Content is split on newlines; the first line fills sentence 1, the second fills
            // sentence 2, and any further lines are dropped.
            if (picShareBean.content != null && picShareBean.content.isNotEmpty()) {
                val quotes = picShareBean.content.split("\n")
                inflatedView.findViewById<TextView>(R.id.punchCompleteNormalSentence1).text = quotes[0]
                if (quotes.size > 1) {
                    inflatedView.findViewById<TextView>(R.id.punchCompleteNormalSentence2).text = quotes[1]
                }
            }

            val ll = inflatedView.findViewById<LinearLayout>(R.id.punchCompleteNormalDataContainer)
            setDetailData(ll)



        }

        /**
         * Forwards a successfully loaded drawable to setBg. Returning false in both callbacks lets
         * Glide go on to set the image or handle the failure itself.
         */
        class NormalBgListener(private val setBg: (Drawable) -> Unit) : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?
                           , dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (resource != null) {
                    setBg.invoke(resource)
                }

                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                return false
            }

        }
    }

    /**
     * Wraps the mnemonic card with the same single-inflation rule as NormalLayout.
     */
    class MneLayout internal constructor(viewStub: ViewStub) {

        private val inflatedView: View

        init {
            inflatedView = viewStub.inflate()
        }

        fun bind(picShareBean: PicShareBean, setBg: (Drawable) -> Unit
                 , setAvatar: (ImageView) -> Unit
                 , setDetailData: (LinearLayout) -> Unit) {
            // Width is 69.3% of screen width and height keeps a 260:155 ratio; on a 1080 px screen
            // that gives 748 by 446 px.
            val width = ScreenUtil.getScreenWidth() * 0.693
            val height = (155 * width / 260).toInt()
            GlideRequestManagers.withView(inflatedView)
                    .load(picShareBean.topUrl)
                    .override(width.toInt(), height)
                    .addListener(MneBgListener(setBg))
                    .into(inflatedView.findViewById<ImageView>(R.id.punchCompleteMneImg))

            // The bottom image is loaded with no size override and no background listener.
            GlideRequestManagers.withView(inflatedView)
                    .load(picShareBean.bottomUrl)
                    .into(inflatedView.findViewById<ImageView>(R.id.punchCompleteMneBottomImg))

            val ivAvatar = inflatedView.findViewById<ImageView>(R.id.punchCompleteMneAvatar)
            setAvatar(ivAvatar)
            inflatedView.findViewById<TextView>(R.id.punchCompleteMneName).text = UserPreferences.getNickName()
            inflatedView.findViewById<TextView>(R.id.punchCompleteMneStudentId).text = "学号: 11" + UserPreferences.getUserId()

            // Unlike the normal layout, content is not null-checked here. The second line is
            // rendered through HighlightUtil with a 15f size argument.
            if (picShareBean.content.isNotEmpty()) {
                val quotes = picShareBean.content.split("\n")
                inflatedView.findViewById<TextView>(R.id.punchCompleteMneTv1).text = quotes[0]
                if (quotes.size > 1) {
                    HighlightUtil.setHighlightText(quotes[1]
                            , inflatedView.findViewById<TextView>(R.id.punchCompleteMneTv2)
                            , 15.0f)
                }
            }

            val ll = inflatedView.findViewById<LinearLayout>(R.id.punchCompleteMneDataContainer)
            setDetailData(ll)
        }

        /**
         * Uses the same contract as NormalBgListener: it forwards a non-null drawable to setBg and
         * returns false so Glide still handles the target.
         */
        class MneBgListener(private val setBg: (Drawable) -> Unit) : RequestListener<Drawable> {

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?
                           , dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (resource != null) {
                    setBg.invoke(resource)
                }

                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?
                           , target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                return false
            }


        }
    }

    companion object {

        private val KEY_EARN_ZMD = "key_earn_zmd"

        /**
         * The Disposable argument is unused; the message is shown through the activity and later
         * cleared by hideLoadingView.
         */
        private fun showLoadingDialog(context: PunchOutCompleteActivity, it: Disposable) {
            context.showMessage("加载中...")

        }

        private fun hideLoadingDialog(context: PunchOutCompleteActivity) {
            context.hideLoadingView()
        }

        private fun shareBitmap(context: PunchOutCompleteActivity, shareWay: ShareWay, it: View?) {
            // Renders the share view at 375 by 667 dp converted to pixels, regardless of screen
            // size, then passes the bitmap to a new ShareHelper.
            val bm = ImageUtils.viewToBitmap(it, DensityUtil.dp2px(375f), DensityUtil.dp2px(667f))
            ShareHelper().shareImage(context, shareWay, bm)
        }

        private fun showShareError(context: PunchOutCompleteActivity, it: Throwable) {
            it.printStackTrace()
            Logger.logShare("error:" + it.message)
            context.showToast("分享失败")
        }

        /**
         * Requests a custom text ad on the schedulers from RxUtils.applySchedulers and branches on
         * the returned companyId.
         */
        private fun loadCustomAd(context: PunchOutCompleteActivity, listener: ActionListener) {
            AdManager.requestCustomAd(AdConstants.POSITION_TEXT)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(object : CrashReportingObserver<CustomAd>() {
                        public override fun onResult(customAd: CustomAd) {
                            // -999 falls back to the YouDao native ad, -1000 shows nothing
                            if (customAd.companyId == AdConstants.COMPANY_YOUDAO) {
                                context.loadAd(listener)
                            } else if (customAd.companyId != AdConstants.COMPANY_NONE) {
                                // If pickAdItem finds no item, nothing is shown and the ad view
                                // stays hidden, since the listener is never called.
                                val adItem = AdManager.pickAdItem(customAd, false)
                                if (adItem != null) {
                                    AdManager.showCustomAd(context, adItem, context.findViewById<TextView>(R.id.punchCompleteAd),
                                            listener, AdPositionEnum.PUNCH.position)
                                }
                            }
                        }
                    })
        }
    }

}
