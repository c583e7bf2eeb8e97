/*
 * Lists words for UserWordsBookActivity and reads the activity's languageMode and editing flags
 * each time a row is bound. In languageMode 0 a row shows lemma, phonetic and senses and opens the
 * detail screen; in any other mode it shows a flip card whose faces depend on that mode. While
 * editing, a checkbox mirrors and updates the activity's static selectedWords. For modes below 3,
 * a date header appears above the first row of each review day. The id string built from the
 * supplier is recomputed at construction and after every notifyDataSetChanged, so detail clicks
 * pass the current ids.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.ItemViewHolder;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.WordDetailActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.UserWordsBookActivity;
import cn.edu.garmero.wordsnet_d.util.ClickUtils;
import cn.edu.garmero.wordsnet_d.util.DateUtil;

import androidx.arch.core.util.Function;

import java.util.ArrayList;
import java.util.List;

public class WordListAdapter2 extends BaseAdapter {
  private final UserWordsBookActivity activity;
  private final List<WordBean> words;
  private final int mode;
  private final LayoutInflater inflater;
  /**
   * Comma-joined ids from idsSupplier, so ids 3, 7 and 9 become "3,7,9"; detail clicks pass this
   * string along with the row position to WordDetailActivity.
   */
  private String wordIds;
  /**
   * Applied with a null argument; it returns the id list to join.
   */
  private final Function<Void, List<Integer>> idsSupplier;

  public WordListAdapter2(
      UserWordsBookActivity activity,
      ArrayList<WordBean> words,
      int mode,
      Function<Void, List<Integer>> idsSupplier) {
    this.words = words;
    this.activity = activity;
    this.mode = mode;
    this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.idsSupplier = idsSupplier;
    refreshWordIds();
  }

  private void refreshWordIds() {
    wordIds = org.apache.commons.lang3.StringUtils.join(idsSupplier.apply(null), ",");
  }

  // Both times are shifted by 28800 s (8 h) before comparing the formatted dates
  private boolean isSameDayAsPrevious(WordBean word, int position) {
    // Needs a position of at least 1, which getView ensures by testing position 0 first.
    return DateUtil.formatDateSeconds(getItem(position - 1).getLastReviewTime() - 28800L)
        .equals(DateUtil.formatDateSeconds(word.getLastReviewTime() - 28800L));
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
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(
      int position,
      View convertView,
      ViewGroup parent) {
    ItemViewHolder holder;
    if (convertView == null) {
      holder = new ItemViewHolder();
      convertView = inflater.inflate(R.layout.item_checkable_list, null);
      holder.bottomLayout = convertView.findViewById(R.id.layout_bottom);
      holder.leftLayout = convertView.findViewById(R.id.layout_left);
      holder.rightLayout = convertView.findViewById(R.id.layout_right);
      holder.titleView = convertView.findViewById(R.id.item_title);
      holder.subtitleView = convertView.findViewById(R.id.item_lemma);
      holder.detailView = convertView.findViewById(R.id.item_phonetic);
      holder.priceView = convertView.findViewById(R.id.item_senses);
      holder.checkBox = convertView.findViewById(R.id.check_box);
      holder.topLayout = convertView.findViewById(R.id.layout_top);
      holder.flipView = convertView.findViewById(R.id.fl_word_item);
      holder.countView = convertView.findViewById(R.id.word_item_word);
      holder.labelView = convertView.findViewById(R.id.word_item_senses);
      convertView.setTag(holder);
    } else {
      holder = (ItemViewHolder) convertView.getTag();
    }

    View view = convertView;
    final WordBean word = getItem(position);
    // Hidden first because a recycled row may still show a header from its previous position.
    holder.rightLayout.setVisibility(View.GONE);
    // Modes 3 and 4, used by the difficult-word and searched lists, never show headers.
    if (this.mode < 3) {
      // For example, three rows reviewed on one day followed by one reviewed on the next day put
      // headers on rows 0 and 3.
      if (position == 0
          || !isSameDayAsPrevious(word, position)) {
        holder.rightLayout.setVisibility(View.VISIBLE);
        holder.titleView.setText(
            DateUtil.friendlyDate(word.getLastReviewTime()));
      }
    }
    // The click goes through ClickUtils with a 600 ms debounce window; the callback returns null
    // to satisfy its return type.
    ClickUtils.INSTANCE.setDebouncedClick(view, 600L, () -> {
      if (activity.languageMode == 0) {
         WordDetailActivity.Companion.start(activity, wordIds, position);
      } else {
        // While editing, taps do not turn the card.
        if (!activity.editing) {
          holder.flipView.flip();
        }
      }
      return null;
    });
    holder.subtitleView.setText(word.getLemma());
    holder.detailView.setText(word.getPhonetic());
    holder.priceView.setText(word.getSenses());

    if (activity.languageMode == 0) {
      holder.topLayout.setVisibility(View.VISIBLE);
      holder.flipView.setVisibility(View.GONE);
    } else {
      holder.topLayout.setVisibility(View.GONE);
      holder.flipView.setVisibility(View.VISIBLE);
      // Resets a recycled card to its first face.
      holder.flipView.setCurrentLayout(0);
      // languageMode 1 puts the lemma on the front and the senses on the back; any other non-zero
      // mode swaps them.
      if (activity.languageMode == 1) {
        holder.countView.setText(word.getLemma());
        holder.labelView.setText(word.getSenses());
      } else {
        holder.countView.setText(word.getSenses());
        holder.labelView.setText(word.getLemma());
      }
    }

    // Set before setChecked below, so a recycled row's state change acts on this row's word.
    holder.checkBox.setOnCheckedChangeListener(
        (
            compoundButton,
            isChecked) -> {
          if (isChecked && !UserWordsBookActivity.selectedWords.contains(word)) {
            UserWordsBookActivity.selectedWords.add(word);
          } else if (!isChecked) {
            UserWordsBookActivity.selectedWords.remove(word);
          }
          // updateBottomButton is only called once the activity's pagerAdapter exists.
          if (activity.pagerAdapter != null) {
            activity.updateBottomButton();
          }
        });
    if (activity.editing) {
      holder.checkBox.setVisibility(View.VISIBLE);
      holder.checkBox.setChecked(UserWordsBookActivity.selectedWords.contains(word));
    } else {
      holder.checkBox.setVisibility(View.GONE);
    }
    return convertView;
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    // Keeps wordIds in step with the supplier whenever the list redraws, for example after
    // WordBookTabsAdapter appends a page.
    refreshWordIds();
  }
}
