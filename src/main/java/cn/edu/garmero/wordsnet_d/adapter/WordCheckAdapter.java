/*
 * Shows words in checkable rows for UnlearnWordsActivity: tapping a row opens its detail screen,
 * and ticking the box adds the word to UnlearnWordsActivity's static selectedWords or removes it.
 * Each box change posts message 1 to the supplied Handler, so its owner can react to the new
 * selection. Rows are recycled through an ItemViewHolder kept in the view's tag.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.list.ComparableListAdapter;
import cn.edu.garmero.wordsnet_d.bean.ItemViewHolder;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.WordDetailActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.UnlearnWordsActivity;

import java.util.ArrayList;

public class WordCheckAdapter extends ComparableListAdapter<WordBean> {
  private final Handler handler;
  private final LayoutInflater inflater;
  private final Activity activity;
  /**
   * Holds only the most recently inflated row; getView works on convertView once it has been
   * assigned.
   */
  private View currentView;

  public WordCheckAdapter(
    Activity activity,
    ArrayList<WordBean> list,
    Handler handler
  ) {
    super(list);
    this.activity = activity;
    this.handler = handler;
    this.inflater = (LayoutInflater) activity.getSystemService(
      Context.LAYOUT_INFLATER_SERVICE
    );
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      currentView = inflater.inflate(R.layout.item_checkable_list, null);
      ItemViewHolder holder = new ItemViewHolder();
      holder.bottomLayout =
        (LinearLayout) currentView.findViewById(R.id.layout_bottom);
      holder.leftLayout =
        (LinearLayout) currentView.findViewById(R.id.layout_left);
      holder.subtitleView =
        (TextView) currentView.findViewById(R.id.item_lemma);
      holder.detailView = (TextView) currentView.findViewById(R.id.item_phonetic);
      holder.priceView = (TextView) currentView.findViewById(R.id.item_senses);
      holder.checkBox = (CheckBox) currentView.findViewById(R.id.check_box);
      currentView.setTag(holder);
      convertView = currentView;
    }
    final WordBean word = getItem(position);
    ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
    // The detail screen receives this word's id as a string, together with index 0.
    convertView.setOnClickListener(
      (
        view
      ) ->
        WordDetailActivity.Companion.start(activity, "" + word.getWordId(), 0)
    );

    holder.bottomLayout.setVisibility(View.VISIBLE);
    holder.detailView.setVisibility(View.VISIBLE);
    holder.leftLayout.setVisibility(View.VISIBLE);
    holder.detailView.setText(word.getPhonetic());
    holder.priceView.setText(word.getSenses());
    holder.subtitleView.setText(word.getLemma());
    // The listener is replaced before setChecked below, so when a recycled row's box changes
    // state, it acts on the current word and not on the word the row showed before. Because the
    // checked state then equals membership, that call adds or removes nothing but still posts
    // message 1.
    holder.checkBox.setOnCheckedChangeListener(
      (
        compoundButton,
        isChecked
      ) -> {
        // The contains check keeps a word from being added twice.
        if (isChecked && !UnlearnWordsActivity.selectedWords.contains(word)) {
          UnlearnWordsActivity.selectedWords.add(word);
        } else if (!isChecked) {
          UnlearnWordsActivity.selectedWords.remove(word);
        }
        handler.sendMessage(handler.obtainMessage(1));
      }
    );
    holder.checkBox.setVisibility(View.VISIBLE);
    holder.checkBox.setChecked(UnlearnWordsActivity.selectedWords.contains(word));
    return convertView;
  }

}
