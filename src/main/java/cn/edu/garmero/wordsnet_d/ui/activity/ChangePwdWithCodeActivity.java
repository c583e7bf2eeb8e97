/*
 * Last step of password recovery: takes loginId and code from the starting Intent, lets the user
 * type a new password, and sends all three, each encrypted by CryptoHelper, to api.resetPassword.
 * The encrypted reply is decrypted and read as JSON; when "success" is true the activity sets
 * result 100 and finishes, which ConfirmCodeActivity uses to close as well. A press-and-hold view
 * shows the password while held, and a text watcher keeps the submit button disabled while the
 * focused field is empty.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.StringUtils;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;
import cn.edu.garmero.wordsnet_d.util.rx.SimpleObserver;
import cn.edu.garmero.wordsnet_d.util.CryptoHelper;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdWithCodeActivity extends BaseActivity2 implements View.OnClickListener {
	TextView showPasswordView, submitButton;
	EditText passwordEdit;
	String code, loginId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("忘记密码");
		setContentView(R.layout.activity_new_pwd);
		// Both extras are put by ConfirmCodeActivity after its code check; a missing extra leaves
		// the field null.
		loginId = getIntent().getStringExtra("loginId");
		code = getIntent().getStringExtra("code");
		passwordEdit = (EditText) findViewById(R.id.newPwd_pwd);
		passwordEdit.addTextChangedListener(passwordWatcher);
		showPasswordView = (TextView) findViewById(R.id.show_new_pwd);
		showPasswordView.setOnTouchListener(touchListener);
		submitButton = (TextView) findViewById(R.id.newPwdBtn);
		submitButton.setOnClickListener(this);
	}

	/**
	 * 按住时显示密码，松开时隐藏密码
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes every touch, so this view gets no click events of its own.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// Keeps the cursor at the end of the text after the input type changes.
				passwordEdit.setSelection(passwordEdit.getText().length());
				break;
			case MotionEvent.ACTION_UP:
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordEdit.setSelection(passwordEdit.getText().length());
				break;
			}
			return true;
		}
	};

	/**
	 * 输入框的监听
	 */
	TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateSubmitButtonState();
		}
	};

	/**
	 * 向服务器发送修改的密码
	 */
	protected void submitNewPassword() {
		String password = passwordEdit.getText().toString();
		// An invalid password stops here with a toast, and no request is sent.
		if (StringUtils.isInvalidPassword(password)) {
			Toast.makeText(this, "密码格式错误，请输入6~16位数字或字母", Toast.LENGTH_SHORT).show();
		} else {
			// The three values are encrypted one by one before the call, and the reply comes back
			// as one encrypted string.
			AppContainer.getInstance().api.resetPassword(CryptoHelper.getInstance().encrypt(loginId), CryptoHelper.getInstance().encrypt(code), CryptoHelper.getInstance().encrypt(password))
					.compose(RxUtils.bindLifecycle(this)).compose(RxUtils.loadingDialog(this, "正在修改密码..."))
					.compose(RxUtils.applySchedulers()).subscribe(new SimpleObserver<String>(true) {
						@Override
						public void onNext(@NonNull String s) {
							String decryptedStr = CryptoHelper.getInstance().decrypt(s);
							try {
								JSONObject jsonObject = new JSONObject(decryptedStr);
								boolean success = jsonObject.getBoolean("success");
								if (success) {
									// Result 100 is the code ConfirmCodeActivity checks in
									// onActivityResult so that it finishes too.
									setResult(100);
									finish();
									ToastUtils.showToastAsync("修改成功");
								} else {
									ToastUtils.showToastAsync("修改密码失败");
								}
							} catch (JSONException e) {
								// A reply that is not valid JSON or has no success key is only
								// logged, and the user sees no message.
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 更改按钮状态
	 */
	private void updateSubmitButtonState() {
		// 输入框获得焦点且为空时，按钮不可用
		boolean pwdHasFocus = passwordEdit.hasFocus();
		boolean isPwdEmpty = StringUtils.isEmpty(passwordEdit.getText().toString());
		// Enabled unless the field has focus and is empty; an empty field without focus still
		// leaves the button enabled.
		submitButton.setEnabled(!(pwdHasFocus && isPwdEmpty));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newPwdBtn:
			// 修改密码
			submitNewPassword();
			break;
		}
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
}
