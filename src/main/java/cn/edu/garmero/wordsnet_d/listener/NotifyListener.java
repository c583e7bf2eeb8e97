package cn.edu.garmero.wordsnet_d.listener;

/**
 * 通用通知监听接口
 */
public interface NotifyListener {
    /**
     * 通知时回调
     */
    void onNotify();
}
