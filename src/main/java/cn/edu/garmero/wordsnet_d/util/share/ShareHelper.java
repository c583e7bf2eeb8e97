/*
 * Sends shares to WeChat chats, WeChat Timeline, QQ, QZone and Weibo, and also opens the system
 * share chooser. Page shares fetch a ShareBean from the server in fetchAndShare and pass it to
 * dispatchShare. There, RxJava transformers fill template tokens with the user's study stats, fill
 * in a missing logo, and load or render images off the main thread. The matching share method then
 * runs on the main thread. Bitmap shares compress the image to a file first and go through
 * shareImage(ShareBean). Every instance entry point sets the context field before any share method
 * reads it.
 */
package cn.edu.garmero.wordsnet_d.util.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.bean.enums.Enums;
import cn.edu.garmero.wordsnet_d.bean.json.ShareBean;
import cn.edu.garmero.wordsnet_d.config.glide.GlideApp;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import cn.edu.garmero.wordsnet_d.ui.view.share.Weibo.WeiboShareLayout;
import cn.edu.garmero.wordsnet_d.util.AvatarLoader;
import cn.edu.garmero.wordsnet_d.util.ContextUtils;
import cn.edu.garmero.wordsnet_d.util.ImageUtils;
import cn.edu.garmero.wordsnet_d.util.LevelManager;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.StringUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.WeChatFileHelper;
import cn.edu.garmero.wordsnet_d.util.share.weibo.WBShareActivity;
import cn.edu.garmero.wordsnet_d.wxapi.WXEntryActivity;

import com.google.gson.JsonIOException;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.umcrash.UMCrash;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import org.json.JSONObject;

import cn.edu.garmero.wordsnet_d.listener.ShareResultListener;

import me.shouheng.compress.Compress;
import me.shouheng.compress.strategy.Strategies;
import me.shouheng.compress.strategy.compress.Compressor;

public class ShareHelper {

    /**
     * Set by shareTextByWay, shareFromPageAt and shareBitmap, and read later by the share methods
     * for toasts and for starting the QQ and Weibo activities. One instance used for overlapping
     * shares sends each of them through the most recently set context.
     */
    private Context context;

    /** Hears the result of the current share, as the target app reports it. */
    public static ShareResultListener shareListener;

    /** Image of the current Weibo share, read and recycled by ShareWeiboCallbackActivity. */
    public static Bitmap shareBitmap;

    /**
     * Passed both to WXAPIFactory.createWXAPI and to registerApp before every WeChat send.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    // 分享内容替换参数
    private static final String PLACEHOLDER_PUNCH_DAYS = "@_@A";
    private static final String PLACEHOLDER_LEVEL_PERCENT = "@_@B";
    private static final String PLACEHOLDER_USER_CODE = "@_@C";
    private static final String PLACEHOLDER_LIKE_COUNT = "@_@D";
    private static final String PLACEHOLDER_LIKE_WORD_COUNT = "@_@E";
    private static final String PLACEHOLDER_LEARN_WORD_COUNT = "@_@F";
    private static final String PLACEHOLDER_BEATEN_COUNT = "@_@G";
    private static final String PLACEHOLDER_NEW_WORD_COUNT = "@_@H";
    private static final String PLACEHOLDER_FAMILIAR_COUNT = "@_@I";
    private static final String PLACEHOLDER_DAY_PROGRESS = "@_@J";
    private static final String PLACEHOLDER_SCHOOL_NAME = "@_@K";
    /**
     * Filled from the level argument of prepareShareBean, or with 0 by fillShareTemplate, not from
     * any stored ranking.
     */
    private static final String PLACEHOLDER_RANK_OF_SCHOOL = "@_@L";
    /**
     * Filled with the student code from UserPreferences prefixed with "11", so a stored code 3057
     * is written as 113057.
     */
    private static final String PLACEHOLDER_CONTEXT_CODE = "@_@M";



    /**
     * 分享错误统计
     */
    Consumer<? super Throwable> errorHandler = e -> {
        // Error sink for every dispatchShare pipeline and for the Weibo branch of shareTextByWay.
        // It prints the stack trace, records a custom UMCrash log under the "DEFAULT" tag, and
        // posts the failure toast through the main-thread scheduler, because the error can arrive
        // on a worker thread.
        e.printStackTrace();
        UMCrash.generateCustomLog(e, "DEFAULT");
        AndroidSchedulers.mainThread().scheduleDirect(() -> ToastUtils.showToastAsync("分享失败，请稍后再试～"));
    };


