package cn.edu.garmero.wordsnet_d.listener;

/**
 * Hears how a share to another app ended.
 */
public interface ShareResultListener {
    void onShareResult(boolean success);
}
