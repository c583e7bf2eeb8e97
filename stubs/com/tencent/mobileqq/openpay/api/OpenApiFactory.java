// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay), which no registry serves: there is no QQ client
// here, so the API reports QQ as not installed, sends no request, and every payment answer handed
// to a callback activity is a failure (retCode -2). Only a test may make the next answer a
// success, through setNextPayResultForTests.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    /** retCode of the answer to a payment the stand-in cannot make. */
    public static final int RET_CODE_UNPAID = -2;

    private static Integer nextRetCodeForTests;

    private OpenApiFactory() {
    }

    /** For tests only: the retCode (0 = paid, -1 = cancelled) of the next answer handleIntent delivers. */
    public static synchronized void setNextPayResultForTests(int retCode) {
        nextRetCodeForTests = retCode;
    }

    private static synchronized int takeRetCode() {
        Integer code = nextRetCodeForTests;
        nextRetCodeForTests = null;
        return code != null ? code : RET_CODE_UNPAID;
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || listener == null) return false;
                PayResponse response = new PayResponse();
                response.apiName = "pay";
                response.retCode = takeRetCode();
                response.retMsg = response.retCode == 0 ? "" : "QQ wallet is not available";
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
