/*
 * Backs a list of words with their meanings. setWords copies the given words into the adapter's
 * own list, clearWords empties it, and each row shows the lemma and senses of one word.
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

import java.util.ArrayList;
import java.util.List;

/**
 * The words added while reading an essay, one row each with its meaning; empty until setWords.
 */
public class AddedWordsAdapter extends BaseAdapter {
    private final Context context;
    private final List<WordBean> words = new ArrayList<>();

    public AddedWordsAdapter(Context context) {
        this.context = context;
    }

    public void setWords(List<WordBean> words) {
        // The given list is copied, so later changes to the caller's list do not reach the rows.
        // This method does not call notifyDataSetChanged, so the list redraws only when its owner
        // refreshes it.
        this.words.clear();
        this.words.addAll(words);
    }

    public void clearWords() {
        words.clear();
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the words' own ids, not their positions.
        return words.get(position).getWordId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds both text views, so only a new row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_added_word, parent, false);
        }
        WordBean word = words.get(position);
        ((TextView) convertView.findViewById(R.id.tv_added_word)).setText(word.getLemma());
        ((TextView) convertView.findViewById(R.id.tv_added_word_meaning)).setText(word.getSenses());
        return convertView;
    }
}
