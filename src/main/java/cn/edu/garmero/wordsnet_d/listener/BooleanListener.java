package cn.edu.garmero.wordsnet_d.listener;

/**
 * 布尔状态监听接口：通知布尔值变化的回调
 */
public interface BooleanListener {
    /**
     * 状态变化时回调
     * @param value 新的布尔值
     */
    void onChanged(boolean value);
}
