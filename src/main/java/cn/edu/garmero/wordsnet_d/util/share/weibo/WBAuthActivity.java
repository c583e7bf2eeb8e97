/*
 * Runs Weibo single sign-on as soon as the activity is created and reports only success or failure
 * to the activity that started it. onCreate starts SSO with a listener, and the Weibo client's
 * reply comes back through onActivityResult. That method passes the reply to the same SsoHandler
 * so the listener fires. Each listener path shows a toast and ends through setAuthResult, and a
 * valid token is stored with AccessTokenKeeper first.
 */
package cn.edu.garmero.wordsnet_d.util.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.Logger;

import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WBAuthActivity extends Activity{
    private SsoHandler ssoHandler;
    private Oauth2AccessToken accessToken;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null until onCreate builds the handler; forwarding here is what delivers the result to
        // WeiboAuthListener.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_auth);
        ssoHandler = new SsoHandler(this);
        ssoHandler.authorizeClientSso(new WeiboAuthListener());
    }

    /**
     * The result intent carries no data, so the caller sees only RESULT_OK or RESULT_CANCELED; the
     * token is kept only through AccessTokenKeeper.
     */
    private void setAuthResult(boolean isSuccess) {
        setResult(isSuccess ? RESULT_OK : RESULT_CANCELED, new Intent());
        finish();
    }

    private class WeiboAuthListener implements WbAuthListener {

        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // Work is posted to the UI thread because it shows toasts and finishes the activity. A
            // token whose session is not valid counts as a failure and is not saved.
            runOnUiThread(() -> {
                WBAuthActivity.this.accessToken = token;
                if (accessToken.isSessionValid()) {
                    AccessTokenKeeper.writeAccessToken(WBAuthActivity.this, accessToken);
                    Toast.makeText(WBAuthActivity.this,
                            "授权成功", Toast.LENGTH_LONG).show();
                    setAuthResult(true);
                } else {
                    Toast.makeText(WBAuthActivity.this,
                            "授权失败", Toast.LENGTH_LONG).show();
                    setAuthResult(false);
                }
            });
        }

        @Override
        public void cancel() {
            Toast.makeText(WBAuthActivity.this,
                    "取消授权", Toast.LENGTH_LONG).show();
            setAuthResult(false);
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            Logger.log(">>> errorCode = "+errorMessage.getErrorCode()+
                    "\nerrorMsg = "+errorMessage.getErrorMessage());
            Toast.makeText(WBAuthActivity.this, "微博授权错误，请稍后再试", Toast.LENGTH_LONG).show();
            setAuthResult(false);
        }
    }
}
