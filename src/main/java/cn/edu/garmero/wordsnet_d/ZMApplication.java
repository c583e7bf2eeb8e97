/*
 * Sets up process-wide services once when the app process starts, before any activity runs.
 * MultiDex is installed while the base context is attached, then onCreate publishes the
 * application as static references and initializes xUtils, the image loader, the ad options,
 * feedback and push in sequence. Push registration only logs the device token or the failure,
 * while the click handler turns a notification's extras into a web view launch.
 */
package cn.edu.garmero.wordsnet_d;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.edu.garmero.wordsnet_d.ui.activity.WebViewActivity;
import cn.edu.garmero.wordsnet_d.util.StringUtils;
import cn.edu.garmero.wordsnet_d.util.Logger;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.youdao.sdk.common.YouDaoAd;

import java.util.Map;

import org.xutils.x;

public class ZMApplication extends Application {

    private static ZMApplication instance;
    public static Context appContext;

    public static String token = "";
    public final String usernameKey;

    public ZMApplication() {
        usernameKey = "username";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, rather than in onCreate, lets classes in secondary dex files load
        // before onCreate and the SDK setup run.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both static references stay null until onCreate runs, so getInstance and appContext
        // return null if read earlier.
        appContext = this;
        instance = this;
        x.Ext.init(ZMApplication.this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        YouDaoAd.getYouDaoOptions().setSdkBrowserOpenLandpageEnabled(false);
        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY");
        initPush();
    }

    public static ZMApplication getInstance() {
        return instance;
    }

    /**
     * 注册推送服务
     **/
    private void initPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Logger.log("device_token:" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // Failure is only logged and registration is not retried here.
                Logger.log("推送注册失败,s:" + s + ",s1:" + s1);
            }
        });

        //debug模式
        mPushAgent.setDebugMode(false);
        //自定义点击事件
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                // The superclass call runs the default custom-action handling before the url
                // check.
                super.dealWithCustomAction(context, uMessage);
                // open the "url" extra in a web view, titled with the custom content
                Map<String, String> extraMap = uMessage.extra;
                // A message with null or empty extras does nothing beyond the default handling.
                if (extraMap != null && extraMap.size() > 0) {
                    String url = extraMap.get("url");
                    // Only a url that StringUtils accepts opens a page; otherwise the click is
                    // ignored.
                    if (StringUtils.isValidUrl(url)) {
                        WebViewActivity.start(ZMApplication.this, url, uMessage.custom, false);
                    }
                }
            }
        });
    }

}
