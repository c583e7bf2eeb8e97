/*
 * Shows up to 100 unlearned words from WordDatabase in a list and offers a select-all box and an
 * add button. The current selection lives in the static unlearnWords list, which is cleared on
 * every onCreate. updateButtons mirrors that list's size in the count text and the add button's
 * enabled state. reloadWords, updateEmptyState, updateButtons and syncSelection are
 * package-visible, so the listener and handler classes built with this activity can drive the
 * screen. The back key reports RESULT_OK to the caller of start only when changed is true.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.adapter.WordListAdapter3;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;

import java.util.ArrayList;

public class UnlearnWordsActivity extends WordBaseActivity {

    /**
     * Backs the adapter; reloadWords refills this same list object in place rather than replacing
     * it, because the adapter was built with this reference.
     */
    private ArrayList<OneWord> words;

    private ListView listView;
    private CheckBox selectAllBox;
    private TextView countText;
    private TextView emptyText;
    private Button addButton;

    private WordDatabase wordDb;
    WordListAdapter3 adapter;
    Context context;
    /**
     * Decides whether leaving by the back key reports RESULT_OK; it starts false on each new
     * instance.
     */
    boolean changed = false;

    /**
     * Static, so the selection is shared across instances and outlives the activity; onCreate
     * clears it so a previous visit's selection does not carry over.
     */
    public static ArrayList<OneWord> unlearnWords = new ArrayList<OneWord>();

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException; the
     * result comes back under request code 257.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UnlearnWordsActivity.class);
        ((Activity) context).startActivityForResult(intent, 257);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        wordDb = WordDatabase.getInstance(this);

        words = new ArrayList<OneWord>();
        words.addAll(wordDb.getUnlearnedWords(0, 100));
        unlearnWords.clear();

        setTopBarType(1);
        setBackListener(clickListener);
        setTopBarTitle("未学单词");
        setContentView(R.layout.block_unlearn_words);
        // Must run before setupAdapter and setupListeners, which use the bound view fields and
        // would otherwise hit null.
        bindViews();
        setupAdapter();
        setupListeners();
    }

    // bind views
    private void bindViews() {
        listView = (ListView) findViewById(R.id.listView3);
        selectAllBox = (CheckBox) findViewById(R.id.checkBox_select_all);
        countText = (TextView) findViewById(R.id.textView_count_selected);
        emptyText = (TextView) findViewById(R.id.textView_empty);
        addButton = (Button) findViewById(R.id.button_unlearn_words_add);
    }

    // set up listView's adapter
    private void setupAdapter() {
        adapter = new WordListAdapter3(this, words, adapterHandler);
        listView.setAdapter(adapter);
        // unlearnWords was just cleared, so this first call shows a count of 0 and disables the
        // add button; the select-all listener is not attached yet, so unchecking the box fires
        // nothing.
        updateButtons();
    }

    private void setupListeners() {
        updateEmptyState();
        selectAllBox.setOnCheckedChangeListener(new UnlearnWordsCheckedListener(this));

        addButton.setOnClickListener(new UnlearnWordsAddListener(this));
    }


    final void reloadWords() {
        words.clear();
        // Uses the same arguments as onCreate, so a reload shows the same window of words as the
        // first load.
        words.addAll(wordDb.getUnlearnedWords(0, 100));
        adapter.notifyDataSetChanged();
    }


    final void updateEmptyState() {
        emptyText.setText("你现在还没有任何相关单词哦");
        // With no words the list is hidden and the empty message shown instead, and the reverse
        // otherwise.
        if (words.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For example, with 3 selected words the count reads 共3个单词 and the button is enabled; with 0
     * the button is disabled and select-all unchecked, which fires the box's listener if it was
     * checked.
     */
    final void updateButtons() {
        addButton.setText("添加到学习队列");
        countText.setText("共" + unlearnWords.size() + "个单词");
        if (unlearnWords.size() == 0) {
            addButton.setEnabled(false);
            selectAllBox.setChecked(false);
        } else {
            addButton.setEnabled(true);
        }
    }

    final void syncSelection() {
        // Replaces the selection with every loaded word, the select-all case.
        unlearnWords.clear();
        unlearnWords.addAll(words);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (changed)
                setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Field initializers run when the object is constructed, before onCreate, so this listener
     * already exists when onCreate passes it to setBackListener.
     */
    private View.OnClickListener clickListener = new UnlearnWordsClickListener(this);

    private Handler adapterHandler = new UnlearnWordsHandler(this);
}
