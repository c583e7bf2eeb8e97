// Stand-in for the old Weibo SDK (com.sina.weibo.sdk), which no registry serves: single sign-on
// through the Weibo client. The client is not available here, so authorize() reports a cancel to
// the listener, and no authorization result ever arrives in authorizeCallBack.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public SsoHandler(Activity activity) {
    }

    public void authorizeClientSso(WbAuthListener listener) {
        if (listener != null) listener.cancel();
    }

    public void authorize(WeiboAuthListener listener) {
        if (listener != null) listener.onCancel();
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
