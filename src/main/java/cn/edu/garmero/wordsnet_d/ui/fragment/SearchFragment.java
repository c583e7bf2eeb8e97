/*
 * Hosts a search panel over a child word-detail fragment and manages the soft keyboard around it.
 * onActivityCreated binds the views, reuses or adds the detail fragment, then builds a SearchPanel
 * and registers its listener, which onDestroyView releases. Cancel, a tap on the blank area, and
 * the panel's onNotify callback all go through hideAndClose. That method hides the keyboard, waits
 * when it was open, then notifies the close listener, clears the text and resets the flipper.
 * Visibility changes show or hide the keyboard.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.fragment.WordDetailFragment;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.listener.NotifyListener;
import cn.edu.garmero.wordsnet_d.listener.OnCloseListener;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.search.SearchPanel;

public class SearchFragment extends BaseFragment implements View.OnClickListener, NotifyListener {

	private EditText searchEdit; // 搜索框
	private TextView clearButton; // 清除键
	private TextView cancelButton; // 取消按钮
	private ViewFlipper searchFlipper; // 切换页面的flipper
	private RelativeLayout blankLayout; // 点击空白退出的layout
	
	private InputMethodManager inputMethodManager; // 键盘管理
	private WordDetailFragment detailFragment; // 单词细节片段
	/**
	 * Optional callback told when the search closes; closeSearch checks it for null, so it may
	 * stay unset or be cleared.
	 */
	private OnCloseListener closeListener;

	private SearchPanel searchController;
	
	public void setCloseListener(OnCloseListener listener) {
		this.closeListener = listener;
	}
	
	public void clearCloseListener() {
		this.closeListener = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_search_for_lock, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Forces the day theme on the host activity whenever this fragment's activity is created.
		activity.setTheme(R.style.dayTimeMode);
		// 设置音量控制的流，调节音量键时，改变的音量将为多媒体音量
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initViews();
		setupSearch();
	}


	private void initViews() {
		searchEdit = (EditText)getView().findViewById(R.id.title_bar_search_edit); // 搜索框
		searchFlipper = (ViewFlipper)getView().findViewById(R.id.search_main_flipper);
		clearButton = (TextView)getView().findViewById(R.id.title_bar_search_clear_button);
		cancelButton = (TextView)getView().findViewById(R.id.search_cancel_btn);
		blankLayout = (RelativeLayout)getView().findViewById(R.id.search_blank_layout);
	}

	private void setupSearch() {
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		initDetailFragment();
		// The detail fragment must exist before this call, which is why initDetailFragment runs
		// first.
		searchController = new SearchPanel(activity, searchEdit, clearButton, getView(), detailFragment, 1, this);
		searchController.registerListener();
		blankLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	private void initDetailFragment() {
		// After a recreation the child manager already holds the detail fragment, so it is reused
		// and not added a second time into the same container.
		WordDetailFragment restored = (WordDetailFragment) getChildFragmentManager().findFragmentById(R.id.word_detail_fragment_container);
		detailFragment = restored != null ? restored : new WordDetailFragment();
		detailFragment.setDetailsVisible(true);
		if (restored == null) {
			FragmentTransaction mTransaction = this.getChildFragmentManager().beginTransaction();
			mTransaction.add(R.id.word_detail_fragment_container, detailFragment);
			mTransaction.commit();
		}
	}

	@Override
	public void onClick(View v) {
		if(v == cancelButton) {
			hideAndClose();
		} else if(v == blankLayout) {
			hideAndClose();
		}
	}


	private void hideAndClose() {
		// When the keyboard is active, closing waits 300 ms after hiding it so the keyboard is
		// dismissed before the search view changes.
		if(inputMethodManager.isActive(searchEdit)) {
			Logger.logDebug("软键盘显示中。。。");
			hideKeyboard();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					closeSearch();
				}
			}, 300);
		} else {
			closeSearch();
		}
	}

	private void closeSearch() {
		if(closeListener != null) {
			closeListener.onClose();
		}
		// Clearing the text leaves the next opening with an empty search box.
		searchEdit.setText("");
		// The flipper goes back to child 3 with a transparent background.
		searchFlipper.setDisplayedChild(3);
		searchFlipper.setBackgroundColor(Color.TRANSPARENT);
	}

	//-------------------------------键盘显示管理-----------------------------------
	/**
	 * 监听fragment切换。主要监听搜索Fragment
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger.logDebug("SearchFragment.isVisibleToUser=" + isVisibleToUser);
		// Hints can arrive before the view and input manager exist, since both are set up in
		// onActivityCreated, so nothing is done until then.
		if(inputMethodManager == null || getView() == null) {
			return;
		}
		if(isVisibleToUser) {
			showKeyboard();
		} else {
			hideKeyboard();
		}
	}

	/**
	 * 显示键盘
	 */
	public void showKeyboard() {
		searchEdit.requestFocus();
		searchEdit.setFocusable(true);
		searchEdit.setFocusableInTouchMode(true);
		// The input request runs 350 ms after focus is requested, giving the edit box time to take
		// focus first.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				inputMethodManager.showSoftInput(searchEdit, 0);
			}
		}, 350);
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		View focusView = activity.getCurrentFocus();
		if(focusView != null) {
			inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Restarting input on the edit box resets the keyboard's connection to it even when no
		// view currently has focus.
		inputMethodManager.restartInput(searchEdit);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registerListener call in setupSearch and releases it along with the view.
		super.onDestroyView();
		// Pairs with searchController.registerListener in setupSearch and releases it along with the view.
		searchController.unregisterListener();
	}
	
	/**
	 * 重新设置搜索内容
	 */
	public void resetSearch() {
		// Delegates to the panel so its search content is set up again.
		searchController.reset();
	}

	@Override
	public void onNotify() {
		// The panel's notification closes the search exactly as cancel does, keyboard handling
		// included.
		hideAndClose();
	}
}
