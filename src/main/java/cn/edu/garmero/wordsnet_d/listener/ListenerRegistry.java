/*
 * Keeps one process-wide list of IndexListener callbacks and forwards each index passed to
 * notifyIndex to every registered listener, in registration order.
 */
package cn.edu.garmero.wordsnet_d.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听器注册中心：管理索引变化监听器
 */
public class ListenerRegistry {

    private final List<IndexListener> indexListeners = new ArrayList<>();

    private ListenerRegistry() {}

    private static ListenerRegistry instance;

    public static ListenerRegistry getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }


    /**
     * 通知索引变化
     */
    public void notifyIndex(int index) {
        for (IndexListener listener : indexListeners) {
            listener.onIndex(index);
        }
    }

    /**
     * 注册索引变化监听器
     */
    public void register(IndexListener listener) {
        // Null and already-registered listeners (matched by equals) are ignored, so each listener
        // is called at most once per notification.
        if (listener != null && !indexListeners.contains(listener)) {
            indexListeners.add(listener);
        }
    }

    /**
     * 注销索引变化监听器
     */
    public void unregister(IndexListener listener) {
        if (listener != null) {
            indexListeners.remove(listener);
        }
    }

}
