/*
 * WebView from the Tencent smtt SDK, wired to a Sonic session for page loading. Every constructor
 * passes its context through createConfigContext. loadSonicSession must be called first; it
 * installs the chrome and web clients, the download listener, the settings and the "sonic"
 * JavaScript bridge. setOnWebLoadListener works only afterwards, because it writes to the chrome
 * client that loadSonicSession creates.
 */
package com.zalrotia.wordsnet_flutter_container.ui.web;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.sonic.sdk.SonicSession;

import app.common.container.web.listener.FileDownloadListener;
import app.common.container.web.listener.WebLoadListener;
import app.common.container.web.sonic.SonicChromeClient;
import app.common.container.web.sonic.SonicClientImpl;
import app.common.container.web.sonic.SonicJsBridge;
import app.common.container.web.sonic.SonicWebViewClient;

import java.util.Map;

import io.reactivex.functions.Consumer;

public class GpWebView extends WebView {

    public GpWebView(Context context) {
        super(createConfigContext(context));
    }

    public GpWebView(Context context, AttributeSet attrs) {
        super(createConfigContext(context), attrs);
    }

    public GpWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(createConfigContext(context), attrs, defStyleAttr);
    }

    public GpWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(createConfigContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    public GpWebView(Context context, AttributeSet attrs, int defStyleAttr, Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
        super(createConfigContext(context), attrs, defStyleAttr, javaScriptInterfaces, privateBrowsing);
    }

    public GpWebView(Context context, boolean privateBrowsing) {
        super(createConfigContext(context), privateBrowsing);
    }

    // Android 5.0 - 5.1 上使用新的 Configuration 创建 Context
    private static Context createConfigContext(Context context) {
        Context result = context;
        int version = Build.VERSION.SDK_INT;
        // Only SDK 21 and 22 get a replacement context, built from an empty Configuration rather
        // than the context's own; every other version returns the context unchanged.
        if (version >= 21 && version < 23) {
            result = context.createConfigurationContext(new Configuration());
        }
        return result;
    }

    /**
     * Null until loadSonicSession runs.
     */
    private SonicChromeClient chromeClient;


    /**
     * Receives the possibly replaced context from loadSonicSession, and reads the package name and
     * cache directory from it.
     */
    private void setUpWebSettings(Context context) {
        WebSettings settings = getSettings();
        // Keeps the existing user agent and adds a dash plus the package name to its end.
        settings.setUserAgentString(settings.getUserAgentString() + "-" + context.getPackageName());
        // 支持缩放
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        // 设置默认编码
        settings.setDefaultTextEncodingName("UTF-8");
        // 自带窄屏幕自适应布局属性
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 使缩放模式自适应屏幕大小
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 保存表单数据
        settings.setSaveFormData(true);
        //让javascript可用
        settings.setJavaScriptEnabled(true);
        //可允许访问文件系统
        settings.setAllowFileAccess(true);
        // 支持插件
        settings.setPluginState(WebSettings.PluginState.ON);
        // 启用 DOM 存储、定位和数据库
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        // 启用应用缓存
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
        // 8 × 1024 × 1024 = 8,388,608 bytes.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);

        settings.setAllowContentAccess(true);
        settings.setSavePassword(false);// 设置是否显示保存密码的提示。
        // 提高渲染优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }


    /**
     * applicationContext goes through the same createConfigContext check as the constructors
     * before it is used for downloads and settings. sonicSession may be null, which is what
     * WebActivity passes when it posts data.
     */
    public void loadSonicSession(Context applicationContext, SonicSession sonicSession, SonicClientImpl sonicSessionClient, Consumer<Uri> fileChooserCallback) {
        Context context = createConfigContext(applicationContext);
        // 设置白色背景
        setBackgroundColor(0xffffffff);
        chromeClient = new SonicChromeClient();
        setWebChromeClient(chromeClient);
        setWebViewClient(new SonicWebViewClient(sonicSession, fileChooserCallback));

        // 下载监听进行下载
        setDownloadListener(new FileDownloadListener(context));

        // webview基础设置
        setUpWebSettings(context);
        // 移除系统默认注入的 JS 接口
        removeJavascriptInterface("searchBoxJavaBridge_");
        // Both extras hold the time at which this method runs.
        Intent intent = new Intent();
        intent.putExtra("loadUrlTime", System.currentTimeMillis());
        intent.putExtra("clickTime", System.currentTimeMillis());
        addJavascriptInterface(new SonicJsBridge(sonicSessionClient, intent), "sonic");
    }

    /**
     * chromeClient is still null before loadSonicSession, so calling this earlier throws
     * NullPointerException.
     */
    public void setOnWebLoadListener(WebLoadListener listener) {
        chromeClient.setWebLoadListener(listener);
    }

}
