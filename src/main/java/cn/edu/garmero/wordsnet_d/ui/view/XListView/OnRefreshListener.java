/*
 * Callback fired when a header pull passes the threshold, or from startRefreshing.
 */
package cn.edu.garmero.wordsnet_d.ui.view.XListView;

public interface OnRefreshListener {
    void onRefresh();
}
