package cn.edu.garmero.wordsnet_d.listener;

import cn.edu.garmero.wordsnet_d.vip.base.VipFunctionRegistry;

/**
 * Hears, through VipFunctionRegistry, how a purchase of a study function ended and when the
 * function's VIP status changes.
 */
public interface PurchaseListener {

    void onPurchaseSuccess(VipFunctionRegistry.PackageType packageType);

    void onPurchaseFailed(VipFunctionRegistry.PackageType packageType);

    void onNetworkError();

    void onStatusChanged(VipFunctionRegistry.PackageType packageType, VipFunctionRegistry.VipStatus status);
}
