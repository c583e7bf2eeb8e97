/*
 * Displays a recommendation web page in a WebView with JavaScript on and the app cache off. A
 * JavaScriptBridge is exposed to the page's scripts under the name android, and a loading dialog
 * is shown right after the load starts.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;

/**
 * 用于推荐其他相关app
 */
public class AppRecommendActivity extends WordBaseActivity {
    private WebView webView;
    ProgressDialog loadingDialog;
    /**
     * Built with this activity, whose loadingDialog field is package-visible.
     */
    WebViewClient webViewClient = new RecommendWebViewClient(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_recommend);
        setTitleStyle(1);
        setTitleText("应用推荐");
        webView = (WebView)findViewById(R.id.wv);
        webView.setWebViewClient(webViewClient);
        webView.addJavascriptInterface(new JavaScriptBridge(this), "android");
        webView.requestFocus();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
        loadRecommendPage();
    }

    private void loadRecommendPage() {
        webView.loadUrl("https://www.vocabapp.example/mobile/tuijian/app_tj.html");
        // The dialog is kept in a field so that it can be closed later rather than lost.
        loadingDialog = ProgressDialog.show(this, null, "加载中，请稍候...");
    }
}
