/*
 * Lets the user request a password-reset email. The text watcher enables the send button and shows
 * the clear button only while the field has text. On send, the address is checked with the app's
 * own isEmail and, if it passes, sent to the API with a loading dialog and lifecycle binding. A
 * successful reply opens ConfirmCodeActivity for result with request code 10, and this screen
 * finishes when that activity returns result code 100.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.ui.view.EmailAutoCompleteTextView;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;
import cn.edu.garmero.wordsnet_d.util.rx.SimpleObserver;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.annotations.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * 找回密码Activity
 */
public class ForgetPwdActivity extends BaseActivity2 implements View.OnClickListener {
	EmailAutoCompleteTextView emailInput;
	ImageView clearButton;
	TextView sendButton;
	/**
	 * TextWatcher for email edittext
	 */
	TextWatcher emailWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the field itself rather than s; both hold the same text at this point.
			if (ForgetPwdActivity.this.emailInput.getText().length() > 0) {
				ForgetPwdActivity.this.sendButton.setEnabled(true);
				ForgetPwdActivity.this.clearButton.setVisibility(View.VISIBLE);
			} else {
				ForgetPwdActivity.this.sendButton.setEnabled(false);
				ForgetPwdActivity.this.clearButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("\u5fd8\u8bb0\u5bc6\u7801");
		setContentView(R.layout.activity_forgetpwd);

		emailInput = (EmailAutoCompleteTextView) findViewById(R.id.forget_email);
		clearButton = (ImageView) findViewById(R.id.forget_email_clear);
		sendButton = (TextView) findViewById(R.id.forget_btn);

		emailInput.addTextChangedListener(emailWatcher);
		clearButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	/**
	 * 忘记密码点击发送事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 清空email输入框
		case R.id.forget_email_clear:
			// Clearing the text also fires the watcher, which disables the send button.
			emailInput.setText("");
			clearButton.setVisibility(View.GONE);
			break;
		// 发送重置密码邮件
		case R.id.forget_btn:
			// This is the app's own StringUtils, written out in full because the commons-lang3
			// StringUtils is the one imported and used below.
			if (!cn.edu.garmero.wordsnet_d.util.StringUtils.isEmail(emailInput.getText().toString())) {
				Toast.makeText(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u7535\u5b50\u90ae\u7bb1", Toast.LENGTH_SHORT).show();
			} else {
				sendResetEmail();
			}
			break;
		}
	}

	private void sendResetEmail() {
		// The call is bound to this activity's lifecycle and shows a loading dialog while it is
		// pending.
		AppContainer.getInstance().api.sendEmailCode(emailInput.getText().toString())
				.compose(RxUtils.bindLifecycle(this))
				.compose(RxUtils.loadingDialog(this, "\u6b63\u5728\u53d1\u9001\u90ae\u4ef6..."))
				.compose(RxUtils.applySchedulers())
				.subscribe(new SimpleObserver<SimpleBean>(true) {
					@Override
					public void onNext(@NonNull SimpleBean bean) {
						if (bean.success) {
							Toast.makeText(ForgetPwdActivity.this, "\u90ae\u4ef6\u53d1\u9001\u6210\u529f", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ForgetPwdActivity.this, ConfirmCodeActivity.class);
							// ConfirmCodeActivity receives the address under the "email" extra.
							intent.putExtra("email", emailInput.getText().toString());
							startActivityForResult(intent, 10);
						} else {
							// commons-lang3 startsWith returns false for a null message, so a
							// missing message gets the generic failure toast.
							if (StringUtils.startsWith(bean.message, "no")) {
								Toast.makeText(ForgetPwdActivity.this, "\u8be5\u90ae\u7bb1\u5c1a\u672a\u6ce8\u518c\uff0c\u4e0d\u5b58\u5728", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ForgetPwdActivity.this, "\u90ae\u4ef6\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
							}
						}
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result of 100 for request 10 closes this screen; any other result leaves the user
		// here to try again.
		if (requestCode == 10 && resultCode == 100) {
			finish();
		}
	}
}
