/*
 * Hosts a web page in a WebView, taking its URL, toolbar background colour and title colour from
 * intent extras. The toolbar title follows each loaded page's title. parseColor turns a missing,
 * empty or unparsable colour string into null, and in that case the theme's colour stays. The back
 * key steps through the page history first, and the WebView is destroyed along with the activity.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;

/**
 * 积分/课程商城网页：打开 extra "url"，toolbar 背景取 "navColor"，标题颜色取 "titleColor"（如 "#343843"），
 * 标题跟随网页标题；返回键先在网页历史中后退。
 */
public class CreditActivity extends BaseToolbarActivity {

    private WebView webView;
    private String navColor;
    private String titleColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navColor = getIntent().getStringExtra("navColor");
        titleColor = getIntent().getStringExtra("titleColor");
        String url = getIntent().getStringExtra("url");

        webView = new WebView(this);
        // JavaScript and DOM storage are enabled so that scripted pages can run and keep local
        // storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A null title leaves the current toolbar title in place.
                if (title != null) {
                    setTitle(title);
                }
            }
        });
        setContentView(webView);
        // Without a "url" extra, the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initBars() {
        super.initBars();
        // 颜色在默认样式之后应用，覆盖主题色
        Integer background = parseColor(navColor);
        if (background != null) {
            setToolbarBackground(background);
        }
        Integer title = parseColor(titleColor);
        if (title != null) {
            setCenterTitleColor(title);
            // The title colour also tints the back icon, so both match on the custom background.
            setBackIconColor(title);
        }
    }

    private static Integer parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return null;
        }
        try {
            // Accepts forms such as "#343843" or "#AARRGGBB" and named colours; any other string
            // throws IllegalArgumentException, which becomes null here.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes only once the page history is used up.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before the activity's own teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
