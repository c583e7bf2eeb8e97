/*
 * Relays payment results from a screen to listeners kept in one static list shared by every
 * instance. Subclasses call startPayment once the payment SDK reports success. The order check
 * answers through orderResult, which either relays success to every listener or goes through
 * onPayFailed, and both paths finish the screen.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.pay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.edu.garmero.wordsnet_d.account.PurchaseRepository;
import cn.edu.garmero.wordsnet_d.callback.PlayerControl;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity;

/**
 * 第三方支付（微信、QQ钱包）结果回调页面的基类。
 * 支付页面通过 {@link #addCallback} 注册回调；SDK 回调支付成功后由 {@link #startPayment} 向服务器确认订单状态，
 * 结果分发给所有已注册的回调：onStop 表示支付成功（或处理中），onStart 表示支付失败。
 */
public class PayCallbackActivity extends BaseActivity {

    /**
     * Static, so listeners outlive any one screen and must be removed by their owners; the
     * copy-on-write list lets a listener remove itself while being notified, since iteration walks
     * a snapshot.
     */
    private static final List<PlayerControl> callbacks = new CopyOnWriteArrayList<>();

    public static void addCallback(PlayerControl callback) {
        // A null listener or one already registered is ignored, so each listener is notified at
        // most once per result.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeCallback(PlayerControl callback) {
        callbacks.remove(callback);
    }

    /**
     * 订单确认结果：成功时通知各回调并关闭页面，失败时走 {@link #onPayFailed}
     */
    private final PlayerControl orderResult = new PlayerControl() {
        @Override
        public void onStart() {
            onPayFailed();
        }

        @Override
        public void onStop() {
            for (PlayerControl callback : callbacks) {
                callback.onStop();
            }
            finish();
        }
    };

    /**
     * SDK 返回支付成功后，向服务器查询订单状态
     *
     * @param orderId    订单号
     * @param repurchase 是否为续费/重新购买的订单
     */
    protected void startPayment(String orderId, boolean repurchase) {
        // Passes orderResult rather than the registered listeners, so finishing the screen is
        // handled in one place.
        PurchaseRepository.getInstance().checkOrderStatus(this, orderId, orderResult, repurchase);
    }

    /**
     * 支付失败：通知各回调并关闭页面
     */
    public void onPayFailed() {
        for (PlayerControl callback : callbacks) {
            callback.onStart();
        }
        finish();
    }
}
