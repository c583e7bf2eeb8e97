/*
 * Sets up the app process: it installs multidex, stores itself in static fields, and then starts
 * the xUtils, image loader, ad, chat and push SDKs once in onCreate. The instance methods only
 * pass calls on to the shared static ChatHelper. That helper holds the contact map, the
 * credentials and the login call, so screens reach chat state through getInstance().
 */
package cn.edu.garmero.wordsnet_d.chat;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.edu.garmero.wordsnet_d.chat.domain.ContactInfo;
import cn.edu.garmero.wordsnet_d.util.push.PushHandler;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.youdao.sdk.common.YouDaoAd;

import java.util.Map;

import org.xutils.x;

public class ZMApplication extends Application {
    /**
     * Both statics are assigned only in onCreate, so they stay null until the application object
     * has been created.
     */
    public static Context appContext;
    private static ZMApplication instance;

    public static String currentUsername = "";
    public final String usernameKey = "username";
    /**
     * Created when the class loads, before onCreate runs; chatHelper.init must still run in
     * onCreate before its other methods are used.
     */
    public static ChatHelper chatHelper = new ChatHelper();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so that classes in secondary dex files can be loaded by the SDK
        // setup that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        instance = this;

        // 初始化xutils,使用和内置的inject功能
        x.Ext.init(this);

        // 初始化图片异步加载工具
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // 关闭有道广的跳转到系统浏览器的功能
        YouDaoAd.getYouDaoOptions().setSdkBrowserOpenLandpageEnabled(false);

        // 初始化环信sdk
        chatHelper.init(appContext);
        // 关闭调试
        EMChat.getInstance().setDebugMode(false);
        // 设置通知栏点击处理
        setupPushNotifications();
    }

    /**
     * 设置推送消息点击方式
     */
    private void setupPushNotifications() {
        // Only custom-action notification clicks are overridden; they are handed to PushHandler
        // with the tapping context and the message.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                PushHandler.handleCustomAction(context, msg);
            }
        };
        PushAgent.getInstance(this).setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static ZMApplication getInstance() {
        return instance;
    }

    /**
     * 获取内存中好友user list
     */
    public Map<String, ContactInfo> getContacts() {
        return chatHelper.getContactList();
    }

    /**
     * 设置好友user list到内存中
     */
    public void setContacts(Map<String, ContactInfo> contactList) {
        chatHelper.setContactList(contactList);
    }

    public String getUsername() {
        return chatHelper.getUsername();
    }

    public String getPassword() {
        return chatHelper.getPassword();
    }

    public void setUsername(String username) {
        chatHelper.setUsername(username);
    }

    public void setPassword(String pwd) {
        chatHelper.setPassword(pwd);
    }

    public void login(EMCallBack emCallBack) {
        chatHelper.login(emCallBack);
    }


}
