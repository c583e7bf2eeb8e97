/*
 * ViewPager that reports any nested ViewPager as able to scroll, so horizontal drags over an inner
 * pager are left to that pager instead of turning this one.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        //内部嵌套的ViewPager优先处理滑动
        if ((v!=this)&&(v instanceof ViewPager)) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

}
