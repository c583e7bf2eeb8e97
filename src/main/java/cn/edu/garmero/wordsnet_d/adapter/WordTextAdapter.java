/*
 * Renders search results in simple rows, inflating a new row for each position; whiteText picks
 * the text colour, and mode picks how each row's fields are filled. Mode 0 shows lemma, phonetic
 * and senses, and mode 1 puts the senses in the title and a joined sense list below it, with the
 * phonetic hidden.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.SearchData;
import cn.edu.garmero.wordsnet_d.util.StringUtils;

import java.util.List;


public class WordTextAdapter extends BaseAdapter {
  private final Context context;
  private final int whiteText;
  private final List<SearchData> words;
  private final int mode;

  public WordTextAdapter(Context context, List<SearchData> words, int whiteText, int mode) {
    this.context = context;
    this.words = words;
    this.whiteText = whiteText;
    this.mode = mode;
  }

  @Override
  public int getCount() {
    return words.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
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
    SearchData word = words.get(position);
    View view = View.inflate(context, R.layout.item_simple, null);
    TextView lemma = (TextView) view.findViewById(R.id.item_lemma);
    TextView phonetic = (TextView) view.findViewById(R.id.item_phonetic);
    TextView senses = (TextView) view.findViewById(R.id.item_senses);
    // Only the value 1 switches the texts to white. Other values keep the layout colour.
    if (whiteText == 1) {
      lemma.setTextColor(Color.WHITE);
      phonetic.setTextColor(Color.WHITE);
      senses.setTextColor(Color.WHITE);
    }
    // Any mode other than 0 or 1 leaves all three texts as the layout provides them.
    if (mode == 0) {
      lemma.setText(word.getLemma() + "");
      senses.setText(word.getSenses() + "");
      // A blank phonetic is shown as empty text instead of its raw value.
      if (!StringUtils.isBlank(word.getPhonetic())) {
        phonetic.setText(word.getPhonetic() + "");
      } else {
        phonetic.setText("");
      }
    } else if (mode == 1) {
      lemma.setText(word.getSenses() + "");
      phonetic.setVisibility(View.GONE);
      // For example, the senses "run" and "flee" become "run; flee".
      senses.setText(org.apache.commons.lang3.StringUtils.join(word.getSenseList(), "; "));
    }
    return view;
  }
}
