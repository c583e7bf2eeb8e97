package cn.edu.garmero.wordsnet_d.ui.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the older title-bar screens: the toolbar base with a centred title, a back listener and
 * right-hand buttons, and Umeng page tracking under the page title.
 */
public class BaseActivity2 extends BaseToolbarActivity {

    private View.OnClickListener backListener;

    /** This screen, under the names the older screens use for it. */
    protected Context context = this;
    protected Activity activity = this;

    /** The content area under the toolbar, set in onCreate. */
    protected ViewGroup contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayout = findViewById(R.id.baseContentLayout);
    }

    public void setToolbarTitle(CharSequence title) {
        setTitle(title);
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public void setHeaderTitle(CharSequence title) {
        setTitle(title);
    }

    public void setTitleBarText(CharSequence title) {
        setTitle(title);
    }

    /** The toolbar's back arrow calls this listener instead of going back. */
    public void setBackListener(View.OnClickListener listener) {
        backListener = listener;
    }

    /** Adds an icon button at the right end of the toolbar. */
    public void addRightButton(int iconRes, View.OnClickListener listener) {
        ImageView button = new ImageView(this);
        button.setImageResource(iconRes);
        button.setOnClickListener(listener);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        getToolbar().addView(button, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && backListener != null) {
            backListener.onClick(getToolbar());
            return true;
        }
        return super.onOptionsItemSelected(item);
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
