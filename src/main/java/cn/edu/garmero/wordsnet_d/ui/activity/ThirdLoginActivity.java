/*
 * Offers a grid of third-party login choices and runs the chosen provider's sign-in, then shows
 * the QQ nickname and avatar once they are fetched. A click stores its grid position in
 * selectedIndex. onActivityResult reads that value to pass the returned result to the Tencent
 * instance or the Weibo SsoHandler, so a provider must be picked before its result arrives. On QQ,
 * a completed login leads to fetchQqUserInfo, which posts the nickname and a background-downloaded
 * avatar to handler, and the views are updated there. On Weibo, a saved token from SettingsHelper
 * is reused, or single sign-on is started, and WeiboAuthCallback saves any new valid token.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;
import cn.edu.garmero.wordsnet_d.util.ImageUtils;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginActivity extends Activity implements AdapterView.OnItemClickListener {

	private GridView loginGrid = null;
	ImageView headImageView;
	TextView nicknameView;
	private Tencent tencent;
	private UserInfo qqUserInfo;
	private IWeiboShareAPI weiboShareApi;
	private AuthInfo weiboAuthInfo;
	private SsoHandler ssoHandler;	//微博登录处理
	private Oauth2AccessToken weiboToken;
	private String weiboAccessToken;	//授权令牌
	
	/**
	 * iconIds and labels are parallel by index, and onActivityResult routes by raw position (0 QQ,
	 * 1 Weibo, 2 WeChat), so reordering these arrays requires matching changes there.
	 */
	private int[] iconIds = {R.drawable.icon_qq_selector,
							R.drawable.icon_sina_selector,R.drawable.icon_weixin_selector};
	private String[] labels ={"QQ","新浪","微信"};
	/**
	 * Stays -1 until the first click; no case in onActivityResult matches -1, so any earlier
	 * result is only passed to super.
	 */
	private int selectedIndex = -1;
	String nickname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_login);
		loginGrid = (GridView) findViewById(R.id.third_login_gridView);
		nicknameView = (TextView) findViewById(R.id.third_login_nickname);
		headImageView = (ImageView) findViewById(R.id.third_login_headImg);
		
		initGrid();
		loginGrid.setOnItemClickListener(this);
	}

	private void initGrid(){
		// One map per label, whose keys "img" and "text" are the ones the SimpleAdapter binds
		// below.
		List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
		for(int i=0;i<labels.length;i++){
			Map<String,Object> item = new HashMap<String,Object>();
			item.put("text", labels[i]);
			item.put("img", iconIds[i]);
			items.add(item);
		}
		// The from and to arrays pair by index: "img" fills the item's image view and "text" fills
		// its text view.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this,items,R.layout.view_third_login_item,new String[]{"img","text"},new int[]{R.id.third_login_item_img,R.id.third_login_item_text});
		loginGrid.setAdapter(simpleAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedIndex = position;
		// Dispatches on the icon resource rather than the position, so a click works regardless of
		// grid order.
		switch(iconIds[position]){
		case R.drawable.icon_qq_selector:
			loginQq();
			break;
		case R.drawable.icon_sina_selector:
			loginWeibo();
			break;
		case R.drawable.icon_weixin_selector:
			loginWeixin();
			break;
		}
	}

	private void loginWeixin() {
		
	}
	
	private void loginWeibo(){
		// A stored token is reused when it is still valid; only its access string is cached and no
		// authorization UI is shown.
		weiboToken = loadWeiboToken(this);
		if(weiboToken.isSessionValid()){
			//准备好了
			weiboAccessToken = weiboToken.getToken();
		} else {
			//没有的话需要去获得
			weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "follow_app_official_microblog");
			weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
			// Single sign-on is started only when the Weibo client is installed on the device.
			if(weiboShareApi.isWeiboAppInstalled()){	//授权之前判断
				ssoHandler = new SsoHandler(this, weiboAuthInfo);
				ssoHandler.authorize(new WeiboAuthCallback());
			}
		}
	}
	
	private void loginQq(){
		// A new Tencent instance is created on each QQ click, and login is started only when that
		// instance has no valid session.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",this);
		if(!tencent.isSessionValid()){
			tencent.loginWithOEM(this, "all", new QqUiListener(){
				@Override
				public void onComplete(Object qqInfo){
					ThirdLoginActivity.this.fetchQqUserInfo();
				}
			},"10000144","10000144","xxxx");
		}
	}
	
	/**
	 * Runs only with a valid QQ session; it requests the profile asynchronously and reports back
	 * through handler in two messages.
	 */
	final void fetchQqUserInfo(){
		if(tencent!=null&&tencent.isSessionValid()){
			IUiListener listener = new IUiListener(){

				public void onError(UiError e) {
				}

				public void onComplete(Object response) {
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					// what 0 carries the raw profile JSON for the nickname; the avatar comes
					// separately as what 1.
					handler.sendMessage(msg);
					// The avatar is downloaded on a separate thread to keep network work off the
					// main thread; its bitmap is sent as message what 1.
					new Thread(){
						public void run(){
							JSONObject json = (JSONObject) response;
							if(json.has("figureurl")){
								Bitmap bitmap = null;
								try {
									// If reading the URL throws, bitmap stays null and a null
									// bitmap is still posted, which clears the head image.
									bitmap = ImageUtils.downloadBitmap(json.getString("figureurl_qq_2"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								msg.obj = bitmap;
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}
					}.start();
				}

				public void onCancel() {
				}
				
			};
			qqUserInfo = new UserInfo(this, tencent.getQQToken());
			qqUserInfo.getUserInfo(listener);
		}
		
	}
	
	/**
	 * 处理微博登录时的回调
	 * */
	private class WeiboAuthCallback implements WeiboAuthListener{

		@Override
		public void onCancel() {
			Toast.makeText(ThirdLoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Bundle values) {
			// A valid parsed token is saved and cached. Otherwise the failure toast appends the
			// "code" value from the bundle when it is non-empty, e.g. "授权失败    code:21327".
			weiboToken = Oauth2AccessToken.parseAccessToken(values);
			if(weiboToken!=null&&weiboToken.isSessionValid()){
				//保存微博获得的token供以后登录使用
				saveWeiboToken(ThirdLoginActivity.this,weiboToken);
				weiboAccessToken = weiboToken.getToken();
				Toast.makeText(ThirdLoginActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
			} else {
				String code = values.getString("code");
				String msg = "授权失败";
				if(!TextUtils.isEmpty(code)){
					msg = msg+"    code:"+code;
				}
				Toast.makeText(ThirdLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(ThirdLoginActivity.this, "Auth exception : "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	
	private void saveWeiboToken(Context c,Oauth2AccessToken token){
		if(c!=null&&token!=null){
			SettingsHelper.setWeiboAccessToken(c, token);
		}
	}
	
	/**
	 * Returns null when no Context is given; otherwise returns whatever SettingsHelper has stored.
	 */
	private Oauth2AccessToken loadWeiboToken(Context c){
		Oauth2AccessToken token = null;
		if(c!=null){
			token = SettingsHelper.getWeiboAccessToken(c);
		}
		return token;
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Both SDKs complete their login from this result, so it must reach
		// tencent.onActivityResult or ssoHandler.authorizeCallBack for the flow to finish.
		switch(selectedIndex){
		case 0:
			if(tencent!=null){
				tencent.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 1:
			if(weiboShareApi.isWeiboAppInstalled()){
				if(ssoHandler!=null){
					ssoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}
			break;
		case 2:
			break;
		}
	}
	
	/**
	 * Created at field initialisation on the main thread, so handleMessage runs on the UI thread,
	 * where the views may be changed.
	 */
	Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch(msg.what){  
            case 0:  
            	JSONObject qqInfo = (JSONObject) msg.obj;
				// The nickname is shown only when the profile JSON contains that key.
				if(qqInfo.has("nickname")){
					try {
						nickname = qqInfo.getString("nickname");
						System.out.println("qq名:"+nickname);
						nicknameView.setText(nickname);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
                break;  
            case 1:  
                Bitmap bitmap = (Bitmap)msg.obj;  
                headImageView.setImageBitmap(bitmap);  
                break;  
            default:
            	break;
            }  
        }  
    };
	
	/**
	 * Base listener that casts a completion result to JSONObject and passes it to onQqInfo; the
	 * other callbacks do nothing.
	 */
	class QqUiListener implements IUiListener{

		public void onCancel() {
		}

		public void onComplete(Object qqInfo) {
			onQqInfo((JSONObject) qqInfo);
		}

		public void onError(UiError e) {
		}
		
		protected void onQqInfo(JSONObject qqInfo){
			
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Analytics session tracking is paired with onPause below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
