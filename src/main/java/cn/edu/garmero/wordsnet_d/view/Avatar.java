/*
 * A circular image view that asks to be measured as a square a quarter of the screen wide.
 */
package cn.edu.garmero.wordsnet_d.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

public class Avatar extends CircleImageView {

    public Avatar(Context context) {
        super(context);
    }

    public Avatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Avatar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // Both dimensions use the width's mode with a quarter of the screen width, e.g. a 1080 px
        // screen gives 270 for each.
        int size = MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(getContext()) / 4, mode);
        super.onMeasure(size, size);
    }
}
