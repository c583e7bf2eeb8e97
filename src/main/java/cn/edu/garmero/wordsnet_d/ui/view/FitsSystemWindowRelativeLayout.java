/*
 * Relative layout that takes over window inset handling and switches the window to fullscreen
 * immersive mode with content drawn behind the system bars. Its listener records each new set of
 * insets and triggers a relayout, and attaching to a window asks for insets if none have arrived
 * yet.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.util.ObjectsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 这个布局继承自RelativeLayout，设置了fitsSystemWindows = true，
 * 并通过WindowInsets监听器自行处理系统窗口的变化
 */

public class FitsSystemWindowRelativeLayout extends RelativeLayout {
    /**
     * Null until the first insets arrive; onAttachedToWindow uses that to decide whether to
     * request them.
     */
    private WindowInsetsCompat lastInsets;
    private androidx.core.view.OnApplyWindowInsetsListener insetsListener;

    /**
     * 统一View发布变化函数，如果获得到的lastInsets和WindowInsets是一样的，则不处理
     *
     * @param insets
     */
    private WindowInsetsCompat applyInsets(WindowInsetsCompat insets) {
        // Equal insets are ignored, so repeated dispatches of the same values cause no extra
        // layout passes.
        if (!ObjectsCompat.equals(lastInsets, insets)) {
            lastInsets = insets;
            setWillNotDraw(false);
            requestLayout();
        }
        return insets;
    }

    /**
     * 开启fitsSystemWindows，注册WindowInsets监听器并设置系统UI的显示方式
     */
    private void initInsets() {
        setFitsSystemWindows(true);
        if (insetsListener == null) {
            // With this listener registered the platform calls it instead of the view's own inset
            // handling; returning the insets unconsumed leaves them to be dispatched to the
            // children.
            insetsListener = (v, insets) -> {
                // 发布所有的变化
                applyInsets(insets);
                // 确保insets不变即可
                return insets;
            };
        }
        // 设置类型为OnApplyWindowInsetsListener的变换监听器
        ViewCompat.setOnApplyWindowInsetsListener(this, insetsListener);
        /*
         * 改变系统UI显示的外观
         * 隐藏状态栏和导航栏，内容显示在系统栏后面
         */
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 防止系统栏隐藏时内容区域大小发生变化
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 内容显示在状态栏后面
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 内容显示在导航栏后面
                | View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
                | View.SYSTEM_UI_FLAG_IMMERSIVE); // 沉浸模式
    }

    public FitsSystemWindowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInsets();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Insets may have been dispatched before the view was attached; requesting them again
        // makes sure the listener runs at least once.
        if (lastInsets == null && ViewCompat.isAttachedToWindow(this)) {
            ViewCompat.requestApplyInsets(this);
        }
    }
}
