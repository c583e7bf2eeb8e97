/*
 * Shows a URL in GpWebView, optionally through a Sonic session, and bridges the page's file
 * chooser to a picture picker with cropping. onCreate reads the launch extras in init, then runs
 * loadWebContent. With no POST body a Sonic session is created and, if that succeeds, its client
 * drives loading; otherwise the URL is loaded or posted directly. fileCallback is shared by
 * onFileChooser and onActivityResult and is answered once, then cleared. The toolbar title comes
 * from the extras, or from the page when none was given.
 */
package com.zalrotia.wordsnet_flutter_container.ui.web;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import app.common.container.PictureSelectorHelper;
import app.common.container.web.chooser.FileChooserHelper;
import app.common.container.web.listener.WebLoadListener;
import app.common.container.web.sonic.SonicApplicationRuntime;
import app.common.container.web.sonic.SonicClientImpl;

import java.util.List;

import io.reactivex.functions.Consumer;

public class WebActivity extends BaseToolbarActivity implements WebLoadListener {

    private String url;
    private String postData;
    private String title = "";
    private Boolean showMore = false;

    /**
     * Set by onFileChooser and cleared once the page gets its answer; null means no chooser is
     * waiting.
     */
    private com.tencent.smtt.sdk.ValueCallback fileCallback;
    private Messenger messenger;

    private SonicSession sonicSession;
    private SonicClientImpl sonicClient;

    /**
     * Given to the web view client; forwards a chosen Uri, with the messenger from the launch
     * intent, to FileChooserHelper.
     */
    private Consumer<Uri> fileChooserCallback = uri -> {
        FileChooserHelper.handleResult(this, uri, messenger);
    };

    private void init() {
        messenger = getIntent().getParcelableExtra("MESSENGER");
        url= getIntent().getStringExtra("url");
        title= getIntent().getStringExtra("title");
        showMore = getIntent().getBooleanExtra("showMore",false);
        postData= getIntent().getStringExtra("postData");
        // An empty string or the literal text "null" counts as no POST body, which sends loading
        // down the Sonic path.
        if (postData != null) {
            postData = postData.length() > 0 && !"null".equals(postData) ? postData : null;
        }
        setShowMore(showMore);

        // Blank or literal "null" titles become null, so onTitleReceived can later fill the
        // toolbar from the page.
        if (title == null || title.trim().isEmpty() || "null".equals(title.trim())) {
            title = null;
        } else {
            setToolbarTitle(title);
        }

    }

    private void loadWebContent() {
        // The engine is created only when no instance exists yet, so later activities reuse it.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicApplicationRuntime(getApplication()), new SonicConfig.Builder().build());
        }

        // With POST data no session is made, so sonicSession and sonicClient stay null and the
        // direct load below runs.
        if (postData == null) {
            // 没有 post 数据时使用 sonic session
            SonicSessionConfig sessionConfig = new SonicSessionConfig.Builder().setSupportLocalServer(true).build();
            // create sonic session and run sonic flow
            sonicSession = SonicEngine.getInstance().createSession(url, sessionConfig);
            if (null != sonicSession) {
                sonicClient = new SonicClientImpl();
                sonicSession.bindClient(sonicClient);
            } else {
                Log.e("WebView", "create sonic session fail!");
            }
        }

        // Must come before setOnWebLoadListener, which needs the chrome client created in this
        // call.
        getWebView().loadSonicSession(this, sonicSession, sonicClient, fileChooserCallback);
        getWebView().setOnWebLoadListener(this);

        // When a Sonic client exists, it loads the page once it has the web view and clientReady
        // is called, and the URL is not loaded directly.
        if (null != sonicClient) {
            sonicClient.setWebView(getWebView());
            sonicClient.clientReady();
        } else { // default mode
            if (postData == null) {
                getWebView().loadUrl(url);
            } else {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                getWebView().postUrl(url, postData.getBytes());
            }
        }
    }

    @Override
    public void onTitleReceived(String title) {
        // Page titles are used only when no title was supplied at launch.
        if (this.title == null || this.title.isEmpty()) {
            setToolbarTitle(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only while a chooser is waiting.
        if (this.fileCallback != null) {
            if (resultCode == RESULT_OK) {
                // 1002 is the code given to startPicker and 69 the one given to startCrop, so a
                // finished pick moves on to cropping and a finished crop ends the flow.
                if (requestCode == 1002) {
                    // 选图后进入裁剪
                    List<String> paths = data.getStringArrayListExtra("extra_result_selection_path");
                    PictureSelectorHelper.PickerHolder.getPicker().startCrop(this, Uri.parse("file://" + paths.get(0)),
                            69);
                } else if (requestCode == 69) {
                    // 裁剪完成，回传结果
                    Uri uri = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
                    com.tencent.smtt.sdk.ValueCallback<Uri[]> myfilecallback = this.fileCallback;
                    myfilecallback.onReceiveValue(new Uri[]{uri});
                    this.fileCallback = null;
                }
            } else if (requestCode == 1002 || requestCode == 69) {
                this.fileCallback.onReceiveValue(null);
                this.fileCallback = null;
            }
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        loadWebContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when POST data was used or session creation failed.
        if (null != sonicSession) {
            sonicSession.destroy();
            sonicSession = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the page history first and leaves the activity only when there is
        // none.
        if(keyCode == KeyEvent.KEYCODE_BACK && getWebView().canGoBack()){
            getWebView().goBack();//返回上个页面
            return true;
        }
        return super.onKeyDown(keyCode,event);//退出H5界面
    }

    @Override
    protected void copyUrl() {
        ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // The clip label is the toolbar title text and the copied value is the page's current URL.
        cmb.setPrimaryClip(ClipData.newPlainText(getTitleView().getText(), getWebView().getUrl()));
        Toast.makeText(this, "网址已复制", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void openInBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the current page in whatever app handles ACTION_VIEW for its URL.
        Uri url = Uri.parse(getWebView().getUrl());
        intent.setData(url);
        startActivity(intent);
    }

    @Override
    protected void share() {
        Toast.makeText(this, "share", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected boolean shouldShowMore() {
        return showMore;
    }

    @Override
    public void onProgress(int progress) {
        updateProgress(progress);
    }

    public void showToast(CharSequence msg) {
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFileChooser(ValueCallback valueCallback) {
        // Held until onActivityResult answers it after the pick and crop.
        this.fileCallback = valueCallback;
        PictureSelectorHelper.PickerHolder.getPicker().startPicker(this, 1002);
    }
}
