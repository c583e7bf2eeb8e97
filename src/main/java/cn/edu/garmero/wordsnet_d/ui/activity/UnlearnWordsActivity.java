/*
 * Lists words that have not been learned, lets the user check some or all of them, and hands the
 * checked ones to StudyPushManager through rememberWord. Checked words live in the static
 * selectedWords list: onCreate clears it, the select-all box fills it from words, and the add
 * button drains it. The adapter receives a Handler whose message 1 refreshes the count. When any
 * words were added, pressing back returns RESULT_OK to the caller that used start.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.WordCheckAdapter;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;

import java.util.ArrayList;

public class UnlearnWordsActivity extends BaseToolbarActivity {

	/**
	 * Static, so it is shared across instances; onCreate empties it so each new screen starts with
	 * nothing checked.
	 */
	public static ArrayList<WordBean> selectedWords = new ArrayList<>();

	private ArrayList<WordBean> words;

	private ListView listView;
    private WordCheckAdapter adapter;
	private TextView countText;
    private TextView emptyText;
    private CheckBox selectAllBox;
	private TextView addButton;
	private Context context;
    private boolean resultChanged = false;
    private WordDao wordManager;

    private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only messages whose what is 1 are handled; they refresh the count text and the
			// button state.
			if(msg.what == 1) {
				updateCount();
			}
			super.handleMessage(msg);
		}

	};

    private void selectAllWords() {
        selectedWords.clear();
        selectedWords.addAll(words);
    }

    private void initViews() {
        listView = findViewById(R.id.unlearn_listview);
        selectAllBox = findViewById(R.id.unleash_checkbox);
        countText = findViewById(R.id.unleash_count_text);
        emptyText = findViewById(R.id.unlearn_empty_text);
        addButton = findViewById(R.id.unleash_add_btn);
    }

    private void setupAdapter() {
        adapter = new WordCheckAdapter(this, words, handler);
        listView.setAdapter(adapter);
        updateCount();
    }

    private void reloadWords() {
        words.clear();
        // The list is cleared and refilled in place and the adapter is then notified, so words
        // already passed to rememberWord can drop out of the list.
        words.addAll(wordManager.getSearchedNotLearnedWords(0, 100));
        adapter.notifyDataSetChanged();
    }

	private void updateCount() {
        addButton.setText("添加到学习队列");
			countText.setText("共" + selectedWords.size() + "个单词");
			// Unchecking the box fires its listener, which clears selectedWords and calls
			// updateCount again. That second call sets the box to false when it already is false,
			// so the listener does not fire again and the calls stop.
			if (selectedWords.size() == 0) {
				addButton.setEnabled(false);
				selectAllBox.setChecked(false);
			} else {
				addButton.setEnabled(true);
			}
    }

    private void updateEmptyState() {
        String emptyString = "你现在还没有任何相关单词哦";
        emptyText.setText(emptyString);
        if (words.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * The context must be an Activity, since it is cast to one to start this screen for a result
	 * with request code 257.
	 */
	public static void start(Context context) {
        Intent intent = new Intent(context, UnlearnWordsActivity.class);
        ((Activity)context).startActivityForResult(intent, 257);
	}


	private void init() {
        updateEmptyState();
		selectAllBox.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                selectAllWords();
            } else {
                selectedWords.clear();
            }
            updateCount();
            adapter.notifyDataSetChanged();
        }));
		addButton.setOnClickListener(v -> {
            // The size is read before the loop empties the list, so with three words checked the
            // toast reports 3 even though selectedWords is empty by then.
            int count = selectedWords.size();
            while (selectedWords.size() > 0) {
                WordBean word = selectedWords.remove(0);
                StudyPushManager.INSTANCE.rememberWord(word);
            }
            reloadWords();
            updateEmptyState();
			updateCount();
			resultChanged = true;
            Toast.makeText(context, "已经将选定的" + count + "个单词添加到学习队列", Toast.LENGTH_SHORT).show();
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

        wordManager = WordDao.getInstance();
        words = new ArrayList<>();
        words.addAll(wordManager.getSearchedNotLearnedWords(0, 100));
		selectedWords.clear();
		setTitle("未学单词");
		setContentView(R.layout.activity_unlearn_words);

        initViews();
        setupAdapter();
        init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// RESULT_OK is set only after at least one add; otherwise the caller gets the default
			// result.
			if(resultChanged) {
				setResult(RESULT_OK);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
