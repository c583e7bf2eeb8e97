/*
 * Hosts the login and register pages in a ViewFlipper, with child 0 as login and child 1 as
 * register. Launch extras choose the first page and are copied into static fields on
 * LoginFragment. The activity registers itself as LoginFragment's page-switch listener and removes
 * itself in onDestroy. switchLoginPage flips to the other child with a slide animation and
 * retitles the header. Back steps from register to login only when the screen was opened in login
 * mode; otherwise it finishes.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.listener.LoginPageSwitchListener;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.ui.fragment.login.LoginFragment;

import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity2 implements LoginPageSwitchListener{
	private ViewFlipper					flipper;

	private boolean		isAfterLogout		= false;			// 是否是注销后的登录
	private boolean		fromGuide			= false;			// 标记是否从引导页面启动
	private String		lastUserId			= "";				// 注销的userid
	private int loginType = LoginFragment.PageType.LOGIN.value;	// 标记从哪里启动，LOGIN表示从登录启动，其他表示从注册启动
	
	public static void launch(Context context){
		context.startActivity(new Intent(context, LoginActivity.class));
	}
	/**
	 * The type's value is read back in initData as loginType and picks the first page shown.
	 */
	public static void launchWithType(Context context, LoginFragment.PageType type){
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("loginType", type.value);
		context.startActivity(intent);
	}
	public static void launchAfterLogout(Context context, boolean isAfterLogout, String lastUserId){
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("isAfterLogout", isAfterLogout);
		// The key "lastUserID" must match the one read in initData.
		intent.putExtra("lastUserID", lastUserId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setHeaderTitle("登录");
		initViews();
		initData();
	}
	
	private void initViews() {
		flipper			= (ViewFlipper) findViewById(R.id.login_flipper);
	}
	private void initData() {
		isAfterLogout	= getIntent().getBooleanExtra("isAfterLogout", false);
		fromGuide		= getIntent().getBooleanExtra("fromGuide", false);
		// Becomes null when the extra is absent, replacing the "" default.
		lastUserId		= getIntent().getStringExtra("lastUserID");
		loginType = getIntent().getIntExtra("loginType", LoginFragment.PageType.LOGIN.value);
		
		// These are static fields, so the values stay until another LoginActivity writes new ones.
		LoginFragment.isAfterLogout = isAfterLogout;
		LoginFragment.fromGuide = fromGuide;
		if(loginType == LoginFragment.PageType.LOGIN.value){
			setHeaderTitle("登录");
			flipper.setDisplayedChild(0);
		}else{
			setHeaderTitle("注册");
			flipper.setDisplayedChild(1);
		}
		// The listener is registered in a static registry and removed in onDestroy, so the
		// fragment no longer calls back into a destroyed activity.
		LoginFragment.addListener(this);
		setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				back();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoginFragment.removeListener(this);
	}

	@Override
	public void switchLoginPage(LoginFragment.PageType page){
		// The page argument is ignored; the direction comes only from the child now displayed.
		if(flipper.getDisplayedChild() == 0){		// 如果是登录页，则点击之后切换到注册页
			flipper.setInAnimation(this, R.anim.slide_right_in);
			flipper.setOutAnimation(this, R.anim.slide_left_out);
			flipper.showNext();
			setHeaderTitle("注册");
		}else{		// 如果是注册页，则点击之后切换到登录页
			flipper.setInAnimation(this, R.anim.slide_left_in);
			flipper.setOutAnimation(this, R.anim.slide_right_out);
			flipper.showPrevious();
			setHeaderTitle("登录");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void back(){
		// Opened in login mode and showing register, back returns to login. Opened in register
		// mode, back finishes even from the register page.
		if(loginType == LoginFragment.PageType.LOGIN.value && flipper.getDisplayedChild() == 1){
			switchLoginPage(LoginFragment.PageType.LOGIN);
			setHeaderTitle("登录");
		}else{
			finish();
		}
	}

}
