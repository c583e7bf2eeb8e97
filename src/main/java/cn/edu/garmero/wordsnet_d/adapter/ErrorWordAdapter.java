/*
 * Shows wrongly answered words as rows of lemma and meaning, reading straight from the list passed
 * to the constructor.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;

import java.util.List;

/**
 * The words answered wrongly in a test: each row shows the word and its meaning.
 */
public class ErrorWordAdapter extends BaseAdapter {
    private final Context context;
    private final List<WordBean> words;

    public ErrorWordAdapter(Context context, List<WordBean> words) {
        this.context = context;
        // The caller's list is kept, not copied, so words the caller adds or removes appear after
        // the list view is refreshed.
        this.words = words;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public WordBean getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are word ids, so two rows for the same word share an id.
        return words.get(position).getWordId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a new row is inflated.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_test_error_words, parent, false);
        WordBean word = words.get(position);
        ((TextView) view.findViewById(R.id.wordLemmaTv)).setText(word.getLemma());
        ((TextView) view.findViewById(R.id.wordCnTv)).setText(word.getSenses());
        return view;
    }
}
