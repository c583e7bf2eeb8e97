package cn.edu.garmero.wordsnet_d.listener;

/**
 * 动作监听接口：执行特定动作时的回调
 */
public interface ActionListener {
    /**
     * 动作执行时回调
     */
    void onAction();
}
