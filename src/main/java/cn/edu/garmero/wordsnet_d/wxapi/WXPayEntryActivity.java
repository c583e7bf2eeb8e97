/*
 * Receives WeChat payment results and passes them to the PayCallbackActivity base class. The SDK
 * parses each intent from onCreate or onNewIntent and calls onResp, which acts on one response
 * type only and picks a step by error code.
 */
package cn.edu.garmero.wordsnet_d.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.edu.garmero.wordsnet_d.bean.pay.WxPayRequest;
import cn.edu.garmero.wordsnet_d.ui.activity.pay.PayCallbackActivity;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends PayCallbackActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {}

    @Override
    public void onResp(BaseResp baseResp) {

        Logger.logDebug("baseResp.getType=" + baseResp.getType() + ",errCode=" + baseResp.errCode + ",errString=" + baseResp.errStr);

        // Other response types are only logged above, and codes other than 0, -2 and -1 get no
        // action here.
        if (baseResp.getType() == 5) {
            switch (baseResp.errCode) {
                case 0:
                    Logger.logDebug("微信支付-成功");
                    // Code 0 calls startPayment with the order id and pending flag from static
                    // WxPayRequest fields, so WxPayRequest.order must be set before payment starts
                    // or this line throws.
                    startPayment(WxPayRequest.order.getOrderId(), WxPayRequest.payPending);
                    break;
                case -2:
                    ToastUtils.showToastAsync("用户取消支付");
                    finish();
                    Logger.logDebug("微信支付-用户取消");
                    break;
                case -1:
                    ToastUtils.showToastAsync("充值失败，请联系客服");
                    // Code -1 shows a toast and leaves the rest to onPayFailed, while -2 above
                    // only shows a toast and closes the screen.
                    onPayFailed();
                    Logger.logDebug("微信支付-错误");
                    break;
            }
        }
    }

}
