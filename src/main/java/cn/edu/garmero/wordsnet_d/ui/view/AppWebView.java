/*
 * Builds a web view that inserts itself into a layout the caller provides and drives that layout's
 * title bar. The bar gets a progress bar during loads, the page title, a back button and a more
 * menu. A script bridge turns page requests into callback calls or handler messages. With
 * setMobclick(true), resume and pause report the page to the analytics agent under its address.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.callback.WebViewCallback;

/**
 * The app's web view: it fills the given layout below its title bar, whose back button goes back
 * in the page history (or closes through the callback), whose title follows the page and whose
 * more button offers refresh and opening in the browser. Pages call window.app.login(),
 * window.app.close() and window.app.setOrientation(0 landscape / 1 portrait), which go to the
 * callback and to the handler that setHandler gives.
 */
public class AppWebView extends WebView {
    private final View layout;
    private final WebViewCallback callback;
    private final View moreButton;
    /**
     * Null until setHandler is called; orientation requests from the page are dropped while it is
     * null.
     */
    private Handler handler;
    private boolean mobclick;
    /**
     * The page name recorded at the last resume, so the matching pause reports the same name even
     * if the address has changed since.
     */
    private String mobclickPage;

    public AppWebView(Context context, View layout, WebViewCallback callback) {
        super(context);
        this.layout = layout;
        this.callback = callback;
        setId(R.id.webView);
        ((ViewGroup) layout).addView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Exposed to pages under the name app, which is what window.app refers to; this relies on
        // JavaScript being enabled above.
        addJavascriptInterface(new PageBridge(), "app");

        final TextView titleView = (TextView) layout.findViewById(R.id.webview_title_tv);
        final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.webview_pb);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at each page start and hidden at finish; onProgressChanged fills it in
                // between.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        layout.findViewById(R.id.webview_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through the page history first; only when no history is left does the
                // callback close the screen.
                if (canHandleBack()) {
                    handleBack();
                } else {
                    AppWebView.this.callback.finish();
                }
            }
        });
        moreButton = layout.findViewById(R.id.webview_more);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });
    }

    private void showMoreMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        // Item id 0 is refresh and id 1 is open in browser. The click handler treats every id
        // other than 0 as the browser item.
        menu.getMenu().add(0, 0, 0, R.string.webview_refresh);
        menu.getMenu().add(0, 1, 1, R.string.webview_open_in_browser);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                reload();
            } else if (getUrl() != null) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl())));
            }
            return true;
        });
        menu.show();
    }

    public View getLayout() {
        return layout;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** With true, the page is counted under its address while it shows. */
    public void setMobclick(boolean mobclick) {
        this.mobclick = mobclick;
    }

    public void setMoreBtnVisiblity(int visibility) {
        moreButton.setVisibility(visibility);
    }

    public boolean canHandleBack() {
        return canGoBack();
    }

    public void handleBack() {
        goBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // String.valueOf turns a null address into the text null, which then becomes the page
        // name.
        if (mobclick) MobclickAgent.onPageStart(mobclickPage = String.valueOf(getUrl()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Falls back to the current address only if no resume recorded a name.
        if (mobclick) MobclickAgent.onPageEnd(mobclickPage != null ? mobclickPage : String.valueOf(getUrl()));
    }

    /** What pages call as window.app; the calls arrive off the main thread and are posted to it. */
    private class PageBridge {
        @JavascriptInterface
        public void login() {
            post(callback::login);
        }

        @JavascriptInterface
        public void close() {
            post(callback::finish);
        }

        @JavascriptInterface
        public void setOrientation(int orientation) {
            // Sent from the bridge call's thread; the number arrives as the message's what on the
            // handler's own thread.
            if (handler != null) handler.sendEmptyMessage(orientation);
        }
    }
}
