/*
 * Signs the user in with email and password, or through Weixin authorization, and offers register
 * and forgot-password screens. A shared TextWatcher and focus listener keep the clear buttons and
 * the login button's enabled state in step with the two fields. attemptLogin checks the input,
 * then doLogin queues a start message and hands the credentials and a handler to ExamDataLoader.
 * The Weixin path sends an authorization request and records this activity in WXEntryActivity's
 * static field. A static instance field points at the live screen until closeActivity clears it.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.LoginWeixinBaseActivity;
import cn.edu.garmero.wordsnet_d.net.ExamDataLoader;
import cn.edu.garmero.wordsnet_d.util.EmailValidator;
import cn.edu.garmero.wordsnet_d.view.EmailAutoCompleteTextView;
import cn.edu.garmero.wordsnet_d.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends LoginWeixinBaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	// 当前活动实例
	public static LoginActivity instance = null;
	private TextView registerText, forgetPwdText;
	private EmailAutoCompleteTextView emailInput;
	private EditText passwordInput;
	Button loginButton;
	private ImageView clearEmailButton, clearPasswordButton;
	private RelativeLayout weixinLayout;
	private InputMethodManager inputManager;
	private boolean isAfterLogout = false;
	/**
	 * Overwritten in onCreate by getStringExtra, so it becomes null whenever the launching intent
	 * carries no "lastUserID" extra.
	 */
	private String lastUserId = "";

	// 登录处理器
	private Handler loginHandler = new LoginHandler(this);

	Handler weixinHandler = new WeixinLoginHandler(this);

	IWXAPI wxApi;

	/**
	 * isAfterLogout is read in onCreate to run the logout handling and to move focus to the
	 * password field.
	 */
	public static void start(Context context, boolean isAfterLogout) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("isAfterLogout", isAfterLogout);
		context.startActivity(intent);
	}

	/**
	 * userID is prefilled into the email field, with the cursor at its end.
	 */
	public static void startWithUser(Context context, boolean isAfterLogout,
			String userID) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("isAfterLogout", isAfterLogout);
		intent.putExtra("lastUserID", userID);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		isAfterLogout = getIntent().getBooleanExtra("isAfterLogout", false);

		setTitleBarMode(1);
		setTitleText("登录");

		if (isAfterLogout) {
			// Runs before setContentView, so this step cannot rely on this screen's own views.
			handleAfterLogout();
		}
		lastUserId = getIntent().getStringExtra("lastUserID");

		setContentView(R.layout.activity_login);
		// 初始化，获得输入法管理器
		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 获取UI控件
		emailInput = (EmailAutoCompleteTextView) findViewById(R.id.add_email);
		// lastUserId may be null here; TextView treats a null text as empty.
		emailInput.setText(lastUserId);
		clearEmailButton = (ImageView) findViewById(R.id.clear_email);

		if (lastUserId != null) {
			emailInput.requestFocus();
			emailInput.setSelection(lastUserId.length());
			clearEmailButton.setVisibility(View.VISIBLE);
		}
		emailInput.setOnFocusChangeListener(this);

		passwordInput = (EditText) findViewById(R.id.add_password);
		passwordInput.setOnFocusChangeListener(this);
		// IME_NULL covers the Enter key and IME_ACTION_DONE the keyboard's done action; returning
		// false leaves the event unconsumed, so default editor handling still runs.
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					attemptLogin();
				}
				return false;
			}
		});
		loginButton = (Button) findViewById(R.id.login_button);

		clearEmailButton.setOnClickListener(this);
		clearPasswordButton = (ImageView) findViewById(R.id.clear_password);
		clearPasswordButton.setOnClickListener(this);

		registerText = (TextView) findViewById(R.id.login_register);
		registerText.setOnClickListener(this);
		forgetPwdText = (TextView) findViewById(R.id.login_forget_pwd);
		forgetPwdText.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		emailInput.addTextChangedListener(textWatcher);
		passwordInput.addTextChangedListener(textWatcher);

		weixinLayout = (RelativeLayout) findViewById(R.id.search_weixin_account);
		weixinLayout.setOnClickListener(this);

		setWeixinLoginListener(new WeixinLoginListener(this));
		if (isAfterLogout) {
			// After a logout with a prefilled email, focus moves to the password field, since only
			// the password is left to enter.
			if (emailInput.getText().length() > 0) {
				passwordInput.requestFocus();
			}
		}
	}

	/**
	 * Message 0 goes to loginHandler before the request starts, so it is queued ahead of anything
	 * the loader later sends through the same handler.
	 */
	protected void doLogin() {
		loginHandler.sendMessage(loginHandler.obtainMessage(0));
		ExamDataLoader.getInstance(this).login(emailInput.getText().toString(),
				passwordInput.getText().toString(), loginHandler);
	}

	protected void loginWeixin() {
		weixinHandler.sendMessage(weixinHandler.obtainMessage(0));
		ExamDataLoader.getInstance(this).loginWeixin(weixinHandler);
	}

	/** 设置登录按钮是否可点击,当邮箱和密码都满足要求时，可点击 */
	void updateLoginButton() {
		boolean stateFlag = true;
		if (emailInput.hasFocus()) {
			if (!EmailValidator.isEmpty(emailInput.getText().toString())) {
				clearEmailButton.setVisibility(View.VISIBLE);
				stateFlag = true;
			} else {
				clearEmailButton.setVisibility(View.GONE);
				stateFlag = false;
			}
			if (EmailValidator.isEmpty(passwordInput.getText().toString()))
				stateFlag = false;
		}

		if (passwordInput.hasFocus()) {
			if (!EmailValidator.isEmpty(passwordInput.getText().toString())) {
				clearPasswordButton.setVisibility(View.VISIBLE);
			} else {
				clearPasswordButton.setVisibility(View.GONE);
				stateFlag = false;
			}
			if (EmailValidator.isEmpty(emailInput.getText().toString()))
				stateFlag = false;
		}

		if (stateFlag) {
			loginButton.setEnabled(true);
		} else {
			loginButton.setEnabled(false);
		}
	}

	/** 重写点击事件，对不同的点击事件做不同的处理 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_email:
			emailInput.setText("");
			clearEmailButton.setVisibility(View.GONE);
			break;
		case R.id.clear_password:
			passwordInput.setText("");
			clearPasswordButton.setVisibility(View.GONE);
			break;
		case R.id.login_button:
			attemptLogin();
			break;
		case R.id.login_register:
			// If a RegisterActivity instance already exists, this screen closes instead of opening
			// a second one; otherwise the typed email is passed to the new register screen.
			if (RegisterActivity.currentInstance != null) {
				closeActivity();
			} else {
				// 跳转到注册界面
				Intent intent = new Intent(instance, RegisterActivity.class);
				intent.putExtra("email", emailInput.getText().toString());
				startActivity(intent);
			}
			break;
		case R.id.login_forget_pwd:
			startActivity(new Intent(instance, ForgetPwdActivity.class));
			break;
		case R.id.search_weixin_account:
			startWeixinAuth();
			break;
		}
	}

	/** 检测邮箱地址和密码是否合法，可以的话执行登录步骤 */
	final void attemptLogin() {
		// Emptiness is checked before format, so blank fields get the fill-in message even when
		// the email is also malformed.
		if (EmailValidator.isEmpty(emailInput.getText().toString())
				|| EmailValidator.isEmpty(passwordInput.getText().toString()))
			Toast.makeText(this, "请将邮箱和密码填写完整", Toast.LENGTH_SHORT).show();
		else if (!EmailValidator.isEmail(emailInput.getText().toString()))
			Toast.makeText(this, "请输入正确的电子邮箱", Toast.LENGTH_SHORT).show();
		else {
			// 隐藏键盘
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
			doLogin();
		}
	}

	private void startWeixinAuth() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");

		// With Weixin not installed, only a toast is shown and no request is sent.
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(this, "安装微信客户端后才能登录哦", Toast.LENGTH_SHORT).show();
		} else {
			final SendAuth.Req req = new SendAuth.Req();
			// snsapi_userinfo asks for access to the user's profile; state is sent with the
			// request for the callback to carry back.
			req.scope = "snsapi_userinfo";
			req.state = "demo_app_login";
			wxApi.sendReq(req);
			WXEntryActivity.currentActivity = this;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.add_email:
			if (!(v.hasFocus() && !EmailValidator.isEmpty(emailInput.getText()
					.toString()))) {
				clearEmailButton.setVisibility(View.GONE);
			} else {
				clearEmailButton.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.add_password:
			if (!(v.hasFocus() && !EmailValidator.isEmpty(passwordInput.getText()
					.toString()))) {
				clearPasswordButton.setVisibility(View.GONE);
			} else {
				clearPasswordButton.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/** 为控件绑定一个监听器，可以随时检测控件内容是否有变化 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both fields share this watcher, and only afterTextChanged acts, recomputing the
			// button state after every edit.
			updateLoginButton();
		}
	};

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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			closeActivity();
			break;
		}
		return false;
	}

	/** 关闭当前活动 */
	public void closeActivity() {
		// Clearing instance keeps other screens from using this finished activity through the
		// static field.
		finish();
		instance = null;
	}
}
