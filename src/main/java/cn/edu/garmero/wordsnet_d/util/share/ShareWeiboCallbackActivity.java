/*
 * Shares an image, a text and a link to Weibo, reports the outcome through the static
 * ShareHelper.shareListener, then finishes itself. onCreate reads the share data, registers the
 * share API and looks for a stored, valid access token. Without one, it starts SSO authorization
 * and sends nothing yet, and onActivityResult passes the result back to the SSO handler. With a
 * token, sendShare either gives a multi-message request to the installed Weibo client, whose
 * answer comes back through onNewIntent and onResponse, or runs PostStatusTask on a new thread;
 * postStatus is the HTTP route that posts the status directly. Both reporting paths end in
 * finishShare, which recycles the shared bitmap.
 */
package cn.edu.garmero.wordsnet_d.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.listener.ShareResultListener;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;
import cn.edu.garmero.wordsnet_d.util.Logger;

public class ShareWeiboCallbackActivity extends Activity implements IWeiboHandler.Response {

    /**
     * Always this activity; it is cast to Activity for SSO and for sending the request.
     */
    private Context context;

    private IWeiboShareAPI weiboApi;
    private SsoHandler ssoHandler;
    /**
     * Loaded in ensureAuthorized; sendShare reads its token, so sendShare may run only after
     * ensureAuthorized has returned true.
     */
    private Oauth2AccessToken accessToken;
    private AuthInfo authInfo;

    private Bitmap shareBitmap;
    private String shareTitle;
    private String shareContent;
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_weibo_callback);
        this.context = this;

        readIntentExtras();
        weiboApi = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();
        if (ensureAuthorized()) {
            shareDefault();
        }

    }

    private void readIntentExtras() {
        // The bitmap comes from a static field of ShareHelper rather than from the intent, and
        // finishShare recycles that same object.
        shareBitmap = ShareHelper.shareBitmap;
        shareTitle = getIntent().getStringExtra("title");
        shareContent = getIntent().getStringExtra("content");
        shareUrl = getIntent().getStringExtra("url");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("ShareWeiboCallbackActivity onResume");
    }

    public boolean ensureAuthorized() {
        // Rebuilt on every call; sendShare passes this AuthInfo along with the token.
        authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        accessToken = SettingsHelper.getWeiboAccessToken(context);
        // A missing or expired token starts SSO login and returns false, so onCreate does not
        // share; WeiboAuthCallback and onActivityResult take over from here.
        if (accessToken == null || !accessToken.isSessionValid()) {
            Logger.log("获取微博权限");
            ssoHandler = new SsoHandler((Activity) context, authInfo);
            ssoHandler.authorize(new WeiboAuthCallback(this));
            return false;
        }
        return true;
    }

    public void shareDefault() {
        sendShare(shareBitmap, shareTitle, shareContent, shareUrl);
    }

    public void sendShare(Bitmap image, String title, String content, String linkURL) {
        // 检测微博客户端是否支持分享
        if (weiboApi.isWeiboAppSupportAPI()) {
            weiboApi.registerApp();
            // 图片对象
            ImageObject imageObject = new ImageObject();
            // 文本对象
            TextObject textObject = new TextObject();
            imageObject.setImageObject(image);
            // The link is appended after three spaces, e.g. content "abc" and link "u" give "abc
            // u"; the title is not sent.
            textObject.text = content + "   " + linkURL;

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = textObject;
            weiboMessage.imageObject = imageObject;

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the transaction id of the request.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            // 发送请求到微博，等待微博返回onResponse
            weiboApi.sendRequest((Activity) context, request, authInfo, accessToken.getToken(), new WeiboAuthCallback(this));
        } else {
            // 客户端不支持微博分享时，通过微博API发送
            new Thread(new PostStatusTask(this, content, linkURL)).start();
        }
    }

    /**
     * 发微博
     */
    final void postStatus(String content) {
        // This is a blocking network call, so it has to run off the main thread; the token is read
        // again from settings instead of from the accessToken field.
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("status", content));
        params.add(new BasicNameValuePair("access_token", SettingsHelper.getWeiboAccessToken(context).getToken()));

        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost("https://api.weibo.com/2/statuses/update.json");
        boolean finished = false;
        try {
            HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            HttpEntity res = response.getEntity();
            String result = EntityUtils.toString(res);
            JSONObject json = new JSONObject(result);
            if (ShareHelper.shareListener != null) {
                // The share counts as successful when the JSON reply has no "error" key.
                ShareHelper.shareListener.onShareResult(!json.has("error"));
            }
            // The activity finishes after a parsed response; on any exception the listener is told
            // the share failed and the activity finishes as well.
            finished = true;
            finishShare();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the request succeeded and releases the client's connections.
            client.getConnectionManager().shutdown();
        }
        if (!finished) {
            if (ShareHelper.shareListener != null) {
                ShareHelper.shareListener.onShareResult(false);
            }
            finishShare();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (weiboApi != null) {
            // The Weibo client returns its answer as a new intent to this activity, and
            // handleWeiboResponse passes it on to onResponse.
            weiboApi.handleWeiboResponse(intent, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("ShareWeiboCallbackActivity onActivityResult");
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        ShareResultListener listener = ShareHelper.shareListener;
        // An error code outside these three cases skips the listener, but the activity still
        // finishes below.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                if (listener != null) {
                    listener.onShareResult(true);
                }
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                if (listener != null) {
                    listener.onShareResult(false);
                }
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                if (listener != null) {
                    listener.onShareResult(false);
                }
                break;
        }
        finishShare();
    }

    private void finishShare() {
        if (ShareHelper.shareBitmap != null) {
            // The bitmap is recycled, but the static field still points to it, so it must not be
            // drawn or shared again afterwards.
            ShareHelper.shareBitmap.recycle();
        }
        Logger.log("finish Activity");
        finish();
    }

}
