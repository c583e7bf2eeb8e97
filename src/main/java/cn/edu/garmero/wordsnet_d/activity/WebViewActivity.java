/*
 * Hosts a WebViewLayout that shows one URL, launched through launch with the URL, a title and an
 * analytics flag as intent extras. onCreate builds the layout, hands it the handler and the flag,
 * then either restores the page from saved state or loads the URL fresh. Lifecycle events pause,
 * resume and stop the layout in step with the activity, and onSaveInstanceState feeds the restore
 * path. The back key walks the page history before falling back to the default finish. A static
 * field points to the most recently created instance and is cleared only by that same instance.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.edu.garmero.wordsnet_d.view.WebViewLayout;

public class WebViewActivity extends FragmentActivity {

    /**
     * Set in onCreate; onDestroy clears it only when it still refers to the instance being
     * destroyed.
     */
    private static WebViewActivity instance;
    private String url;
    private String title;
    private boolean mobclickEnabled = false;
    private WebViewLayout webLayout;
    /**
     * Created at construction, before onCreate, so it is non-null when passed to the layout.
     */
    private Handler handler = new WebViewHandler(this);

    public static void launch(Context context, String url, String title, boolean mobclick) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webview_url", url);
        intent.putExtra("webview_title", title);
        intent.putExtra("mobclick", mobclick);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        webLayout = new WebViewLayout(this);
        setContentView(webLayout.getLayout());
        instance = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        url = getIntent().getStringExtra("webview_url");
        title = getIntent().getStringExtra("webview_title");
        // A missing extra defaults to false.
        mobclickEnabled = getIntent().getBooleanExtra("mobclick", false);

        webLayout.setHandler(handler);
        webLayout.setMobclick(mobclickEnabled);
        // After recreation the saved page state is restored instead of reloading the original URL,
        // so the user stays on the page they navigated to.
        if (savedInstanceState != null) {
            webLayout.restoreState(savedInstanceState);
        } else {
            webLayout.loadUrl(url);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webLayout.saveState(outState);
    }

    public void onStop() {
        super.onStop();
        // Stops any page load still running once the activity is no longer visible.
        webLayout.stopLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps an older instance being destroyed from clearing the reference
        // to a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        webLayout.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        webLayout.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下后退键，优先考虑上一步浏览页面
        if (keyCode == KeyEvent.KEYCODE_BACK && webLayout.canNavigateBack()) {
            webLayout.navigateBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for configuration changes the manifest declares as handled; here
        // it just logs, and portrait is forced in onCreate.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            Log.i("横屏", "横屏");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            Log.i("竖屏", "竖屏");
        }
    }

}
