package cn.edu.garmero.wordsnet_d.ui.fragment.login;

import android.os.Handler;
import android.os.Looper;

import cn.edu.garmero.wordsnet_d.listener.RefreshListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screens that show the user's punch days, told on the main thread when the punch days stored
 * on this device were reloaded from the server (after a login or on a screen's own fetch).
 */
public class ListenerRegistry {
    private static final CopyOnWriteArrayList<RefreshListener> listeners = new CopyOnWriteArrayList<>();

    public static void register(RefreshListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public static void unregister(RefreshListener listener) {
        listeners.remove(listener);
    }

    public static void notifyRefresh() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (RefreshListener listener : listeners) {
                listener.onRefresh();
            }
        });
    }
}
