package cn.edu.garmero.wordsnet_d.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in its own preferences file, so a share can reuse an authorization
 * until it expires.
 */
public class SettingsHelper {
    private static final String PREFS_WEIBO = "weibo_access_token";

    public static void setWeiboAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) return;
        context.getSharedPreferences(PREFS_WEIBO, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putString("refresh_token", token.getRefreshToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }

    /** Never null; with nothing stored the token is empty and its session is not valid. */
    public static Oauth2AccessToken getWeiboAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context == null) return token;
        SharedPreferences sp = context.getSharedPreferences(PREFS_WEIBO, Context.MODE_PRIVATE);
        token.setUid(sp.getString("uid", ""));
        token.setToken(sp.getString("access_token", ""));
        token.setRefreshToken(sp.getString("refresh_token", ""));
        token.setExpiresTime(sp.getLong("expires_time", 0));
        return token;
    }
}
