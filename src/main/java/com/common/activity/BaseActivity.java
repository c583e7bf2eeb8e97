/*
 * Hosts each subclass's screen inside one base layout that has a title container above a content
 * container. onCreate removes the window title, gives subclasses the beforeSetContentView hook,
 * installs the base layout and then looks up both containers. The overridden setContentView and
 * setTitleView calls place views into those containers instead of replacing the window content, so
 * they only work after super.onCreate has run.
 */
package com.common.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;

import cn.edu.garmero.wordsnet_d.R;

/**
 * 包含顶部信息栏和一个FrameLayout用于显示要显示的内容
 */
public class BaseActivity extends FragmentActivity {

	private FrameLayout mBaseTitle;
	private FrameLayout mBaseContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Runs before any content is set, so window features a subclass requests here still take
		// effect.
		beforeSetContentView();
		// Goes to the superclass because this class's own setContentView adds into mBaseContent,
		// which is still null at this point.
		super.setContentView(R.layout.layout_base);

		findViews();
		initViews();
	}

	private void findViews() {
		mBaseTitle = (FrameLayout) findViewById(R.id.base_title_container);
		mBaseContent = (FrameLayout) findViewById(R.id.base_content_container);
	}

	private void initViews() {

	}

	/**
	 * 用于在setContentView之前，执行其他操作
	 */
	public void beforeSetContentView() {

	}

	@Override
	public void setContentView(View view) {
		// A non-null view fills the content container; a null view is passed on to the framework
		// unchanged.
		if (view != null) {
			mBaseContent.addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		} else {
			super.setContentView(view);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = getLayoutInflater().inflate(layoutResID, null);
		setContentView(view);
	}

	public void hideTitle() {
		mBaseTitle.setVisibility(View.GONE);
	}

	public void setTitleView(View view) {
		if (view != null) {
			mBaseTitle.addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}
	}

	public void setTitleView(int layoutRes) {
		View view = getLayoutInflater().inflate(layoutRes, null);
		setTitleView(view);
	}
}
