/*
 * Callback fired when the footer is pulled past its threshold or tapped.
 */
package cn.edu.garmero.wordsnet_d.ui.view.XListView;

public interface OnLoadMoreListener2 {
    void onLoadMore();
}
