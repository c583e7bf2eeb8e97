// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay), which no registry serves: a request to the QQ
// client.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;

    public abstract boolean checkParams();
}
