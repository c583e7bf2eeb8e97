/*
 * A ScrollView that slides a title view up out of sight as content scrolls up and back down as it
 * scrolls down. setTitleView supplies the view and its height, and onScrollChanged moves it
 * through a running offset kept between 0 and about -titleHeight.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可在滚动时隐藏/显示topbar的scrollview
 */
public class MyScrollView extends ScrollView {

	private float lastScrollY = -1.0F;
	private View titleView;
	private int titleHeight;
	/**
	 * Current title Y position: 0 when fully shown, negative while hidden.
	 */
	private int offset;

	public MyScrollView(Context context) {
		super(context);
	}
	
	public void setTitleView(View view, int titleHeight) {
		this.titleView = view;
		this.titleHeight = titleHeight;
		this.offset = 0;
	}
	
	public int getTitileHeight() {
		return this.titleHeight;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// Repeated callbacks for the same vertical position are skipped.
		if ((float)t == lastScrollY)
			return ;

		lastScrollY = (float) t;
		
		if (titleView == null) return ;
		// 偏移title的位置, 使其随scrollView滚动而隐藏
		// 上划隐藏
		if (t > oldt) {
			// Scrolling up subtracts the distance. For example, with titleHeight 100, scrolling 40
			// moves offset from 0 to -40. Movement stops only after offset passes -100, so it can
			// overshoot by one step.
			if(offset < -titleHeight) return ;
			titleView.setY(offset -= (t - oldt));	        	
        // 下划显示
		}else if(t < oldt) {
			if(offset >= 0) return ;
			// The overshoot is clamped to -titleHeight before adding the distance back, and the
			// result is capped at 0 so the title never drops below its home position.
			if(offset <= -titleHeight) offset = -titleHeight;
			if((offset += (oldt - t)) > 0) offset = 0;
			titleView.setY(offset);
		}
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
