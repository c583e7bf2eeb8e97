/*
 * Gives an image view a fixed size taken from the screen width, not from the space the parent
 * offers.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

public class BookImageView extends AppCompatImageView {
    public BookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) ((ScreenUtil.getScreenWidth() * 0.9f) / 4);
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode);
        // The first spec passed is the width, so the view is size*22/29 wide and size tall, both
        // with the incoming width mode; on a 1080 px wide screen size is 243, giving 184 by 243.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size * 22 / 29, mode), widthMeasureSpec);
    }
}
