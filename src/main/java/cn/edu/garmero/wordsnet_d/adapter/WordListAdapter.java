/*
 * Lists words as rows showing lemma and senses, backed by the list the caller passes in. A row is
 * inflated once with its holder in the tag and rebound on reuse; rows are made non-clickable.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.list.ComparableListAdapter;
import cn.edu.garmero.wordsnet_d.bean.ItemViewHolder;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;

import java.util.ArrayList;

/**
 * 单词本适配器
 */
public class WordListAdapter extends ComparableListAdapter<WordBean> {
    /**
     * Held here and used by getItem and getCount, which both override the base class.
     */
    private final ArrayList<WordBean> words;
    private final LayoutInflater inflater;
    /**
     * Holds the most recently inflated row.
     */
    private View itemView = null;

    public WordListAdapter(Context context, ArrayList<WordBean> words) {
        this.words = words;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public WordBean getItem(int position) {
        return words.get(position);
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_book, null);
            itemView = convertView;
            // Only newly inflated rows are disabled; setClickable below runs for reused rows as
            // well.
            itemView.setEnabled(false);

            ItemViewHolder holder = new ItemViewHolder();
            holder.subtitleView = convertView.findViewById(R.id.listitem_book_value);
            holder.priceView = convertView.findViewById(R.id.listitem_book_price);

            convertView.setTag(holder);
        }
        WordBean word = getItem(position);
        convertView.setClickable(false);
        // The holder is read from the tag on every call, because the one created above exists only
        // inside the if block.
        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        holder.subtitleView.setText(word.getLemma());
        holder.priceView.setText(word.getSenses());
        return convertView;
    }
}
