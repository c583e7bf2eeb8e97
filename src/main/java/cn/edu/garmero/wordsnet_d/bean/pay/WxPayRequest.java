/*
 * Fills a WeChat PayReq from the static payParams JSON and sends it through IWXAPI.sendReq. The
 * three static fields hold one value shared by all instances, and only payParams is read here.
 */
package cn.edu.garmero.wordsnet_d.bean.pay;

import cn.edu.garmero.wordsnet_d.bean.json.Order;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayRequest {
    public static boolean payPending;
    public static Order order;
    public static JSONObject payParams; // 用于保存微信支付参数

    public void sendPayRequest(IWXAPI wxApi) {
        PayReq request = new PayReq();
        try {
            // JSON keys are all lowercase. A missing key throws before sendReq, so no partial
            // request is sent, while a null payParams is not caught here.
            request.appId = payParams.getString("appid");
            request.partnerId = payParams.getString("partnerid");
            request.prepayId = payParams.getString("prepayid");
            request.packageValue = payParams.getString("package");
            request.nonceStr = payParams.getString("noncestr");
            request.timeStamp = payParams.getString("timestamp");
            request.sign = payParams.getString("sign");
            wxApi.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToastAsync("创建订单失败");
        }
    }

    public void send(IWXAPI wxApi) {
        sendPayRequest(wxApi);
    }
}
