/*
 * Shows a web page of recommended apps in a WebView with JavaScript on, covering it with a loading
 * dialog until the page finishes. The page can call downloadApk through the object registered as
 * "android", which passes the given URL to whatever activity handles ACTION_VIEW.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.dialog.LoadingDialog;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;

public class AppRecommendActivity extends BaseActivity2{

    WebViewClient webViewClient = new WebViewClient(){
        @Override
        public void onPageFinished(WebView view, String url) {
            // loadUrl returns before the page loads, so loadingDialog is already assigned in
            // loadRecommendPage by the time this callback runs.
            loadingDialog.dismiss();
        }
    };
    private WebView webView;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_recommend);
        setTitleText("应用推荐");
        webView = (WebView) findViewById(R.id.app_recommend_web_view);
        webView.setWebViewClient(webViewClient);
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        loadRecommendPage();
    }

    private void loadRecommendPage(){
        webView.loadUrl("https://www.vocabapp.example/mobile/tuijian/app_tj.html");
        loadingDialog = LoadingDialog.showLoading(this, "加载中，请稍候...");
    }

    class JsBridge{
        @JavascriptInterface
        public void downloadApk(String url){
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
