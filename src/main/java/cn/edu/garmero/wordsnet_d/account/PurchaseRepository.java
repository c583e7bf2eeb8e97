/*
 * Handles zmd purchases, the product list, the user's bought items and the zmd balance. Successful
 * server answers are saved into WordDao before they reach the subscriber. Every request is a cold
 * Observable subscribed on the IO scheduler, and the ones routed through AppContainer's cache use
 * that cache's keys to decide when the network is used. checkOrderStatus ties these together for
 * an order: it refreshes the balance separately, then fetches and stores the order and maps its
 * trade status to a toast and a PlayerControl call. That order subscription is bound to the banner
 * listener's lifecycle.
 */
package cn.edu.garmero.wordsnet_d.account;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi;
import cn.edu.garmero.wordsnet_d.bean.json.Order;
import cn.edu.garmero.wordsnet_d.bean.json.ProductList;
import cn.edu.garmero.wordsnet_d.bean.json.UserBought;
import cn.edu.garmero.wordsnet_d.callback.PlayerControl;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.exception.ServerException;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import cn.edu.garmero.wordsnet_d.util.JoinUtil;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.EmptyObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import io.reactivex.annotations.NonNull;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictDynamicKey;

import java.net.ConnectException;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class PurchaseRepository {

    private static PurchaseRepository instance;

    public static PurchaseRepository getInstance() {
        if (instance == null) {
            instance = new PurchaseRepository();
        }
        return instance;
    }

    /**
     * The raw reply becomes a JSONObject. When "success" is true, its "bought" field, itself a
     * JSON string, is parsed with Gson into an order list and saved. A false reply passes through
     * untouched for the caller to inspect, and invalid JSON or a missing field reaches the
     * subscriber as an error.
     */
    public Observable<JSONObject> buyWithZmd(String productId, boolean repurchase) {
        return AppContainer.getInstance().api
                .buyProduct(UserPreferences.getToken(), productId, repurchase)
                .subscribeOn(Schedulers.io())
                .map(s -> new JSONObject(s))
                .doOnNext(jsonObj -> {
                    if (jsonObj.getBoolean("success")) {
                        String boughtJson = jsonObj.getString("bought");
                        List orders = AppContainer.getInstance().gson.fromJson(
                                boughtJson,
                                new OrderListType(this).getType()
                        );
                        WordDao.getInstance().saveOrders(orders);
                    }
                });
    }

    public Observable<ProductList> fetchProductList() {
        // The API observable is handed to the cache provider, which decides whether to serve
        // stored data or run the request; no key is given, so there is one cached list for
        // everyone.
        return AppContainer
                .getInstance()
                .cache
                .getCommodityList(
                        AppContainer.getInstance().api.getCommodityList()
                )
                .subscribeOn(Schedulers.io());
    }

    public Observable<UserBought> getUserBought() {
        // The token is read when this method is called, not at subscription, and it keys the cache
        // entry so each token has its own stored result. While the device is connected, that entry
        // is evicted to force a fresh request; offline, the cached value is served.
        return AppContainer
                .getInstance()
                .cache
                .getUserBought(
                        AppContainer.getInstance().api.getUserBought(UserPreferences.getToken()),
                        new DynamicKey(
                                JoinUtil.join(UserPreferences.getToken())
                        ),
                        new EvictDynamicKey(
                                NetworkMonitor.getInstance().isConnected()
                        )
                )
                .subscribeOn(Schedulers.io())
                .doOnNext(userBought -> {
                    // Only a reply with success true replaces the saved orders with
                    // getBoughtAll(); a failed reply is still emitted to the subscriber.
                    if (userBought.success) {
                        WordDao.getInstance().saveOrders(
                                userBought.getBoughtAll()
                        );
                    }
                });
    }

    /**
     * The same request as getUserBought, for callers that read it as a fetch.
     */
    public Observable<UserBought> fetchUserBought() {
        return getUserBought();
    }

    public Observable<String> fetchZmdBalance() {
        return AppContainer.getInstance().api
                .getZmd(UserPreferences.getToken())
                .subscribeOn(Schedulers.io())
                .doOnNext(s -> {
                    JSONObject obj = new JSONObject(s);
                    // Only a successful reply updates the stored wealth from the integer "zmd"
                    // field; the raw string is emitted either way.
                    if (obj.getBoolean("success")) {
                        int wealth = obj.getInt("zmd");
                        WordDao.getInstance().saveWealth(wealth);
                    }
                });
    }

    /**
     * The balance request under the name the Kotlin callers read as a property (zmd).
     */
    public Observable<String> getZmd() {
        return fetchZmdBalance();
    }

    /**
     * Re-reads the balance after beans were spent, saving it locally like fetchZmdBalance.
     */
    public Observable<String> refresh() {
        return fetchZmdBalance();
    }

    public void checkOrderStatus(AdBannerListener bannerListener, String orderId, PlayerControl playerControl, boolean repurchase) {
        // The balance refresh is its own subscription: it is not bound to the banner lifecycle,
        // and the order lookup does not wait for it.
        getInstance().fetchZmdBalance().subscribe(new EmptyObserver<>());

        fetchOrder(orderId, repurchase)
                .compose(RxUtils.ioToMainTransformer())
                .compose(
                        RxUtils.bindLifecycle(bannerListener)
                )
                .subscribe(new CrashReportingObserver<BaseApi<Order>>() {
                    @Override
                    public void onResult(@NonNull BaseApi<Order> baseAPI) {
                        // A reply without success or without data is treated as a lookup failure,
                        // giving a toast and playerControl.onStart().
                        if (baseAPI.success && baseAPI.getData() != null) {
                            Order order = baseAPI.getData();
                            // Trade statuses 1 and 0 end with onStop, while 2 and any unknown
                            // status end with onStart. Only 1, 2 and 0 show a toast.
                            if (order.getTradeStatus() == 1) {
                                ToastUtils.showToastAsync("充值成功");
                                playerControl.onStop();
                            } else if (order.getTradeStatus() == 2) {
                                ToastUtils.showToastAsync("充值失败，请联系客服");
                                playerControl.onStart();
                            } else if (order.getTradeStatus() == 0) {
                                ToastUtils.showToastAsync("订单处理中，请稍候");
                                playerControl.onStop();
                            } else {
                                playerControl.onStart();
                            }
                        } else {
                            ToastUtils.showToastAsync("获取订单状态失败，请稍后再试");
                            playerControl.onStart();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only ConnectException and ServerException get a toast and onStart; any
                        // other error is left to the base observer, and PlayerControl is not
                        // called.
                        if (e instanceof ConnectException) {
                            ToastUtils.showToastAsync("网络未连接，获取订单状态失败，请稍后再试");
                            playerControl.onStart();
                        } else if (e instanceof ServerException) {
                            ToastUtils.showToastAsync("请确认网络是否连接，获取订单状态失败，请稍后再试");
                            playerControl.onStart();
                        }
                    }
                });
    }

    private Observable<BaseApi<Order>> fetchOrder(String orderId, boolean repurchase) {
        // A repurchase asks for order type 2, otherwise type 1. A found order replaces the local
        // copy in doOnNext, which runs before the subscriber's onResult, so the database already
        // holds the status being shown.
        return AppContainer
                .getInstance()
                .api
                .getOrder(UserPreferences.getToken(), orderId, repurchase ? 2 : 1)
                .subscribeOn(Schedulers.io())
                .doOnNext(orderBean -> {
                    if (orderBean.success && orderBean.getData() != null) {
                        Order order = orderBean.getData();
                        WordDao.getInstance().replaceOrder(order);
                    }
                });
    }
}
