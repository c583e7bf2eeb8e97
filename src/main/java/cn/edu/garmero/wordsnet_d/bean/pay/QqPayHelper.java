/*
 * Copies QQ wallet payment fields from the static payParams JSON into a PayApi and sends it
 * through IOpenApi.execApi; payParams must be set before sendQqPayRequest is called.
 */
package cn.edu.garmero.wordsnet_d.bean.pay;

import cn.edu.garmero.wordsnet_d.bean.json.Order;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import org.json.JSONObject;

public class QqPayHelper {
    public static Order order;
    public static JSONObject payParams;
    private int serialNumber = 1;

    public void sendQqPayRequest(IOpenApi api) {
        PayApi payApi = new PayApi();
        try {
            payApi.appId = payParams.getString("appId");
            payApi.nonce = payParams.getString("nonce");
            payApi.timeStamp = payParams.getLong("timeStamp");
            payApi.tokenId = payParams.getString("tokenId");
            payApi.pubAcc = payParams.getString("pubAcc");
            payApi.pubAccHint = "";
            payApi.bargainorId = payParams.getString("bargainorId");
            payApi.sigType = payParams.getString("sigType");
            payApi.sig = payParams.getString("sig");
            payApi.callbackScheme = "qwalletYOUR_QQ_APP_ID";
            // Post-increment: the first request on an instance sends "1" and leaves 2 for the
            // next, and a new instance starts again at "1".
            payApi.serialNumber = serialNumber++ + "";

            if(payApi.checkParams()) {
                api.execApi(payApi);
            }else{
                Logger.logError("qq参数有问题");
                ToastUtils.showToastAsync("创建订单失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastAsync("创建订单失败");
        }
    }
}
