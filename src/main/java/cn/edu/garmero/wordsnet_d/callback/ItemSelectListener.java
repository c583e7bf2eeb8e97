/*
 * Callback receiving the tag view that was clicked.
 */
package cn.edu.garmero.wordsnet_d.callback;

import cn.edu.garmero.wordsnet_d.ui.view.tag.BaseTagView;

public interface ItemSelectListener {
    void onItemClick(BaseTagView view);
}
