/*
 * A tag that keeps its text and an inUpLayout flag telling which of two layouts holds it. A tap
 * hands the view to the ItemSelectListener, which can read both values and update the flag through
 * setIsInUpLayout.
 */
package cn.edu.garmero.wordsnet_d.ui.view.tag;

import android.content.Context;
import android.view.View;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.callback.ItemSelectListener;

public class SelectableTagView extends BaseTagView {

    private boolean inUpLayout;
    private String str;
    private ItemSelectListener listener;

    public SelectableTagView(Context context, String str, ItemSelectListener listener,
                             boolean inUpLayout) {
        super(context, str);
        // Kept apart from the shown text, so getStr returns the constructor string even if setText
        // is called later.
        this.str = str;
        this.listener = listener;
        this.inUpLayout = inUpLayout;
        setTextAppearance(context, R.style.tag_small_classes);
    }

    public boolean isInUpLayout() {
        return inUpLayout;
    }

    public String getStr() {
        return str;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(this);
    }

    public void setIsInUpLayout(boolean inUpLayout) {
        this.inUpLayout = inUpLayout;
    }
}
