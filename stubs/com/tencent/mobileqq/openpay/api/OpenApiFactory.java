// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay), which no registry serves: there is no QQ client
// here, so the API reports QQ as not installed, sends no request, and every payment answer handed
// to a callback activity is a failure (retCode -2).
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || listener == null) return false;
                PayResponse response = new PayResponse();
                response.apiName = "pay";
                response.retCode = -2; // unpaid: the stand-in can make no payment
                response.retMsg = "QQ wallet is not available";
                listener.onOpenResponse(response);
                return true;
            }

            @Override
            public boolean isMobileQQInstalled() {
                return false;
            }

            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return false;
            }

            @Override
            public boolean execApi(BaseApi api) {
                return false;
            }
        };
    }
}
