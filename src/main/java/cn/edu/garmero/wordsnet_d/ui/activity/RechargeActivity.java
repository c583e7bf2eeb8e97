/*
 * Runs the recharge store: products load into one list, Alipay, WeChat and QQ are offered in a
 * second list, and the pay button creates a server order for the chosen product and method, then
 * hands it to the matching payment SDK. selectedIndex and selectedPayType are shared by the list
 * click handlers, onClick and createOrder, so the order endpoint and the SDK branch both read the
 * same method. Payment outcomes arrive through payCallback, which is registered with
 * PayCallbackActivity in initView and removed in onDestroy. Success refreshes the balance, then
 * sets result 1 and finishes; failure only sets result 7.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.PurchaseRepository;
import cn.edu.garmero.wordsnet_d.adapter.IconTextAdapter;
import cn.edu.garmero.wordsnet_d.adapter.ProductAdapter;
import cn.edu.garmero.wordsnet_d.api.ApiService;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.bean.PayMethod;
import cn.edu.garmero.wordsnet_d.bean.json.Order;
import cn.edu.garmero.wordsnet_d.bean.json.ProductList;
import cn.edu.garmero.wordsnet_d.bean.pay.AliPayHelper;
import cn.edu.garmero.wordsnet_d.bean.pay.Product;
import cn.edu.garmero.wordsnet_d.bean.pay.QqPayHelper;
import cn.edu.garmero.wordsnet_d.bean.pay.WxPayRequest;
import cn.edu.garmero.wordsnet_d.callback.PlayerControl;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.pay.PayCallbackActivity;
import cn.edu.garmero.wordsnet_d.ui.view.WrapListView;
import cn.edu.garmero.wordsnet_d.util.ChannelUtil;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import app.icons.ElraVex;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：商城界面
 **/
