package cn.edu.garmero.wordsnet_d.ui.activity.base;

import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the older title-bar screens: the toolbar base with a centred title, and Umeng page
 * tracking under the page title.
 */
public class BaseActivity2 extends BaseToolbarActivity {

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public void setHeaderTitle(CharSequence title) {
        setTitle(title);
    }

    /**
     * The name under which the page is counted; screens override it.
     */
    protected String getPageTitle() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageTitle());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageTitle());
    }
}
