/*
 * Turns the outcome of a Weibo authorization into the next step of a pending share. onComplete
 * parses the returned bundle into an access token, stores a valid one in settings and calls the
 * activity's shareDefault. An invalid token, a Weibo exception or a cancel all go through fail.
 * fail logs, may show a toast, reports false to ShareHelper's current share listener and finishes
 * the activity.
 */
package cn.edu.garmero.wordsnet_d.util.share;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import cn.edu.garmero.wordsnet_d.listener.ShareResultListener;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

/**
 * Result of the Weibo authorization started by {@link ShareWeiboCallbackActivity}: a valid token
 * is stored and the pending share goes on; failure or cancel ends the share as failed.
 */
class WeiboAuthCallback implements WeiboAuthListener {

    private final ShareWeiboCallbackActivity activity;

    WeiboAuthCallback(ShareWeiboCallbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bundle values) {
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
        // A token that parses but whose session is not valid counts as a failed authorization.
        if (token != null && token.isSessionValid()) {
            SettingsHelper.setWeiboAccessToken(activity, token);
            activity.shareDefault();
        } else {
            fail("微博授权失败");
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        e.printStackTrace();
        fail("微博授权失败");
    }

    @Override
    public void onCancel() {
        // A cancel passes null, so it is logged as "null" and shows no toast, but it still reports
        // the share as failed.
        fail(null);
    }

    private void fail(String message) {
        Logger.logShare("weibo auth failed: " + message);
        if (message != null) {
            ToastUtils.showToastAsync(message);
        }
        ShareResultListener listener = ShareHelper.shareListener;
        if (listener != null) {
            listener.onShareResult(false);
        }
        activity.finish();
    }
}
