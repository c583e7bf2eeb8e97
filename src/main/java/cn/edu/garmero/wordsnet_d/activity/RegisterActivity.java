/*
 * Runs the account registration screen and an alternative WeChat sign-in. The submit button is
 * enabled only while both the email and password fields are non-empty. Submitting checks the
 * formats, then opens a confirmation dialog whose OK button calls ExamDataLoader.register with
 * handler, which reacts to status codes 0 (started), -1 (failed, error code in arg1) and 1
 * (succeeded). WeChat sign-in sends an auth request and stores this activity on WXEntryActivity;
 * weixinHandler handles the status codes from ExamDataLoader.weixinAuth. The static nextOperation
 * and fromOperation are read from the launch intent in onCreate, then read by both handlers and
 * closeActivity.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.LoginWeixinBaseActivity;
import cn.edu.garmero.wordsnet_d.net.ExamDataLoader;
import cn.edu.garmero.wordsnet_d.util.EmailValidator;
import cn.edu.garmero.wordsnet_d.view.CustomDialog;
import cn.edu.garmero.wordsnet_d.view.EmailAutoCompleteTextView;
import cn.edu.garmero.wordsnet_d.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends LoginWeixinBaseActivity implements
		OnClickListener, OnFocusChangeListener {

	CustomDialog loadingDialog;
	Button submitButton;

	private EmailAutoCompleteTextView emailEdit;
	private ImageView clearEmailButton;
	private EditText passwordEdit;
	private TextView passwordToggle;
	private TextView loginLink;
	private RelativeLayout weixinLayout;
	private InputMethodManager inputMethodManager;
	private boolean passwordHidden = true;
	private TextView confirmEmailText;

	/**
	 * Defaults to -1 when the extra is absent. The values 0 and 2 turn on the fade-in in onCreate
	 * and the fade-out in closeActivity. Because it is static, the most recently created instance
	 * sets it for all of them.
	 */
	public static int nextOperation = -1;
	/**
	 * Chooses where to go after a successful registration or WeChat sign-in. 10 also adds the skip
	 * button. Defaults to 0 when the launch intent has no "fromOperation" extra.
	 */
	public static int fromOperation = 0;
	/**
	 * Set in onCreate and cleared in closeActivity. The login link uses it as the Context for
	 * starting LoginActivity.
	 */
	public static RegisterActivity currentInstance;
	IWXAPI wxApi;

	/**
	 * Sets only "nextOperation", so onCreate falls back to fromOperation 0.
	 */
	public static void start(Context context, int operation) {
		Intent intent = new Intent(context, RegisterActivity.class);
		intent.putExtra("nextOperation", operation);
		context.startActivity(intent);
	}

	public static void launchWithFrom(Context context, int from_operation,
			int to_operation) {
		Intent intent = new Intent(context, RegisterActivity.class);
		intent.putExtra("nextOperation", to_operation);
		intent.putExtra("fromOperation", from_operation);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarMode(1);
		setTitleText("注册知米帐号");

		setContentView(R.layout.activity_register);
		// The statics are overwritten on every creation, so each launch intent replaces the values
		// left by the previous instance.
		nextOperation = getIntent().getIntExtra("nextOperation", -1);
		fromOperation = getIntent().getIntExtra("fromOperation", 0);
		if (nextOperation == 0 || nextOperation == 2) {
			overridePendingTransition(R.anim.fade_in, 0);
		}
		currentInstance = RegisterActivity.this;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		loginLink = (TextView) findViewById(R.id.toLoginButton);
		loginLink.setOnClickListener(this);
		emailEdit = (EmailAutoCompleteTextView) findViewById(R.id.email);
		// Prefills the email the caller put under the "email" extra.
		String temp_email = getIntent().getStringExtra("email");
		emailEdit.setText(temp_email);
		System.out.println("register中得到的Email：" + getIntent().getStringExtra("email"));
		emailEdit.setOnFocusChangeListener(this);
		passwordEdit = (EditText) findViewById(R.id.password);
		passwordEdit.setOnFocusChangeListener(this);
		passwordToggle = (TextView) findViewById(R.id.passwordToggleButton);
		passwordToggle.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(this);
		clearEmailButton = (ImageView) findViewById(R.id.clearEmailButton);
		clearEmailButton.setOnClickListener(this);
		// Both fields share one watcher, so an edit in either one recomputes whether submit is
		// allowed.
		emailEdit.addTextChangedListener(textWatcher);
		passwordEdit.addTextChangedListener(textWatcher);
		// The keyboard's Go action on the password field runs the same checks as the submit
		// button.
		passwordEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					validateAndSubmit();
					return true;
				}
				return false;
			}
		});
		weixinLayout = (RelativeLayout) findViewById(R.id.weixinRegister);
		weixinLayout.setOnClickListener(this);

		setBackButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		// The skip action finishes the screen held in LoginActivity.instance, so that reference
		// must be non-null whenever fromOperation is 10.
		if (fromOperation == 10) {
			setRightButton("跳过", new OnClickListener() {

				@Override
				public void onClick(View v) {
					LoginActivity.instance.finish();
					ExamHuanboActivity.start(RegisterActivity.this);
					closeActivity();
				}
			});
		}
	}

	/**
	 * The dialog is built only once and then reused. The listeners are set only on that first
	 * build; every call refreshes the email text and shows it again.
	 */
	void showConfirmDialog() {
		View dialogView = View.inflate(this,
				R.layout.confirm_dialog_register_layout, null);
		if (loadingDialog == null) {
			Button okButton = (Button) dialogView
					.findViewById(R.id.okayRegisterButton);
			Button cancelButton = (Button) dialogView
					.findViewById(R.id.cancelButton);
			TextView emailText = (TextView) dialogView
					.findViewById(R.id.confirmEmailText);
			// Kept as a field because later calls do not rebuild the dialog, yet must still update
			// the email shown in it.
			confirmEmailText = emailText;
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog stays open while the request runs; handler dismisses it on
					// outcome -1 or 1.
					registerAccount();
				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loadingDialog.dismiss();
				}
			});
			loadingDialog = new CustomDialog(this, dialogView,
					R.style.CustomerDialogStyle, false);
			loadingDialog.setCanceledOnTouchOutside(true);
			// Every dismissal re-enables submit, whether it comes from cancel, a tap outside the
			// dialog, a failure or a success. This undoes the disabling done by handler case 0.
			loadingDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					submitButton.setEnabled(true);
				}
			});
		}
		// Runs on every show, so a reopened dialog shows the current email rather than the first
		// one.
		confirmEmailText.setText(emailEdit.getText());
		loadingDialog.show();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				submitButton.setEnabled(false);
				Toast.makeText(RegisterActivity.this, "注册中...",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				// Dismissing also re-enables submit through the dismiss listener, so the user can
				// correct the input and try again.
				loadingDialog.dismiss();
				Toast.makeText(RegisterActivity.this,
						ServerError.getErrorMessage(msg.arg1), Toast.LENGTH_LONG)
						.show();
				break;
			case 1:
				Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT)
						.show();

				// Only the two listed origins get extra navigation; every other fromOperation just
				// sets the result and closes.
				if (fromOperation == LoginActivity.FROM_ANALYZE_HUANBO) {
					LoginActivity.instance.finish();
					ExamHuanboActivity.start(RegisterActivity.this);
				} else if (fromOperation == LoginActivity.FROM_HOMEPAGE_REMIND) {
					TextbookReminder
							.showVocabularyMeasureImmediately(RegisterActivity.this);
				}
				Intent intent = new Intent();
				// The caller receives LOGIN_REQUEST_DEFAULT with an empty Intent if it started
				// this screen for a result.
				setResult(LoginActivity.LOGIN_REQUEST_DEFAULT, intent);
				loadingDialog.dismiss();
				closeActivity();
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler weixinHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				weixinLayout.setEnabled(false);
				Toast.makeText(RegisterActivity.this, "请稍候...",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(RegisterActivity.this, "微信登录失败",
						Toast.LENGTH_SHORT).show();
				weixinLayout.setEnabled(true);
				break;
			case 1:
				Toast.makeText(RegisterActivity.this, "微信登录成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// The result is set before any routing, so the caller sees
				// LOGIN_FROM_WEIXIN_SUCCESS no matter which branch runs next.
				setResult(LoginActivity.LOGIN_FROM_WEIXIN_SUCCESS, intent);

				if (fromOperation == LoginActivity.FROM_ANALYZE_HUANBO) {
					LoginActivity.instance.finish();
					ExamHuanboActivity.start(RegisterActivity.this);
				} else if (fromOperation == LoginActivity.FROM_TEXTBOOK_REMIND_LOGIN) {
					// Both textbook-reminder origins take the same steps: mark the reminder as
					// updated, then finish the login screen.
					TextbookReminder.markAsUpdated(RegisterActivity.this);
					LoginActivity.instance.finish();
				} else if (fromOperation == LoginActivity.FROM_TEXTBOOK_REMIND_REGISTER) {
					TextbookReminder.markAsUpdated(RegisterActivity.this);
					LoginActivity.instance.finish();
				}
				closeActivity();
				break;
			case 2:
				weixinLayout.setEnabled(true);
				break;
			}
		}
	};

	/**
	 * The "started" message is queued before the request begins, so the submit button is disabled
	 * before any -1 or 1 result from the same handler can be handled.
	 */
	protected void registerAccount() {
		handler.sendMessage(handler.obtainMessage(0));
		ExamDataLoader.getInstance(this).register(emailEdit.getText().toString(), 
						passwordEdit.getText().toString(), handler);
	}

	protected void loadWeixinAuth() {
		weixinHandler.sendMessage(weixinHandler.obtainMessage(0));
		ExamDataLoader.getInstance(this).weixinAuth(weixinHandler);
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateButtonStates();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	void updateButtonStates() {
		boolean canSubmit = true;

		if (EmailValidator.isEmpty((emailEdit.getText().toString()))) {
			clearEmailButton.setVisibility(View.GONE);
			canSubmit = false;
		} else {
			clearEmailButton.setVisibility(View.VISIBLE);
		}
		if (EmailValidator.isEmpty((passwordEdit.getText().toString()))) {
			canSubmit = false;
		}
		if (canSubmit) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.weixinRegister:
			loginWithWeixin();
			break;
		case R.id.clearEmailButton:
			// Clearing the text also fires the watcher, which disables submit.
			emailEdit.setText("");
			clearEmailButton.setVisibility(View.GONE);
			break;
		case R.id.passwordToggleButton:
			if (passwordHidden) {
				// 设置EditText文本为可见的
				passwordEdit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				// Moves the cursor back to the end of the text after the display mode switches.
				passwordEdit.setSelection(passwordEdit.getText().length());
				passwordToggle.setText("隐藏");
			} else {
				// 设置EditText文本为隐藏的
				passwordEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				passwordEdit.setSelection(passwordEdit.getText().length());
				passwordToggle.setText("显示");
			}
			// Flipped only after the branch, so passwordHidden always describes the mode just left
			// and the toggle label names the next action.
			passwordHidden = !passwordHidden;
			break;
		case R.id.submitButton:
			validateAndSubmit();
			break;
		case R.id.toLoginButton:
			// When a login screen already exists, closing this one returns to it. Otherwise a new
			// LoginActivity starts and this screen stays in the back stack.
			if (LoginActivity.instance != null) {
				closeActivity();
			} else {
				intent = new Intent(currentInstance, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Checks run in order, email then password, and only the first failure is shown. Only when
	 * both pass does the confirmation dialog open and the keyboard close.
	 */
	final void validateAndSubmit() {
		if (!EmailValidator.isValidEmail(emailEdit.getText().toString())) {
			Toast.makeText(this, "请填入正确的电子邮箱", Toast.LENGTH_SHORT).show();
		} else if (!EmailValidator.isValidPassword(passwordEdit.getText()
				.toString())) {
			Toast.makeText(this, "密码格式错误，请输入6~16位数字或字母",
					Toast.LENGTH_SHORT).show();
		} else {
			showConfirmDialog();
			inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		}
	}

	private void loginWithWeixin() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		// Without the WeChat app installed, no request is sent and only a toast appears.
		if (wxApi.isWXAppInstalled()) {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "ZhiMi_English";
			wxApi.sendReq(req);
			
			//为WXEntryActivity设置本activity的引用
			WXEntryActivity.registerActivity = this;
		} else {
			Toast.makeText(this, "安装微信客户端后才能登录哦", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only the email field is handled. The clear button shows only when that field has focus and
	 * is non-empty.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.email:
			if (v.hasFocus()
					&& !EmailValidator.isEmpty((emailEdit.getText().toString()))) {
				clearEmailButton.setVisibility(View.VISIBLE);
			} else {
				clearEmailButton.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Back goes through closeActivity so that the fade-out and the reset of currentInstance
	 * happen. This method returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			closeActivity();
			break;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause to mark the screen's analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * finish() comes before overridePendingTransition so that the fade-out applies to this closing
	 * transition.
	 */
	public void closeActivity() {
		finish();
		currentInstance = null;
		if (nextOperation == 0 || nextOperation == 2) {
			overridePendingTransition(0, R.anim.fade_out);
		}
	}
}