    /**
     * 替换分享内容中参数的Transformer
     */
    private ObservableTransformer<ShareBean, ShareBean> applyShareStats(int type) {
        // Runs prepareShareBean on whichever thread the pipeline is on, so its WordDao and
        // UserPreferences reads happen there; for QQ and QZone that is the main thread.
        return upstream -> upstream.map(shareBean -> prepareShareBean(type, shareBean));
    }

    /**
     * logo为空时使用头像地址的Transformer
     */
    private ObservableTransformer<ShareBean, ShareBean> applyDefaultLogo() {
        return upstream -> upstream.map(shareBean -> {
            // A logo URL that is empty or is the literal text "null", as a JSON null turned into a
            // string would be, is replaced by the user's avatar URL.
            if (TextUtils.isEmpty(shareBean.getLogoUrl()) || shareBean.getLogoUrl().equals("null")) {
                shareBean.setLogoUrl(AvatarLoader.getAvatarUrl());
            }
            return shareBean;
        });
    }

    private ObservableTransformer<ShareBean, ShareBean> loadLogoBitmap(Context context) {
        return (upstream) -> upstream.map(shareBean -> {
            Bitmap logo;
            try {
                 // submit().get() blocks until Glide finishes, so this transformer must run off
                 // the main thread; dispatchShare puts it on Schedulers.newThread(). Skipping the
                 // memory cache while keeping DATA in the disk cache avoids repeat downloads
                 // without holding the bitmap in memory.
                 logo = GlideApp.with(context).asBitmap()
                        .load(shareBean.getLogoUrl()).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.DATA).submit().get();
            } catch (Exception e) {
                e.printStackTrace();
                logo = null;
            }
            // Any load failure, whether an exception or a null result, falls back to the bundled
            // share_logo drawable, so the WeChat methods normally receive a bitmap.
            if (logo == null) {
                logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo);
            }

            shareBean.setImgBt(logo);
            return shareBean;
        });
    }

    private byte[] toPngBytes(Bitmap bitmap, boolean isRecycle) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Android ignores the quality value for PNG, which is lossless, so the byte count depends
        // only on the pixels. The bitmap is recycled only after compress has read it.
        bitmap.compress(Bitmap.CompressFormat.PNG,100,stream);
        if (isRecycle) {
            bitmap.recycle();
        }
        byte[] bitmapByte = stream.toByteArray();
        try {
            stream.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapByte;
    }

    /**
     * Builds a new bitmap scaled independently on each axis with filtering. For example, a 200×100
     * bitmap with w=100 and h=50 gets scale factors 0.5 and 0.5. The source bitmap is left as it
     * is.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, double w,double h) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ( (float) w) / width;
        float scaleHeight = ( (float) h) / height;
        matrix.postScale(scaleWidth,scaleHeight);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap,0,0,(int)width,(int)height,matrix,true);
        return newBitmap;
    }

    /**
     * The starting size is measured as a quality-100 JPEG in KB, and each later size as PNG. When
     * the first measurement is already at or under maxSize, the source bitmap itself is returned,
     * so a caller that recycles the result also recycles its input.
     */
    private Bitmap compressToLimit(Bitmap sourceBitmap, double maxSize) {
        int kb = 1024;
        Bitmap targetBitmap = sourceBitmap;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        sourceBitmap.compress(Bitmap.CompressFormat.JPEG,100,stream);
        // 初始大小
        int initSize = stream.toByteArray().length / kb;
        while (initSize > maxSize) {
            // Dividing each side by √scale divides the area by scale. For example, 120 KB against
            // a 30 KB limit gives scale 4, so a 400×400 bitmap becomes 200×200. The loop repeats
            // while the PNG size still exceeds the limit.
            double scale = initSize / maxSize;
            // 根据系数压缩图片大小
            targetBitmap = scaleBitmap(targetBitmap,targetBitmap.getWidth() / Math.sqrt(scale),targetBitmap.getHeight() / Math.sqrt(scale));
            byte[] bt = toPngBytes(targetBitmap, false);
            initSize = bt.length / kb;
        }
        return targetBitmap;
    }

    private void shareQQWebpage(String logoUrl, String title, String content, String url) {
        // The Bundle keys are passed unchanged to QQShareActivity. The false flag targets QQ,
        // while the QZone methods pass true.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);// 标题
        bundle.putString("targetUrl", url); // 内容地址
        bundle.putString("imageUrl", logoUrl);// 网络图片地址
        bundle.putString("summary", content);// 摘要
        bundle.putString("appName", "示例应用");// 应用名称
        bundle.putInt("req_type", 1);
        QQShareActivity.startShare(context, bundle, false);
    }

    private void shareQQImage(String localUrl) {
        final Bundle params = new Bundle();
        // Shares a single local image file by path. The bitmap is not used, so shareImage may
        // recycle it afterwards.
        params.putString("imageLocalUrl", localUrl);
        params.putString("appName", "示例应用");
        params.putInt("req_type", 5);
        params.putInt("cflag", 2);
        QQShareActivity.startShare(context, params, false);
    }

    private void shareQZoneWebpage(String logoUrl, String title, String content, String url) {
        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", url);
        params.putString("summary", content);
        params.putString("imageUrl", logoUrl);
        params.putInt("req_type", 1);
        params.putString("appName", "示例应用");
        params.putInt("cflag", 1);

        QQShareActivity.startShare(context, params, true);
    }

    private void shareQZoneImage(String localUrl) {
        // QZone image shares take a list of paths, so the single local file is wrapped in a
        // one-element list and the summary is left empty.
        final ArrayList<String> imagesURL = new ArrayList<String>();
        imagesURL.add(localUrl);

        final Bundle params = new Bundle();
        params.putInt("req_type", 3);
        params.putString("summary", "");
        params.putStringArrayList("imageUrl", imagesURL);
        QQShareActivity.startShare(context, params, true);
    }

    private void shareWeChatWebpage(Bitmap bitmap, String title, String description, String url) {
        // Webpage shares to a WeChat chat set this flag to false. Timeline webpage shares set it
        // to true, and image shares set it from their way argument, so each send leaves the flag
        // matching its own target.
        WXEntryActivity.useDefaultShare = false;

        IWXAPI wxApi = WXAPIFactory.createWXAPI(ZMApplication.instance, WX_APP_ID);
        wxApi.registerApp(WX_APP_ID);
        boolean isInstallWX = wxApi.isWXAppInstalled();
        if (isInstallWX) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            // The thumbnail is shrunk to roughly 30 KB, turned into PNG bytes, and the result is
            // recycled. When no shrinking was needed, the caller's bitmap is the one recycled,
            // which is why shareTextByWay passes a freshly decoded icon.
            Bitmap bt = compressToLimit(bitmap, 30);
            byte[] bb = toPngBytes(bt, true);

            msg.thumbData = bb;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as a string, serves as the transaction id of the
            // request.
            req.transaction = System.currentTimeMillis()+"";
            req.message = msg;

            wxApi.sendReq(req);

            String text = description + "," + url;
        } else {
            // Toast.makeText needs a Looper thread. dispatchShare observes on the main thread
            // before calling here, while shareTextByWay calls from its caller's thread.
            Toast.makeText(context, "安装微信客户端后才能分享哦", Toast.LENGTH_SHORT).show();
        }
    }

    // 第三个参数区分它是分享到微信还是微信朋友圈
    private void shareWeChatImage(Bitmap logo, String localUrl, boolean way) {
        // way=true means WeChat Timeline and also sets useDefaultShare to true; way=false sends to
        // a chat.
        WXEntryActivity.useDefaultShare = way;
        IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(ZMApplication.instance, WX_APP_ID);
        mWeixinAPI.registerApp(WX_APP_ID);
        boolean isInstallWX = mWeixinAPI.isWXAppInstalled();
        if (isInstallWX) {
            WXImageObject imgObj = new WXImageObject();
            //设置图片路径
            if (WeChatFileHelper.INSTANCE.supportsFileProvider(mWeixinAPI) && WeChatFileHelper.INSTANCE.isAndroidNOrAbove()) {
                imgObj.imagePath = WeChatFileHelper.INSTANCE.getFileUri(context, new File(localUrl));
            } else {
                imgObj.imagePath = localUrl;
            }
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            Bitmap bt = compressToLimit(logo, 30);

            byte[] bb = toPngBytes(bt, true);
            // The thumbnail source bitmap is recycled here, so shareImage leaves WeChat bitmaps
            // alone and the caller must not reuse the bitmap afterwards.
            logo.recycle();

            msg.thumbData = bb;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = System.currentTimeMillis()+"";
            req.message = msg;
            req.scene =  way ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            //调用api接口，发送数据到微信
            mWeixinAPI.sendReq(req);
        } else {
            Toast.makeText(context, "安装微信客户端后才能分享哦", Toast.LENGTH_SHORT).show();
        }
    }

    // 朋友圈只显示标题，所以这里用内容作为标题
    private void shareWeChatTimeline(Bitmap bitmap, String title, String content, String url) {
        // Unlike shareWeChatWebpage, this checks that WeChat is installed before calling
        // registerApp, and it sends no description; the content string becomes the title.
        WXEntryActivity.useDefaultShare = true;
        IWXAPI wxApi = WXAPIFactory.createWXAPI(ZMApplication.instance, WX_APP_ID);
        boolean isInstallWX = wxApi.isWXAppInstalled();
        if (isInstallWX) {
            wxApi.registerApp(WX_APP_ID);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = content;

            Bitmap bt = compressToLimit(bitmap, 30);

            byte[] bb = toPngBytes(bt, true);

            msg.thumbData = bb;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = System.currentTimeMillis()+"";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);

            String text = content + "," + url;
        } else {
            Toast.makeText(context, "安装微信客户端后才能分享哦", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareWeibo(String localWbPath, String users, String content, String url) {
        if (url == null || "null".equals(url)) url = "";
        else url = " " + url;
        WBShareActivity.startShare(context, content + url, localWbPath);
    }

    private ObservableTransformer<ShareBean, ShareBean> buildWeiboImage(Context context) {
        return upstream -> upstream.map(shareBean -> {
            Bitmap wordbank = null, avatar = null;
            try {
                // Both loads block inside one try block. If the Weibo picture load throws, the
                // avatar load is skipped and wordbank stays null when it reaches setData. Must run
                // on a worker thread.
                wordbank = GlideApp.with(context).asBitmap().load(shareBean.getWeiboPicUrl())
                        .dontAnimate().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .submit()
                        .get();

                // The avatar version from UserPreferences is the Glide signature, so the cached
                // data is used again only until the version changes. Glide's error and placeholder
                // drawables cover failed loads.
                avatar = GlideApp.with(context).asBitmap()
                        .load(AvatarLoader.getAvatarUrl()).dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .error(R.drawable.avatar).placeholder(R.drawable.avatar)
                        .signature(new ObjectKey(UserPreferences.getAvatarVersion() + ""))
                        .submit()
                        .get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The avatar may still be null when the first load threw before the avatar load
            // started, so the drawable is decoded here as well.
            if (avatar == null)
                avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar);

            // The layout is never attached to a window; captureViewToScreen renders it to a
            // bitmap. The bitmap is saved under the fixed name share_weibo.jpg, so each Weibo
            // share overwrites the previous file.
            WeiboShareLayout view = new WeiboShareLayout(context);
            view.setData(shareBean.getWeiboContentA(), shareBean.getWeiboContentB(),
                    shareBean.getWeiboContentC(), wordbank, avatar);

            Bitmap bt = ImageUtils.captureViewToScreen(view);

            // 保存到本地
            String path = ImageUtils.saveBitmapToDir(bt, "share_weibo.jpg");
            shareBean.setLocalBtPath(path);

            return shareBean;
        });
    }

    // 请求后台接口，封装分享数据
    private void fetchAndShare(Context context, Enums.ShareWay shareWay,
                               Enums.ShareFrom shareFrom, int punchedDay) {
        // The token, source page and target way go to getShareInfo on a new thread, and the
        // callbacks below run on that thread. punchedDay carries the level argument from
        // shareFromPageAt: it becomes dispatchShare's type and then prepareShareBean's level.
        AppContainer.getInstance().api.getShareInfo(UserPreferences.getToken(), shareFrom.getValue(),
                shareWay.getValue()).subscribeOn(Schedulers.newThread())
                .map(s -> {
                    ShareBean shareBean = null;
                    try {
                        // The response is a JSON object whose "message" field holds the ShareBean
                        // as a JSON string, which Gson decodes. Only JsonIOException is caught
                        // here; a JSONException from getString goes to the error consumer below.
                        JSONObject jsonObject = new JSONObject(s);
                        String message = jsonObject.getString("message");
                        shareBean = AppContainer.getInstance().gson.fromJson(message,
                                ShareBean.class);
                    } catch (JsonIOException e) {
                        e.printStackTrace();
                    }
                    return shareBean;
                })
                .map(shareBean -> {
                    // A null ShareBean makes this call throw, which also ends in the network-error
                    // toast.
                    shareBean.setShareWay(shareWay);
                    return shareBean;
                })
                .subscribe(shareBean -> dispatchShare(context, shareBean,
                        punchedDay), e -> {
                    e.printStackTrace();
                    UMCrash.generateCustomLog(e, "DEFAULT");
                    AndroidSchedulers.mainThread().scheduleDirect(() -> ToastUtils.showToastAsync("网络连接异常，请稍后再试～"));
                });
    }

    private void dispatchShare(Context context, ShareBean shareBean, int type) {
        // Share ways not listed here do nothing. Each branch applies stats first and the default
        // logo second, because the later steps read the filled logo URL and content.
        switch (shareBean.getShareWay()) {
            case QZone:
            case QQ:
                // QQ and QZone take the logo as a URL and need no bitmap, so the whole chain,
                // including prepareShareBean's database reads, runs on the main thread.
                Observable.just(shareBean)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .compose(applyShareStats(type))
                        .compose(applyDefaultLogo())
                        .subscribe(bean -> {
                            if (bean.getShareWay() == Enums.ShareWay.QQ) {
                                shareQQWebpage(bean.getLogoUrl(), bean.getTitle(), bean.getContent(),
                                        bean.getUrl());
                            } else {
                                shareQZoneWebpage(bean.getLogoUrl(), bean.getTitle(), bean.getContent(),
                                        bean.getUrl());
                            }
                        }, errorHandler);
                break;
            case wechat:
            case wechatTimeline:
                // The blocking logo load runs on a new thread, and observeOn hands the finished
                // bean to the main thread for the WeChat SDK call and any toast.
                Observable.just(shareBean)
                        .subscribeOn(Schedulers.newThread())
                        .compose(applyShareStats(type))
                        .compose(applyDefaultLogo())
                        .compose(loadLogoBitmap(context))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(bean -> {
                            if (bean.getShareWay() == Enums.ShareWay.wechat) {
                                shareWeChatWebpage(bean.getImgBt(), bean.getTitle(), bean.getContent(),
                                        bean.getUrl());
                            } else {
                                shareWeChatTimeline(bean.getImgBt(), bean.getTitle(),
                                        bean.getContent(), bean.getUrl());
                            }
                        }, errorHandler);
                break;
            case weibo:
                // The Weibo image is rendered and saved on a new thread. shareWeibo then starts
                // WBShareActivity from the main thread, and the title goes into its unused users
                // slot.
                Observable.just(shareBean)
                        .subscribeOn(Schedulers.newThread())
                        .compose(applyShareStats(type))
                        .compose(applyDefaultLogo())
                        .compose(buildWeiboImage(context))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(bean -> shareWeibo(bean.getLocalBtPath(), bean.getTitle(), bean.getContent(),
                                bean.getUrl()), errorHandler);

                break;
        }
    }

    private static int calcLevelPercent(int days) {
        // Percent grows with the square root of the years punched. For example, 91 days gives
        // √(91/365)·100 ≈ 49.9, floored to 49; 0 days gives 0. From 365 days on the value would
        // reach 100, so it is capped at 99.
        int level = (int) Math.floor(Math.sqrt((float) days / 365) * 100);
        return level >= 100 ? 99 : level;
    }

    private static int getPunchDays() {
        return WordDao.getInstance().getPunchDays();
    }

    private static int getNewWordCount() {
        return WordDao.getInstance().getNewWordCount();
    }

    private static int getFamiliarCount() {
        return WordDao.getInstance().getFamiliarCount();
    }

    private static int getDayProgress() {
        // Milliseconds in one day, 86,400,000.
        final int dayMillis = 3600 * 24 * 1000;
        long currentTime = System.currentTimeMillis();
        // The elapsed part of today scaled to 0–99,999. At noon, 43,200,000·100000/86,400,000
        // gives 50000.
        float res = (float) (currentTime - getTodayStartMillis()) * 100000 / dayMillis;
        return (int) res;
    }

    private static long getTodayStartMillis() {
        Date d = new Date();
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(d);
        int hour = gc.get(Calendar.HOUR_OF_DAY);
        int minute = gc.get(Calendar.MINUTE);
        int second = gc.get(Calendar.SECOND);
        // Only hours, minutes and seconds are subtracted, so the result keeps the current
        // millisecond remainder and lies within a second after local midnight in the default time
        // zone.
        long l = 1000 * (second) + 60 * 1000 * (minute) + 60 * 60 * 1000 * (hour);
        long res = new Date(d.getTime() - l).getTime();
        return res;
    }

    private static int getBeatenCount() {
        return WordDao.getInstance().getBeatenCount();
    }

    private static String getUserCode() {
        // Falls back to the locally stored uid when no server uid is stored.
        String uid = UserPreferences.getUid();
        if (uid == null) uid = UserPreferences.getLocalUid();
        return uid;
    }

    private String appendUserInfo(String str, String curName, int punchDay, int newNum, int familiarNum,
                                  int easyNum, int beatedNum, String context_code, String context_school, int context_level) {
        // Only the literal marker "?userinfos" is expanded; other URLs pass through unchanged
        // apart from the UTF-8 step. The name and school are URL-encoded, but the avatar URL is
        // inserted as is. From prepareShareBean's call, name receives userCode, easy receives
        // beatenCount, beated receives levelPercent, code receives the "11"-prefixed student code
        // and rank receives level.
        if (str != null && str.contains("?userinfos")) {
            String imgUrl = AvatarLoader.getAvatarUrl();
            str = str.replace("?userinfos", "?head=" + imgUrl + "&imgUrl=" + imgUrl + "&name=" + StringUtils.urlEncode(curName) +
                    "&punch=" + punchDay + "&new=" + newNum + "&familiar=" + familiarNum + "&easy=" + easyNum +
                    "&beated=" + beatedNum + "&code=" + context_code + "&school=" + StringUtils.urlEncode(context_school) +
                    "&rank=" + context_level);
        }
        str = StringUtils.toUtf8(str);
        return str;
    }

    public ShareBean prepareShareBean(int level, ShareBean shareBean) throws Exception {

        // Each statistic is read once, and the same values fill the content, the three Weibo texts
        // and the URL, so all parts of one share agree.
        int punchDays = getPunchDays();
        int levelPercent = calcLevelPercent(punchDays);
        int dayProgress = getDayProgress();
        int beatenCount = getBeatenCount();
        int newWordCount = getNewWordCount();
        int familiarCount = getFamiliarCount();
        String userCode = getUserCode();
        int likeCount = UserPreferences.getLikeCount();
        int likeWordCount = WordDao.getInstance().getLikeWordCount();
        // Learned words are the sum of the three WordDao counts, for example 10 beaten + 5 new + 3
        // familiar = 18.
        int learnWordCount = beatenCount + newWordCount + familiarCount;
        String schoolName =  UserPreferences.getSchoolName();
        // String concatenation turns a null stored code into the text "11null".
        String studentCode = "11" + UserPreferences.getStudentCode();

        String content = replacePlaceholders(shareBean.getContent(), punchDays, levelPercent, dayProgress, beatenCount,
                newWordCount, familiarCount, userCode, likeCount, likeWordCount, learnWordCount,
                schoolName, level, studentCode);
        shareBean.setContent(content);
        String contentA = replacePlaceholders(shareBean.getWeiboContentA(), punchDays, levelPercent, dayProgress, beatenCount,
                newWordCount, familiarCount, userCode, likeCount, likeWordCount, learnWordCount,
                schoolName, level, studentCode);
        shareBean.setWeiboContentA(contentA);
        String contentB = replacePlaceholders(shareBean.getWeiboContentB(), punchDays, levelPercent, dayProgress, beatenCount,
                newWordCount, familiarCount, userCode, likeCount, likeWordCount, learnWordCount,
                schoolName, level, studentCode);
        shareBean.setWeiboContentB(contentB);
        String contentC = replacePlaceholders(shareBean.getWeiboContentC(), punchDays, levelPercent, dayProgress, beatenCount,
                newWordCount, familiarCount, userCode, likeCount, likeWordCount, learnWordCount,
                schoolName, level, studentCode);
        shareBean.setWeiboContentC(contentC);

        String url  = appendUserInfo(shareBean.getUrl(), userCode, punchDays, newWordCount, familiarCount,
                beatenCount, levelPercent, studentCode, schoolName, level);
        shareBean.setUrl(url);
        return shareBean;
    }

    public static String fillShareTemplate(String str) {
        // Computes the same statistics as prepareShareBean for a single template outside the
        // ShareBean flow, with the school rank fixed at 0 and no URL handling.
        int punchDays = getPunchDays();
        int levelPercent = calcLevelPercent(punchDays);
        int dayProgress = getDayProgress();
        int beatenCount = getBeatenCount();
        int newWordCount = getNewWordCount();
        int familiarCount = getFamiliarCount();
        String userCode = getUserCode();
        int likeCount = UserPreferences.getLikeCount();
        int likeWordCount = WordDao.getInstance().getLikeWordCount();
        int learnWordCount = beatenCount + newWordCount + familiarCount;
        String schoolName =  UserPreferences.getSchoolName();
        String studentCode = "11" + UserPreferences.getStudentCode();
        str = replacePlaceholders(str, punchDays, levelPercent, dayProgress, beatenCount, newWordCount, familiarCount,
                userCode, likeCount, likeWordCount, learnWordCount, schoolName, 0, studentCode);
        return str;
    }

    private static String replacePlaceholders(String str,
                                 int punchDays,
                                 int levelPercent,
                                 int dayProgress,
                                 int beatenCount,
                                 int newWordCount,
                                 int familiarCount,
                                 String userCode,
                                 int likeCount,
                                 int likeWordCount,
                                 int learnWordCount,
                                 String schoolName,
                                 int rankOfSchool,
                                 String context_code
    ) {
        // A null template is returned as null. String.valueOf on a null String argument yields the
        // text "null", so a missing uid or school name shows up as "null" rather than empty.
        if (str == null) return str;

        // The tokens are replaced in this order over the changing string, so text inserted by an
        // earlier step is scanned by the later ones.
        str = replaceIfPresent(str, PLACEHOLDER_PUNCH_DAYS, String.valueOf(punchDays));
        str = replaceIfPresent(str, PLACEHOLDER_LEVEL_PERCENT, String.valueOf(levelPercent));
        str = replaceIfPresent(str, PLACEHOLDER_USER_CODE, String.valueOf(userCode));
        str = replaceIfPresent(str, PLACEHOLDER_LIKE_COUNT, String.valueOf(likeCount));
        str = replaceIfPresent(str, PLACEHOLDER_LIKE_WORD_COUNT, String.valueOf(likeWordCount));
        str = replaceIfPresent(str, PLACEHOLDER_LEARN_WORD_COUNT, String.valueOf(learnWordCount));
        str = replaceIfPresent(str, PLACEHOLDER_BEATEN_COUNT, String.valueOf(beatenCount));
        str = replaceIfPresent(str, PLACEHOLDER_NEW_WORD_COUNT, String.valueOf(newWordCount));
        str = replaceIfPresent(str, PLACEHOLDER_FAMILIAR_COUNT, String.valueOf(familiarCount));
        str = replaceIfPresent(str, PLACEHOLDER_DAY_PROGRESS, String.valueOf(dayProgress));
        str = replaceIfPresent(str, PLACEHOLDER_SCHOOL_NAME, String.valueOf(schoolName));
        str = replaceIfPresent(str, PLACEHOLDER_RANK_OF_SCHOOL, String.valueOf(rankOfSchool));
        str = replaceIfPresent(str, PLACEHOLDER_CONTEXT_CODE, String.valueOf(context_code));
        return str;
    }

    private static String replaceIfPresent(String str, String placeholder, String replacement) {
        if (replacement == null) {
            replacement = "";
        }
        // replaceAll treats the token as a regular expression; the tokens here are plain
        // characters, so they match literally and every occurrence is replaced.
        if (str != null && placeholder != null && str.contains(placeholder)) {
            str = str.replaceAll(placeholder, replacement);
        }
        return str;
    }

    public void shareFromPage(AdBannerListener context, Enums.ShareWay shareWay, Enums.ShareFrom shareFrom) {
        // Page shares without a level use 0, which later fills the rank token and the rank URL
        // parameter.
        shareFromPageAt(context, shareWay, shareFrom, 0);
    }

    /**
     * 按分享方式分享本地图片
     */
    private void shareImage(ShareBean shareBean) {
        // Expects a bean whose local path points to an already written image file. The WeChat ways
        // also need imgBt for the thumbnail.
        Logger.logShare("doShareImage,way:" + shareBean.getShareWay().name());
        // 使用不同的分享方法
        switch (shareBean.getShareWay()) {
            case wechat:
                // The third argument evaluates to false in this case and to true in the
                // wechatTimeline case, so the same call selects chat or Timeline.
                shareWeChatImage(shareBean.getImgBt(),
                        shareBean.getLocalBtPath(),
                        shareBean.getShareWay() == Enums.ShareWay.wechatTimeline);
                break;
            case wechatTimeline:
                shareWeChatImage(shareBean.getImgBt(),
                        shareBean.getLocalBtPath(),
                        shareBean.getShareWay() == Enums.ShareWay.wechatTimeline);
                break;
            case QQ:
                shareQQImage(shareBean.getLocalBtPath());
                break;
            case QZone:
                shareQZoneImage(shareBean.getLocalBtPath());
                break;
            case weibo:
                // Image-only Weibo shares send empty text and an empty URL, which shareWeibo
                // leaves out.
                shareWeibo(shareBean.getLocalBtPath(), "", "", "");
                break;
        }
        // 记得回收bitmap
        if (shareBean.getShareWay() != Enums.ShareWay.wechat
                && shareBean.getShareWay() != Enums.ShareWay.wechatTimeline
                && shareBean.getImgBt() != null && !shareBean.getImgBt().isRecycled())
        {
            // QQ, QZone and Weibo read only the file, so the bitmap can be released at once.
            // WeChat recycles it in shareWeChatImage after making the thumbnail. Either way the
            // caller's bitmap is unusable once the share starts.
            shareBean.getImgBt().recycle();
        }
    }


    /**
     * 根据分享方式和内容，分享到指定类型
     * 不经过服务器
     */
    public void shareTextByWay(Context context, Enums.ShareWay shareWay, String content, String url) {
        // Shares without a server request, using fixed titles and logos. The context must be set
        // first because every share method reads the field.
        this.context = context;
        String logoUrl = "http://cdn.example/mobile/image/share_logo.png";
        String title = "示例应用";
        switch (shareWay) {
            case wechat:
                shareWeChatWebpage(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon), title, content, url);
                break;
            case wechatTimeline:
                shareWeChatTimeline(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon), title, content, url);
                break;
            case QQ:
                shareQQWebpage(logoUrl, title, content, url);
                break;
            case QZone:
                shareQZoneWebpage(logoUrl, title, content, url);
                break;
            case weibo:
                // Decoding and saving the icon run on the io scheduler. No observeOn follows, so
                // shareWeibo also starts WBShareActivity from that io thread.
                Observable.just(R.drawable.icon)
                        .subscribeOn(Schedulers.io())
                        .map(i -> {
                            Bitmap bt  = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
                            String path = ImageUtils.saveBitmapToDir(bt, "share_weibo.jpg");
                            return path;
                        })
                        .subscribe(path ->
                                shareWeibo(path, title, content, url), errorHandler
                        );
                break;

        }
    }


    /**
     * 某一个界面的某一块分享发生的代码
     */
    public void shareFromPageAt(AdBannerListener ctx, Enums.ShareWay shareWay, Enums.ShareFrom shareFrom, int level) {
        // Stored before the asynchronous fetch, so the share methods that run after the response
        // use this page's context.
        context = ContextUtils.toContext(ctx);
        fetchAndShare(context, shareWay, shareFrom, level);
    }

    public void shareImage(Context context, Enums.ShareWay shareWay, Bitmap bitmap) {
        shareBitmap(context, shareWay, bitmap);
    }

    /**
     * 将获取到的bitmap分享出去
     */
    public void shareBitmap(Context context, Enums.ShareWay shareWay, Bitmap bitmap) {
        this.context = context;

        // 在内存中读取
        Compress luban = Compress.with(context, bitmap);
        // Quality 90 JPEG. Auto-recycle is turned off so the source bitmap stays valid for the
        // WeChat thumbnail or for recycling by shareImage.
        luban.setQuality(90);
        luban.setAutoRecycle(false);
        Compressor strategy = Strategies.compressor();
        luban.strategy(strategy);
        // The maximum width and height equal the bitmap's own size, so the compressor reduces
        // bytes without downscaling.
        strategy.setMaxWidth(bitmap.getWidth());
        strategy.setMaxHeight(bitmap.getHeight());
        strategy.setScaleMode(0);
        strategy.asFlowable()
                .subscribeOn(Schedulers.io())
                // The share SDK calls and their toasts need the main thread.
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    // Only the compressed file path, the original bitmap and the way are set;
                    // shareImage reads nothing else.
                    ShareBean shareBean = new ShareBean();
                    shareBean.setImgBt(bitmap);
                    shareBean.setLocalBtPath(file.getPath());
                    shareBean.setShareWay(shareWay);
                    shareImage(shareBean);
                }, e -> {
                    e.printStackTrace();

                    ToastUtils.showToastAsync("分享失败");
                    Logger.logShare("compress error:" + e.getMessage());
                });

    }


    public static void shareFileViaChooser(File file, Context context) {
        // Static, so it does not touch the context field. The compressor's default size limits
        // apply here, unlike in shareBitmap.
        Compress luban = Compress.with(context, file);
        luban.setQuality(90);
        Compressor strategy = Strategies.compressor();
        luban.strategy(strategy);
        strategy.asFlowable()
                .subscribeOn(Schedulers.io())
                .subscribe(compressedFile -> {
                    // The authority must match the FileProvider declared in the app manifest, or
                    // getUriForFile throws and the failure toast is shown. No observeOn precedes
                    // this, so the chooser is started from the io thread.
                    Uri fileProvider = FileProvider.getUriForFile(context,
                            "cn.edu.garmero.wordsnet_d.fileprovider", compressedFile);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileProvider);
                    shareIntent.setType("image/*");
                    context.startActivity(Intent.createChooser(shareIntent, "分享到："));

                }, e -> {
                    e.printStackTrace();
                    ToastUtils.showToastAsync("分享失败");
                });
    }
}
