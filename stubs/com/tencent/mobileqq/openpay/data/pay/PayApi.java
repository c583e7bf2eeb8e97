// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay), which no registry serves: a payment request.
// checkParams() checks that the order fields the QQ client needs are present.
package com.tencent.mobileqq.openpay.data.pay;

import android.text.TextUtils;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public class PayApi extends BaseApi {
    public String nonce;
    public long timeStamp;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String bargainorId;
    public String sigType = "HMAC-SHA1";
    public String sig;

    @Override
    public boolean checkParams() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(serialNumber) && !TextUtils.isEmpty(callbackScheme)
                && !TextUtils.isEmpty(nonce) && timeStamp > 0 && !TextUtils.isEmpty(tokenId)
                && !TextUtils.isEmpty(bargainorId) && !TextUtils.isEmpty(sigType) && !TextUtils.isEmpty(sig);
    }
}
