// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay), which no registry serves: the QQ client's
// answer. retCode 0 means success, -1 that the user cancelled, anything else a failure.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
    public int retCode = -9999999;
    public String retMsg;
    public String apiName;
    public String serialNumber;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
