package cn.edu.garmero.wordsnet_d.listener;

/**
 * 进度变化监听接口
 */
public interface ProgressChangeListener {
    /**
     * 进度变化时回调
     * @param newProgress 新进度
     * @param max 最大值
     */
    void onProgressChanged(int newProgress, int max);
}
