package cn.edu.garmero.wordsnet_d.callback;

/** Told the index of the tab a pager has moved to. */
public interface OnTabChangedListener {
    void onTabChanged(int newTabIndex);
}
