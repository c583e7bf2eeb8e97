// Stand-in for the old Weibo SDK (com.sina.weibo.sdk), which no registry serves: the app's
// authorization settings.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
