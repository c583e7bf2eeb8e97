/*
 * Lays out its children like a LinearLayout, except that its height is forced to one third of the
 * screen height reported by ScreenUtil. The parent's height spec is ignored, and the width spec
 * passes through unchanged.
 */
package cn.edu.garmero.wordsnet_d.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

public class DynamicHeightLinearLayout extends LinearLayout {

    public DynamicHeightLinearLayout(Context context) {
        super(context);
    }

    public DynamicHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
	public DynamicHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The forced height is always measured exactly.
        int heightMode = View.MeasureSpec.EXACTLY;
        
        // Integer division: a 1920 px screen gives exactly 640 px, and 1000 px gives 333.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenHeight(getContext()) / 3, heightMode));
    }
    
}
