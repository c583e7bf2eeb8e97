/*
 * Renders phrase-book entries as rows whose look and tap behaviour depend on the owning
 * DywordsBookActivity's showExplain and editMode flags. With showExplain off, a row shows a flip
 * view that flips when tapped outside edit mode. With showExplain on, a row shows phrase and
 * explanation, and a tap opens the detail screen. In edit mode, each row's checkbox adds or
 * removes its phrase in the activity's static selectedWords and then asks the activity to update
 * its action button.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.list.ComparableListAdapter;
import cn.edu.garmero.wordsnet_d.bean.ItemViewHolder;
import cn.edu.garmero.wordsnet_d.bean.review.DyWordBean;
import cn.edu.garmero.wordsnet_d.ui.activity.DywordDetailActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.DywordsBookActivity;

import java.util.ArrayList;

/**
 * 单词本适配器
 */
public class DywordsBookAdapter extends ComparableListAdapter<DyWordBean> {
    private final LayoutInflater inflater;
    private final DywordsBookActivity activity;

    public DywordsBookAdapter(DywordsBookActivity activity, ArrayList<DyWordBean> words) {
        // The list goes to ComparableListAdapter, from which getItem reads.
        super(words); // 给父类设置数据
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = inflater.inflate(R.layout.listitem_dyword, null);
            holder.bottomLayout = convertView.findViewById(R.id.listitem_dyword_bottom_layout);
            holder.leftLayout = convertView.findViewById(R.id.listitem_value_layout);
            holder.subtitleView = convertView.findViewById(R.id.listitem_value);
            holder.detailView = convertView.findViewById(R.id.listitem_translation);
            holder.priceView = convertView.findViewById(R.id.listitem_comment);
            holder.checkBox = convertView.findViewById(R.id.listitem_check);
            holder.topLayout = convertView.findViewById(R.id.listitem_dyword_top_layout);
            holder.flipView = convertView.findViewById(R.id.listitem_dyword_show_layout);
            holder.countView = convertView.findViewById(R.id.listitem_dyword_show_value);
            holder.labelView = convertView.findViewById(R.id.listitem_dyword_show_measure);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Listeners are reattached on every bind so a recycled row acts on its new phrase, not the
        // one it showed before.
        final DyWordBean dyWord = getItem(position);
        convertView.setOnClickListener(view -> {
            // showExplain is checked first, so in explain mode a tap opens the details even while
            // editing.
            if (activity.showExplain) {
                DywordDetailActivity.start(activity, dyWord.getId());
            } else if (!activity.editMode) { //非编辑模式
                holder.flipView.flip();
            }
        });
        holder.countView.setText(dyWord.getPhrase());
        holder.labelView.setText(dyWord.getExplanation());
        holder.subtitleView.setText(dyWord.getPhrase());
        holder.detailView.setVisibility(View.GONE);
        holder.priceView.setText(dyWord.getExplanation());

        if (!activity.showExplain) { // 不显示解释
            holder.topLayout.setVisibility(View.GONE);
            holder.flipView.setVisibility(View.VISIBLE);
            // Resets to the first face so a recycled row that was flipped earlier does not show
            // its back side for a new phrase.
            holder.flipView.setCurrentLayout(0);
        } else { // 开启显示解释开关
            holder.topLayout.setVisibility(View.VISIBLE);
            holder.flipView.setVisibility(View.GONE); // 隐藏自定义控件
        }
        // Set before setChecked below, so if that call changes the state, this row's phrase is the
        // one added or removed; the contains check keeps a phrase from being added twice.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && (!DywordsBookActivity.selectedWords.contains(dyWord))) {
                DywordsBookActivity.selectedWords.add(dyWord);
            } else if (!isChecked) {
                DywordsBookActivity.selectedWords.remove(dyWord);
            }

            if (DywordsBookAdapter.this.activity != null) {
                DywordsBookAdapter.this.activity.updateActionButton();
            }
        });
        // 编辑模式
        if (activity.editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(DywordsBookActivity.selectedWords.contains(dyWord));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }
}
