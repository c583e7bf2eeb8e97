package cn.edu.garmero.wordsnet_d.listener;

/**
 * 刷新监听接口：数据刷新时的回调
 */
public interface RefreshListener {
    /**
     * 刷新时回调
     */
    void onRefresh();
}
