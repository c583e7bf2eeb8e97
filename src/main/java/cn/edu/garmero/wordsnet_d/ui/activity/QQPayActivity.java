/*
 * Receives payment results from the QQ open pay SDK. onCreate and onNewIntent both hand the
 * current intent to the SDK's IOpenApi, which reports back through onOpenResponse. A successful
 * PayResponse continues with startPayment, using the order id held in QqPayHelper.order. A cancel
 * (retCode -1) shows a toast and finishes. Any other failure, a response that is not a
 * PayResponse, or a null response goes to onPayFailed from PayCallbackActivity.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.edu.garmero.wordsnet_d.bean.pay.QqPayHelper;
import cn.edu.garmero.wordsnet_d.ui.activity.pay.PayCallbackActivity;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.Logger;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class QQPayActivity extends PayCallbackActivity implements IOpenApiListener {
    private IOpenApi openApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here and kept in a field because onNewIntent reuses it for later results.
        openApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
        openApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest result intent instead of the one that first
        // launched the activity.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }

    //获取SDK回调结果
    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        if (baseResponse == null) {
            Logger.logError("baseResponse==null");
            onPayFailed();
            return;
        }
        if (baseResponse instanceof PayResponse) {
            PayResponse payResponse = (PayResponse) baseResponse;
            //-1代表取消
            int retCode = payResponse.retCode;

            // Built only for the debug log; it does not affect which branch runs.
            String message = "apiName:" + payResponse.apiName + " serialnumber:" + payResponse.serialNumber + " isSucess:" +
                    payResponse.isSuccess() + " retCode:" + payResponse.retCode + " retMsg:" + payResponse.retMsg;
            Logger.logDebug("message=" + message);
            if (payResponse.isSuccess()) {
                // Reads the static QqPayHelper.order, so that order must have been set before the
                // payment was started.
                startPayment(QqPayHelper.order.getOrderId(), false);
            } else if (retCode == -1) {
                ToastUtils.showToastAsync("用户取消支付");
                // Cancel just closes the screen and skips the failure handling.
                finish();
            } else {
                ToastUtils.showToastAsync("充值失败，请联系客服");
                onPayFailed();
            }
        } else {
            onPayFailed();
            Logger.logError("baseResponse not instanceof PayResponse");
        }
    }
}
