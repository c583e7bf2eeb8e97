// Stand-in for the old Weibo SDK (com.sina.weibo.sdk), which no registry serves: the outcome of an
// authorization in the newer callback style (token, cancel or connect error).
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
