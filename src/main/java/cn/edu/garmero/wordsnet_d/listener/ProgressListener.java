package cn.edu.garmero.wordsnet_d.listener;

/**
 * 进度监听接口：进度更新时的回调
 */
public interface ProgressListener {
    /**
     * 进度更新时回调
     * @param progress 当前进度
     * @param max 最大值
     */
    void onProgress(int progress, int max);
}
