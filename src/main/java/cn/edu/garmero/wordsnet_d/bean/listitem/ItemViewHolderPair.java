/*
 * Binds a row View to its ItemViewHolder. Both are set once in the constructor and have no
 * setters, so the pairing never changes.
 */
package cn.edu.garmero.wordsnet_d.bean.listitem;

import android.view.View;

public class ItemViewHolderPair {

    private View view;
    private ItemViewHolder holder;

    public ItemViewHolderPair(View view, ItemViewHolder holder) {
        this.view = view;
        this.holder = holder;
    }

    public View getView() {
        return view;
    }

    public ItemViewHolder getHolder() {
        return holder;
    }
}
