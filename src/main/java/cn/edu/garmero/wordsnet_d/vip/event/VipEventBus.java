package cn.edu.garmero.wordsnet_d.vip.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.edu.garmero.wordsnet_d.listener.OpenVipListener;

/**
 * Hands the end of a VIP order on to the screens listening for it. Copy-on-write, so a listener
 * may remove itself while it is told.
 */
public class VipEventBus {
    /** Where the VIP was ordered from. */
    public enum OpenType {
        GAME
    }

    private static final List<OpenVipListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(OpenVipListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(OpenVipListener listener) {
        listeners.remove(listener);
    }

    public static void postOpenVipSuccess(OpenType openType) {
        for (OpenVipListener listener : listeners) listener.onOpenVipSuccess(openType);
    }

    public static void postOpenVipError(OpenType openType) {
        for (OpenVipListener listener : listeners) listener.onOpenVipError(openType);
    }

    public static void postBadNetwork() {
        for (OpenVipListener listener : listeners) listener.onBadNetwork();
    }
}
