/*
 * Shows full-screen guide pages in a ViewFlipper, one page per entry from setGuideDrawables, and
 * moves between them on taps and horizontal flings. A tap or a leftward fling advances. On the
 * last page it calls startNextActivity and finishes, and the back key does the same from any page.
 * A rightward fling steps back but stops at the first page. Subclasses decide whether the title
 * bar is hidden and which screen follows.
 */
package com.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;

/**
 * 提供一个基本的引导类，在该类中，控制来手势划过界面移动的到下一个界面
 */
public abstract class BaseGuideActivity extends Activity {
	private ViewFlipper mViewFlipper;
	/**
	 * onDown returns true so the detector keeps receiving the rest of the gesture; otherwise taps
	 * and flings would not be reported.
	 */
	GestureDetector mGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			showNext();
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean bFlipper = false;
			// velocityX is in pixels per second, positive when the finger moves right. For
			// example, 500 goes back, -500 goes forward, and 10 is ignored and returns false.
			if (velocityX > 20) {
				showPrevious();
				bFlipper = true;
			} else if (velocityX < -20) {
				showNext();
				bFlipper = true;
			}
			return bFlipper;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	});
	private int[] guideDrawables;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Asked before setContentView at the end of onCreate, because window features must be
		// requested before content is set.
		if (hideTitle()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		mViewFlipper = new ViewFlipper(this);
		TableLayout.LayoutParams fillParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mViewFlipper.setLayoutParams(fillParams);

		guideDrawables = setGuideDrawables();
		// A null array stops creation with an exception. An empty array gives a flipper with no
		// pages.
		if (guideDrawables == null) {
			throw new NullPointerException("guideDrawable is null");
		}

		for (int i = 0; i < guideDrawables.length; i++) {
			int drawable = guideDrawables[i];
			LinearLayout layout = new LinearLayout(this);
			// An entry of 0 gives a page with no background.
			if (drawable != 0) {
				if (getResources().getDrawable(drawable) != null) {
					layout.setBackgroundDrawable(getResources().getDrawable(drawable));
				}
			}
			mViewFlipper.addView(layout, fillParams);
		}
		// Every touch on the flipper is fed to the detector and consumed, so gestures never reach
		// views underneath.
		mViewFlipper.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		this.setContentView(mViewFlipper);
	}

	private void showPrevious() {
		mViewFlipper.setInAnimation(BaseGuideActivity.this, R.anim.push_right_in);
		mViewFlipper.setOutAnimation(BaseGuideActivity.this, R.anim.push_right_out);
		// The animations are set first, but on the first page no page change happens.
		if (mViewFlipper.getDisplayedChild() != 0) {
			mViewFlipper.showPrevious();
		}
	}

	private void showNext() {
		int curr = mViewFlipper.getDisplayedChild();
		// With 3 pages, index 2 is the last, so a tap there leaves the guide instead of flipping.
		if (curr == mViewFlipper.getChildCount() - 1) {
			startNextActivity();
			finish();
		} else {
			mViewFlipper.setInAnimation(BaseGuideActivity.this, R.anim.push_left_in);
			mViewFlipper.setOutAnimation(BaseGuideActivity.this, R.anim.push_left_out);
			mViewFlipper.showNext();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// Back skips the remaining pages and goes straight to the next screen.
		case KeyEvent.KEYCODE_BACK:
			startNextActivity();
			finish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * 跳到下一页面
	 */
	abstract protected void startNextActivity();

	/**
	 * 是否隐藏标题栏
	 */
	abstract protected boolean hideTitle();

	/**
	 * 设置引导的图片的ID
	 * 
	 * @return 每一页要显示的背景颜色或背景图片，如果为0，则表示没有背景图片
	 */
	abstract protected int[] setGuideDrawables();
}
