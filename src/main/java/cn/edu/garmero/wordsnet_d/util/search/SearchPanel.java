/*
 * Every text change runs a background lookup of the trimmed input by lemma. Back on the main
 * thread, it shows the found word in the detail fragment or hides the detail. A new lookup
 * disposes the previous one, so only the answer for the latest input reaches the view.
 * registerListener must run before input is watched, and unregisterListener removes the watchers
 * and disposes a running lookup. The action label and onBackPressed both just notify the listener.
 */
package cn.edu.garmero.wordsnet_d.util.search;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.fragment.WordDetailFragment;
import cn.edu.garmero.wordsnet_d.listener.NotifyListener;
import cn.edu.garmero.wordsnet_d.util.NullableValue;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Drives a word search screen: each change of the input looks the word up and shows it in the
 * detail fragment, which stays hidden while the input is empty or nothing matches. The action
 * label and the back key end the search through the listener.
 */
public class SearchPanel implements TextWatcher, TextView.OnEditorActionListener {

    private final Activity activity;
    private final EditText inputBox;
    private final TextView actionLabel;
    private final View rootView;
    private final WordDetailFragment fragment;
    private final int mode;
    private final NotifyListener listener;
    private Disposable lookup;

    public SearchPanel(Activity activity, EditText inputBox, TextView actionLabel, View rootView,
                       WordDetailFragment fragment, int mode, NotifyListener listener) {
        this.activity = activity;
        this.inputBox = inputBox;
        this.actionLabel = actionLabel;
        this.rootView = rootView;
        this.fragment = fragment;
        this.mode = mode;
        this.listener = listener;
    }

    public void registerListener() {
        inputBox.addTextChangedListener(this);
        inputBox.setOnEditorActionListener(this);
        // Tapping the label does not search; it only signals the listener.
        actionLabel.setOnClickListener(v -> listener.onNotify());
    }

    public void unregisterListener() {
        inputBox.removeTextChangedListener(this);
        inputBox.setOnEditorActionListener(null);
        actionLabel.setOnClickListener(null);
        if (lookup != null) {
            lookup.dispose();
        }
    }

    /**
     * Empties the input; the emptied text hides the detail.
     */
    public void reset() {
        // Setting empty text fires afterTextChanged, which searches with "" and so hides the
        // detail without a database call.
        inputBox.setText("");
    }

    public void onBackPressed() {
        listener.onNotify();
    }

    private void search(String query) {
        // Disposing the old lookup drops its result, so a slow answer for "ap" cannot overwrite
        // the one for "apple".
        if (lookup != null) {
            lookup.dispose();
        }
        if (query.isEmpty()) {
            showDetail(null);
            return;
        }
        lookup = Observable.fromCallable(() -> {
                    WordBean word = WordDao.getInstance().findWordByLemma(query);
                    // An RxJava 2 stream may not emit null, so the lookup wraps its result; an
                    // empty value stands for no match.
                    return word == null ? NullableValue.<WordBean>empty() : new NullableValue<>(word);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showDetail(result.getValue()), Throwable::printStackTrace);
    }

    private void showDetail(WordBean word) {
        View detail = fragment.getView();
        // The lookup may finish after the screen is closing or before the fragment has a view;
        // then the result is dropped.
        if (activity.isFinishing() || detail == null) {
            return;
        }
        if (word == null) {
            // INVISIBLE keeps the detail's space in the layout, unlike GONE.
            detail.setVisibility(View.INVISIBLE);
        } else {
            fragment.setWord(word);
            fragment.refreshAddState();
            detail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming means input of only spaces counts as empty and hides the detail.
        search(s.toString().trim());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The search key looks up the current text again; returning true consumes the action,
            // while other actions go on to default handling.
            search(v.getText().toString().trim());
            return true;
        }
        return false;
    }
}
