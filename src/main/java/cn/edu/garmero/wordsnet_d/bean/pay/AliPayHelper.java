/*
 * Runs an Alipay payment on a background thread and handles the outcome on the thread that built
 * the helper. pay passes a non-empty order string to startPayTask, whose thread calls
 * PayTask.payV2 and posts the result map as message 1 to the inner handler. The handler wraps the
 * map in AliPayResult and branches on its status. A paid total that matches the order amount goes
 * on to PurchaseRepository's order status check, and a pending status only shows a toast. Any
 * other status deletes stale orders through WordDao before a failure toast.
 */
package cn.edu.garmero.wordsnet_d.bean.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.account.PurchaseRepository;
import cn.edu.garmero.wordsnet_d.bean.json.Order;
import cn.edu.garmero.wordsnet_d.callback.PlayerControl;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import cn.edu.garmero.wordsnet_d.util.ContextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝充值辅助类
 */
public class AliPayHelper {
    private final AdBannerListener view;
    private final Context context;
    private final Handler handler;
    private final PlayerControl payCallback;
    private final Order order;
    private final boolean refreshOnSuccess;

    public AliPayHelper(AdBannerListener view, PlayerControl payCallback, Order order, boolean refreshOnSuccess) {
        // Handler is built without a Looper argument, so the helper must be created on a thread
        // that has one, and all result toasts and follow-up calls run on that thread.
        handler = new AliPayHandler();
        this.view = view;
        this.context = ContextUtils.toContext(view);
        this.payCallback = payCallback;
        this.order = order;
        this.refreshOnSuccess = refreshOnSuccess;
    }


    private void startPayTask(final String payInfo) {
        Runnable runnable = () -> {
            // payV2 blocks until the payment flow ends, which is why it runs on its own thread;
            // context must be an Activity, or the cast throws on that thread.
            PayTask aliPay = new PayTask((Activity) context);
            Map<String, String> result = aliPay.payV2(payInfo, true);

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        };
        new Thread(runnable).start();
    }

    public void pay(String payInfo) {
        if (payInfo != null && payInfo.length() > 0) {
            startPayTask(payInfo);
        }
    }



    @SuppressLint("HandlerLeak")
    class AliPayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult(
                            (Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResultStatus();
                    // resultStatus 为9000: 支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        String totalAmount = payResult.getResultValue("total_amount");
                        // The paid total is compared exactly as a double: an order amount of 6.0
                        // and a total_amount of "6.00" both give 6.0, so the check proceeds.
                        if (order != null && order.getOrderAmount() != Double.parseDouble(totalAmount)) {
                            Toast.makeText(context, "充值失败，充值金额与价格不符", Toast.LENGTH_SHORT).show();
                        } else {
                            PurchaseRepository.getInstance().checkOrderStatus(view, order.getOrderId(), payCallback, refreshOnSuccess);
                        }
                    } else {
                        // “8000”: 支付结果确认中
                        if (TextUtils.equals(resultInfo, "8000")) {
                            Toast.makeText(context, "充值结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值: 支付失败
                            WordDao.getInstance().deleteStaleOrders();
                            Toast.makeText(context, "充值失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case 2: {
                    Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    }


}