public class RechargeActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * 支付结果回调：onStart 为支付失败，onStop 为支付成功
     **/
    private final PlayerControl payCallback = new PlayerControl() {
        @Override
        public void onStart() {
            onPayFailed();
        }

        @Override
        public void onStop() {
            // Success does not finish at once; onPaySuccess first refetches the balance.
            onPaySuccess();
        }
    };
    /**
     * 微信平台SDK实例
     **/
    private IWXAPI wxApi;
    /**
     * QQ 支付SDK实例
     **/
    private IOpenApi qqApi;

    /**
     * 支付方式
     **/
    private List<PayMethod> payTypes;
    /**
     * 选择的支付方式
     **/
    private PayMethod selectedPayType;
    /**
     * 产品列表
     **/
    private List<Product> products;
    /**
     * 充值金额列表
     **/
    private WrapListView amountList;
    /**
     * 充值金额列表适配器
     **/
    private ProductAdapter amountAdapter;
    /**
     * 充值金额选择下标
     **/
    private int selectedIndex = -1;
    /**
     * Holds the three methods from buildPayTypes; its clicks set selectedPayType.
     */
    private WrapListView payTypeList;
    /**
     * Tapping it opens the service agreement page in onClick.
     */
    private TextView protocolView;
    /**
     * Overwritten only when UserPreferences holds a non-empty tip, otherwise it keeps the layout's
     * text.
     */
    private TextView tipView;
    /**
     * 去支付按钮
     **/
    protected TextView payButton;

    @Override
    protected void onCreate(Bundle saveIntent) {
        super.onCreate(saveIntent);
        setContentView(R.layout.activity_recharge);
        // bindViews must run before initView, because initView attaches adapters and listeners to
        // the views found here and would otherwise dereference null fields.
        bindViews();
        initView();
    }

    /**
     * 通过findViewById把所有View绑定到变量
     **/
    private void bindViews() {
        amountList = findViewById(R.id.list_pay_amounts);
        protocolView = findViewById(R.id.txt_zmd_protocol);
        tipView = findViewById(R.id.txt_zmd_tip);
        payTypeList = findViewById(R.id.list_pay_type);
        payButton = findViewById(R.id.btn_recharge);
    }

    private void initView() {
        // products starts empty; loadProducts later clears and refills it, and
        // getSelectedProductId indexes into it with the clicked position.
        products = new ArrayList<>();
        amountAdapter = new ProductAdapter(products, this);
        amountList.setAdapter(amountAdapter);
        amountList.setOnItemClickListener((adapterView, view, position, id) -> {
            amountAdapter.setSelectedPosition(position);
            // The clicked row position is stored directly as the product index. It stays -1 until
            // the first click, which getSelectedProductId turns into -1 and onClick rejects.
            selectedIndex = position;
        });
        payTypes = buildPayTypes();
        // Alipay, index 0 of buildPayTypes, is the method used until the user clicks another row.
        selectedPayType = payTypes.get(0);
        IconTextAdapter payTypeAdapter = new IconTextAdapter(this, payTypes);
        payTypeList.setAdapter(payTypeAdapter);
        payTypeList.setOnItemClickListener((adapterView, view, position, id) -> {
            payTypeAdapter.setSelectedIndex(position);
            selectedPayType = payTypes.get(position);
        });
        protocolView.setOnClickListener(this);
        payButton.setOnClickListener(this);
        String tip = UserPreferences.getPayTips();
        // An empty tip leaves tipView unchanged.
        if (tip.length() > 0) tipView.setText(tip);
        loadProducts();
        // Registers payCallback so payment results reported through PayCallbackActivity reach this
        // screen; onDestroy removes it again.
        PayCallbackActivity.addCallback(payCallback);
        // 初始化
        initTencentPays();
    }

    /**
     * 获取 充值产品列表
     **/
    private void loadProducts() {
        // The request is bound to this activity's lifecycle, shows a loading message while it
        // runs, and passes through RxUtils' IO-to-main transformer before the list is handled on
        // success.
        PurchaseRepository.getInstance().fetchProductList()
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(this, "正在获取商品列表..."))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<ProductList>() {
                    @Override
                    public void onSuccess(@NonNull ProductList productList) {
                        products.clear();
                        for (Product p : productList.getList()) {
                            // Only products of type 0 are kept. For example, server types [0, 1,
                            // 0] leave two rows, so clicked positions index this filtered list,
                            // not the server list.
                            if (p.getProductType() == 0) products.add(p);
                        }
                        amountAdapter.setProducts(products);
                    }
                });
    }

    /**
     * 构建请求对象
     **/
    private Observable<String> createOrderRequest(int productId) {
        // Every order request sends the saved token, the product id and the app's channel name;
        // only the endpoint depends on selectedPayType.
        String token = UserPreferences.getToken();
        String channel = ChannelUtil.getChannelName(this);
        ApiService svc = AppContainer.getInstance().api;
        if (selectedPayType == PayMethod.AliPay) {
            return svc.createAliPayOrder(token, productId, channel);
        } else if (selectedPayType == PayMethod.WECHAT) {
            return svc.createWxOrder(token, productId, channel);
        }
        // Any method other than Alipay or WeChat falls through to the QQ order endpoint.
        return svc.createQqOrder(token, productId, channel);
    }

    protected int getSelectedProductId() {
        int p = selectedIndex;
        // Returns -1 when nothing is selected or the stored index no longer fits the list. For
        // example, selectedIndex 3 after a reload that left two products gives -1, which onClick
        // treats as no selection.
        if (p < 0 || p >= products.size()) return -1;
        return products.get(selectedIndex).getId();
    }

    private void initQqApi() {
        qqApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
    }

    private void initWxApi() {
        // The WeChat API is created on the application context and registered with the same app
        // id; payByWeChat and createOrder use this instance.
        wxApi = WXAPIFactory.createWXAPI(ZMApplication.instance, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void onPayFailed() {
        // Reports result 7 without finishing, so the user stays on the store screen and can retry.
        setResult(7);
    }

    /**
     * 初始化付款API
     **/
    private void initTencentPays() {
        // Both SDK handles must exist before payByWeChat or payByQq runs, since those dereference
        // wxApi and qqApi without a null check.
        initWxApi();
        initQqApi();
    }

    @Override
    public void onClick(View v) {
        if (v == protocolView) {
            // Opens the recharge and value-added service agreement through ElraVex.INSTANCE.open,
            // with the agreement title as the page title.
            ElraVex.INSTANCE.open(this, "http://m.vocab.example/app/protocol.html", null,
                    "乐词充值及增值服务协议", false, 0, null);
        } else if (v == payButton) {
            int productId = getSelectedProductId();
            // -1 means no valid product row, so a toast asks the user to pick an amount and no
            // order is created.
            if (productId == -1) {
                ToastUtils.showToastAsync("请先选择充值金额");
                return;
            }
            // Dispatches on the method picked in the method list. Every branch ends in
            // createOrder; the WeChat and QQ branches get there only after their client checks
            // pass.
            switch (selectedPayType) {
                case AliPay:
                    payByAliPay(productId);
                    break;
                case WECHAT:
                    payByWeChat(productId);
                    break;
                case QQ:
                    payByQq(productId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 支付宝付款入口
     **/
    private void payByAliPay(int productId) {
        // Alipay has no client check here and goes straight to order creation.
        createOrder(productId);
    }

    /**
     * 调用QQ支付
     **/
    private void payByQq(int productId) {
        // Each QQ check returns early with a toast, so no order is created or stored when the
        // client is missing or lacks the pay API.
        if (!qqApi.isMobileQQInstalled()) {
            ToastUtils.showToastAsync("QQ客户端未安装，请确认");
            return;
        }
        if (!qqApi.isMobileQQSupportApi("pay")) {
            ToastUtils.showToastAsync("该版本QQ客户端暂不支持支付");
            return;
        }
        // createOrder reads this field twice: to pick the order endpoint and, once the response
        // arrives, to pick the SDK branch.
        selectedPayType = PayMethod.QQ;
        createOrder(productId);
    }

    /**
     * 调用微信支付
     **/
    private void payByWeChat(int productId) {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showToastAsync("微信客户端未安装,请确认");
            return;
        }
        // The client's reported supported API level must be at least 0x22000001; any lower value
        // stops with a toast before an order exists.
        if (wxApi.getWXAppSupportAPI() < 0x22000001) {
            ToastUtils.showToastAsync("该版本微信客户端暂不支持支付");
            return;
        }
        selectedPayType = PayMethod.WECHAT;
        createOrder(productId);
    }

    /**
     * 创建订单
     **/
    private void createOrder(int productId) {
        // The request is built for the current method and shows an order creation message while it
        // runs; the raw JSON string reply is parsed on success.
        createOrderRequest(productId)
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(this, "正在创建订单...."))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>(true) {
                    @Override
                    public void onSuccess(@NonNull String s) {
                        // 解析json 决定使用什么支付方式
                        try {
                            JSONObject json = new JSONObject(s);
                            // A false success flag shows the failure toast. A missing key or
                            // malformed reply throws JSONException, which the catch below turns
                            // into the same toast.
                            if (json.getBoolean("success")) {
                                Order order = AppContainer.getInstance().gson.fromJson(json.getString("order"), Order.class);
                                // The numeric id is copied into the string orderId and buyerId
                                // into userId before the order is stored, so the saved record
                                // carries both fields.
                                order.setOrderId("" + order.getId());
                                order.setUserId(order.getBuyerId());
                                // 入库
                                WordDao.getInstance().insertOrder(order);
                                // 调用支付SDK
                                if (selectedPayType == PayMethod.AliPay) {
                                    // The Alipay helper gets the string under the data key
                                    // together with payCallback, so its outcome comes back through
                                    // onPayFailed or onPaySuccess.
                                    new AliPayHelper(RechargeActivity.this, payCallback, order, false)
                                            .pay(json.getString("data"));
                                } else if (selectedPayType == PayMethod.WECHAT) {
                                    // The WeChat and QQ helpers read the order and the whole reply
                                    // through static fields, so these must be assigned before the
                                    // request object is created and sent.
                                    WxPayRequest.order = order;
                                    WxPayRequest.payParams = json;
                                    new WxPayRequest().sendPayRequest(wxApi);
                                } else if (selectedPayType == PayMethod.QQ) {
                                    QqPayHelper.order = order;
                                    QqPayHelper.payParams = json;
                                    new QqPayHelper().sendQqPayRequest(qqApi);
                                }
                            } else ToastUtils.showToastAsync("创建订单失败，请稍后再试");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToastAsync("创建订单失败，请稍后再试");
                        }
                    }
                });
    }

    // 构建所有支付方式
    List<PayMethod> buildPayTypes() {
        // The order of this list sets the rows of the method list and makes Alipay the default at
        // index 0.
        ArrayList<PayMethod> list = new ArrayList<>();
        list.add(PayMethod.AliPay);
        list.add(PayMethod.WECHAT);
        list.add(PayMethod.QQ);
        return list;
    }


    public void onPaySuccess() {
        // Refetches the balance with a loading message; only its success callback sets result 1
        // and finishes the activity.
        PurchaseRepository.getInstance().fetchZmdBalance()
                .compose(RxUtils.fetchWithCache(this, "加载中...", false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        setResult(1);
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the payCallback that initView registered, so each registration has a matching
        // removal.
        PayCallbackActivity.removeCallback(payCallback);
    }
}
