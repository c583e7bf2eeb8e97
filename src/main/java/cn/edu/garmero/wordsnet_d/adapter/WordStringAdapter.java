/*
 * Shows each string in its own simple row with only the lemma text visible; the phonetic and
 * senses views of the shared layout are hidden. A fresh row is inflated for every position, so no
 * styling carries over between rows.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;

import java.util.List;

public class WordStringAdapter extends BaseAdapter {
  private final Context context;
  private final int whiteText;
  private final List<String> words;

  public WordStringAdapter(Context context, List<String> words, int whiteText) {
    this.context = context;
    this.words = words;
    this.whiteText = whiteText;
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
    return position;
  }

  @Override
  public View getView(
    int position,
    View convertView,
    ViewGroup parent
  ) {
    String word = words.get(position);
    View view = View.inflate(context, R.layout.item_simple, null);
    TextView lemma = (TextView) view.findViewById(R.id.item_lemma);
    View phonetic = view.findViewById(R.id.item_phonetic);
    phonetic.setVisibility(View.GONE);
    View senses = view.findViewById(R.id.item_senses);
    senses.setVisibility(View.GONE);
    // Concatenating with "" turns a null entry into the text "null" instead of throwing.
    lemma.setText(word + "");
    // Only 1 turns the text white. Any other value keeps the layout colour.
    if (whiteText == 1) {
      lemma.setTextColor(Color.WHITE);
    }
    return view;
  }
}
