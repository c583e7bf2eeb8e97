// Stand-in for the QQ Connect SDK (com.tencent.connect), which no registry serves: the QQ profile
// request. Without a valid QQ session it answers with an error, as the SDK does for a token that is not logged in.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (!token.isSessionValid()) {
            listener.onError(new UiError("not logged in"));
        }
    }
}
