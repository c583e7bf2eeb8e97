package cn.edu.garmero.wordsnet_d.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.edu.garmero.wordsnet_d.util.DensityUtil;

public class BookImageView extends ImageView {
    public BookImageView(Context context) {
        super(context);
    }

    public BookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		// The height is 90% of the screen width divided by four, e.g. 1080 px gives 243; the width
		// is that size times 22/29, both in the parent's width mode.
		int size = (int) (DensityUtil.getScreenWidth(getContext()) * 0.9f / 4);
        super.onMeasure(MeasureSpec.makeMeasureSpec(size * 22 / 29, mode), MeasureSpec.makeMeasureSpec(size, mode));
	}

}
