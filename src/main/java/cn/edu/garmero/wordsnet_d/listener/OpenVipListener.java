package cn.edu.garmero.wordsnet_d.listener;

import cn.edu.garmero.wordsnet_d.vip.event.VipEventBus;

/**
 * Hears how an order of VIP ended: opened, refused, or not sent for want of a network.
 */
public interface OpenVipListener {
    void onOpenVipSuccess(VipEventBus.OpenType openType);

    void onOpenVipError(VipEventBus.OpenType openType);

    void onBadNetwork();
}
