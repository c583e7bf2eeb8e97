// Stand-in for the old Weibo SDK (com.sina.weibo.sdk), which no registry serves: the error code and
// message of a failed authorization.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private String errorCode;
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
