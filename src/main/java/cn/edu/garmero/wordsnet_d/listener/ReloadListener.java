package cn.edu.garmero.wordsnet_d.listener;

/**
 * 重新加载监听接口：请求重新加载数据时的回调
 */
public interface ReloadListener {
    /**
     * 请求重新加载时回调
     */
    void onReload();
}
