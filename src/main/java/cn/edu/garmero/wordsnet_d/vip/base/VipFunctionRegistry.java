package cn.edu.garmero.wordsnet_d.vip.base;

import cn.edu.garmero.wordsnet_d.enums.ContentType;
import cn.edu.garmero.wordsnet_d.listener.PairListener;
import cn.edu.garmero.wordsnet_d.listener.PurchaseListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The paid study functions (word pictures, mnemonics) and the listeners that hear of their
 * purchases and VIP status. Status changes come from the functions' AbstractVip entries.
 */
public class VipFunctionRegistry {

    /** Days of an opening that counts as permanent, as AbstractVip.isLifetime counts them. */
    public static final int PERMANENT_DAYS = 7440;

    /** A product's month count (zmWealth) from which it opens its function permanently. */
    public static final int PERMANENT_WEALTH = 240;

    public enum PackageType {
        PIC(ContentType.PIC), Mnemonic(ContentType.Mnemonic);

        public final String displayName;
        public final ContentType contentType;

        PackageType(ContentType contentType) {
            this.contentType = contentType;
            this.displayName = contentType.getLabel();
        }
    }

    public enum VipStatus {
        VIP_NOT_OPEN, VIP_OPEN, VIP_TRIAL, VIP_TIMEOUT, VIP_UNKNOWN;

        static VipStatus of(cn.edu.garmero.wordsnet_d.enums.VipStatus status) {
            return valueOf(status.name());
        }
    }

    private static final List<PurchaseListener> listeners = new CopyOnWriteArrayList<>();

    /** Hands the status changes of the two functions' VIP entries on to the listeners. */
    private static final PairListener statusForwarder = (contentType, status) -> {
        for (PackageType type : PackageType.values()) {
            if (type.contentType == contentType) {
                for (PurchaseListener listener : listeners) {
                    listener.onStatusChanged(type, VipStatus.of(status));
                }
            }
        }
    };

    public static void addListener(PurchaseListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        AbstractVip.addListener(statusForwarder);
    }

    public static void register(PurchaseListener listener) {
        addListener(listener);
    }

    public static void removeListener(PurchaseListener listener) {
        listeners.remove(listener);
    }

    public static void unregister(PurchaseListener listener) {
        removeListener(listener);
    }

    public static void notifyPurchaseSuccess(PackageType type) {
        for (PurchaseListener listener : listeners) {
            listener.onPurchaseSuccess(type);
        }
    }

    public static void notifyPurchaseFailed(PackageType type) {
        for (PurchaseListener listener : listeners) {
            listener.onPurchaseFailed(type);
        }
    }

    public static void notifyNetworkError() {
        for (PurchaseListener listener : listeners) {
            listener.onNetworkError();
        }
    }
}
