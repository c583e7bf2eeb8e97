// Stand-in for the QQ Connect SDK (com.tencent.connect), which no registry serves: the login token
// of an app id. Without a QQ client no login completes, so it never holds an access token.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isSessionValid() {
        return false;
    }
}
