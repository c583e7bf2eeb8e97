package cn.edu.garmero.wordsnet_d.mvvm.view.activity.base;

import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;

/**
 * Adds the AdBannerListener contract to the inherited base, so every subclass carries it.
 */
public class BaseActivity extends com.trello.rxlifecycle2.components.support.RxAppCompatActivity implements AdBannerListener {
}
