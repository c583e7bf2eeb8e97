/*
 * Looks up words in the local WordDatabase. Every text change in the search bar lists matches from
 * searchWords on flipper child 0. Picking a list item or pressing the keyboard's Go action runs
 * searchWord, which calls findWord and shows either the detail fragment (child 1) or the not-found
 * page (child 2). resultItems holds the list rows that item clicks index into. suppressClick makes
 * a click on the search field after an item pick leave the detail page in place once.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.data.SearchItem;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.fragments.WordDetailFragment;
import cn.edu.garmero.wordsnet_d.util.EmailValidator;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends WordBaseActivity implements
		OnClickListener {

	private ListView resultList;
	private InputMethodManager inputMethodManager;
	private ViewFlipper searchFlipper;
	List<HashMap<String, Object>> resultItems;
	private WordDatabase wordDatabase;
	private WordDetailFragment wordDetailFragment;
	/**
	 * Holds the last word found by searchWord; it is null when that lookup found nothing.
	 */
	private OneWord currentWord = null;

	public static void start(Context context) {
		context.startActivity(new Intent(context, SearchActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wordDatabase = WordDatabase.getInstance(this);
		// Must be set before setupSearchView, which calls showSoftInput on it.
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Runs before setContentView. It sets up the base class's search bar and its searchEdit
		// field with this activity's watcher, click handler and editor listener.
		setupSearchView();

		setContentView(R.layout.activity_search);
		findViews();
		setListeners();

		FragmentManager manager = getSupportFragmentManager();
		wordDetailFragment = (WordDetailFragment) manager
				.findFragmentById(R.id.word_detail_container);
		// The fragment manager may already hold a restored fragment in the container; a new one is
		// added only when none exists.
		if (wordDetailFragment == null) {
			wordDetailFragment = new WordDetailFragment(null);
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(R.id.word_detail_container, wordDetailFragment);
			transaction.commit();
		}
		wordDetailFragment.setActionVisible(true);

	}

	void setupSearchView() {
		setTitleBarMode(1);
		setupSearchBar(searchTextWatcher, this, editorActionListener);
		showSearchBar();
		inputMethodManager.showSoftInput(searchEdit, 0);
	}

	private void findViews() {
		searchFlipper = (ViewFlipper) findViewById(R.id.search_flipper);
		resultList = (ListView) findViewById(R.id.resultListView);
	}

	TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			showSearchResults();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	OnEditorActionListener editorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_GO) {
				// Empty text does nothing, but Go is still reported as handled.
				if (!EmailValidator.isEmpty(searchEdit.getText().toString()))
					searchWord(searchEdit.getText().toString());
				return true;
			}
			return false;
		}
	};

	public void setListeners() {
		resultList.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Every call switches back to the list page. Empty text clears the adapter but leaves the
	 * previous resultItems in place. Otherwise resultItems is rebuilt from scratch, one map per
	 * match with keys "lemma", "senses" and "phonetic".
	 */
	final void showSearchResults() {
		searchFlipper.setDisplayedChild(0);
		if (searchEdit.getText().toString().length() == 0) {
			resultList.setAdapter(null);
		} else {
			List<SearchItem> resultRaw = wordDatabase.searchWords(searchEdit.getText()
					.toString());
			resultItems = new ArrayList<HashMap<String, Object>>();
			for (SearchItem word : resultRaw) {
				HashMap<String, Object> result_item = new HashMap<String, Object>();
				result_item.put("lemma", word.getLemma());
				result_item.put("senses", word.getSenses());
				result_item.put("phonetic", word.getPhonetic());
				resultItems.add(result_item);
			}
			SearchResultAdapter resultAdapter = new SearchResultAdapter(this);
			resultList.setAdapter(resultAdapter);
		}
	}

	/**
	 * Set by an item pick. The next click on the search field only clears it, instead of reopening
	 * the result list.
	 */
	boolean suppressClick = false;

	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String lemma = (String) resultItems.get(position).get("lemma");
			// setText fires the watcher, which rebuilds the list and shows child 0. searchWord
			// then switches to child 1 or 2, so it must run after this.
			searchEdit.setText(lemma);
			searchEdit.setSelection(lemma.length());
			suppressClick = true;
			searchWord(lemma);
		}
	};

	/**
	 * Looks up an exact lemma. A null result shows the not-found page. A found word is handed to
	 * the fragment, its action button is set up again, and the detail page is shown.
	 */
	private void searchWord(String lemma) {
		currentWord = wordDatabase.findWord(lemma);

		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		if (currentWord == null) {
			searchFlipper.setDisplayedChild(2);
		} else {
			wordDetailFragment.setWord(currentWord);
			wordDetailFragment.setupActionButton();
			searchFlipper.setDisplayedChild(1);
		}
	}

	@Override
	public void onClick(View v) {
		// The search button turns on the base class's search mode, lists matches for the current
		// text and brings up the keyboard.
		if (v == searchButton) { // 搜索Button点击处理
			super.setSearchActive(true);
			showSearchResults();
			inputMethodManager.showSoftInput(searchEdit, 0);
		} else if (v == searchEdit) {
			if (!suppressClick) {
				showSearchResults();
				searchFlipper.setDisplayedChild(0);
				// When shouldResetSelection returns true, the cursor moves to the start of the
				// text.
				if (shouldResetSelection()) {
					searchEdit.setSelection(0);
				}
			} else {
				suppressClick = false;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
