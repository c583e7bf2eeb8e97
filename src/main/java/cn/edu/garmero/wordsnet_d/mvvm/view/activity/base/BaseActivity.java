package cn.edu.garmero.wordsnet_d.mvvm.view.activity.base;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;

/**
 * Adds the AdBannerListener contract to the inherited base, so every subclass carries it.
 * A screen sets its title bar up in setupTitleBar, which runs once the activity has its content.
 */
public class BaseActivity extends com.trello.rxlifecycle2.components.support.RxAppCompatActivity implements AdBannerListener {

    /** Once the screen has set its content, its title bar is set up. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupTitleBar();
    }

    /** Where a screen sets its title bar up; the theme's bar stays as it is unless the screen overrides this. */
    protected void setupTitleBar() {
        setTitleBarVisible(getSupportActionBar() != null && getSupportActionBar().isShowing());
    }

    /** Shows or hides the action bar, where the theme gives one. */
    protected void setTitleBarVisible(boolean visible) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            if (visible) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }
}
