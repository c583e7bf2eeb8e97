/*
 * Middle step of password recovery: shows the email from the Intent, checks a typed code with
 * api.verifyCode, and on success opens ChangePwdWithCodeActivity with request code 10, passing the
 * email as loginId along with the code. A 30-second countdown labels the resend button and enables
 * it at zero; resending calls api.sendEmailCode and restarts the countdown on success. When the
 * next screen returns result 100, this screen passes that result on and closes.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;
import cn.edu.garmero.wordsnet_d.util.rx.SimpleObserver;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class ConfirmCodeActivity extends BaseActivity2 implements View.OnClickListener {

	TextView emailView, commitButton, resendButton;
	EditText codeEdit;
	String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("忘记密码");
		setContentView(R.layout.activity_confirm_code);
		emailView = (TextView) findViewById(R.id.confirm_email);
		codeEdit = (EditText) findViewById(R.id.confirm_code);
		commitButton = (TextView) findViewById(R.id.confirm_commit);
		resendButton = (TextView) findViewById(R.id.confirm_repetGet);
		email = getIntent().getStringExtra("email");
		emailView.setText(email);
		codeEdit.addTextChangedListener(codeWatcher);
		commitButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);
		// The countdown starts as soon as the screen is created, before any resend.
		startCountdown();
	}

	/**
	 * 输入框的监听
	 */
	TextWatcher codeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Commit is enabled only while the field holds at least one character.
			if (codeEdit.getText().length() > 0) {
				commitButton.setEnabled(true);
			} else {
				commitButton.setEnabled(false);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_repetGet:
			resendCode();
			// Disabled right after the click; an error or a failed reply enables it again, while a
			// successful send leaves it to the countdown.
			resendButton.setEnabled(false);
			break;
		case R.id.confirm_commit:
			submitCode();
			break;
		}
	}

	/**
	 * 提交验证码，对服务器进行验证
	 */
	private void submitCode() {
		String code = codeEdit.getText().toString();
		// The email and the code go to the server as typed.
		AppContainer.getInstance().api.verifyCode(email, code).compose(RxUtils.bindLifecycle(this))
				.compose(RxUtils.loadingDialog(this, "正在验证..."))
				.compose(RxUtils.applySchedulers()).subscribe(new SimpleObserver<SimpleBean>(true) {
					@Override
					public void onNext(@NonNull SimpleBean bean) {
						// The server answers success only for the code it sent to this address.
						if (bean.success) {
							Intent intent = new Intent(ConfirmCodeActivity.this, ChangePwdWithCodeActivity.class);
							intent.putExtra("loginId", email);
							intent.putExtra("code", codeEdit.getText().toString());
							startActivityForResult(intent, 10);
						} else {
							ToastUtils.showToastAsync("验证码错误");
						}
					}
				});
	}

	/**
	 * 重新发送验证码
	 */
	private void resendCode() {
		AppContainer.getInstance().api.sendEmailCode(email).compose(RxUtils.bindLifecycle(this))
				.compose(RxUtils.loadingDialog(this, "正在发送邮件..."))
				.compose(RxUtils.applySchedulers())
				.doOnError(new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable) throws Exception {
						// doOnError runs before the observer sees the error, so the button comes
						// back even when the request itself fails.
						resendButton.setEnabled(true);
					}
				})
				.subscribe(new SimpleObserver<SimpleBean>(true) {
					@Override
					public void onNext(@NonNull SimpleBean bean) {
						if (bean.success) {
							ToastUtils.showToastAsync("邮件已重新发送，请注意查收");
							startCountdown();
						} else {
							resendButton.setEnabled(true);
							String msg = bean.message;
							// commons-lang3 startsWith accepts null, so a null message falls to
							// the generic failure toast; a message starting with "no" means the
							// address is not registered.
							if (StringUtils.startsWith(msg, "no")) {
								ToastUtils.showToastAsync("该邮箱尚未注册，不存在");
							} else {
								ToastUtils.showToastAsync("邮件发送失败，请稍后重试");
							}
						}
					}
				});
	}

	/**
	 * 倒计时
	 */
	private void startCountdown() {
		// interval(1, 1, SECONDS) emits 0, 1, 2 and so on, one second apart after a one-second
		// delay; take(31) stops after 0 to 30, and map turns these into 30 down to 0, so the label
		// runs from 30 to 1 and the button resets at 0, about 31 seconds after subscribe.
		Observable.interval(1, 1, TimeUnit.SECONDS)
				.doOnSubscribe(new Consumer<Disposable>() {
					@Override
					public void accept(@NonNull Disposable disposable) throws Exception {
						// The commit button is disabled when the countdown begins; the code
						// watcher enables it again once text changes.
						commitButton.setEnabled(false);
					}
				})
				.subscribeOn(AndroidSchedulers.mainThread())
				.compose(RxUtils.bindLifecycle(this))
				.take(31)
				.map(new Function<Long, Long>() {
					@Override
					public Long apply(@NonNull Long aLong) throws Exception {
						return 30 - aLong;
					}
				})
				.compose(RxUtils.applySchedulers())
				.subscribe(new SimpleObserver() {
					@Override
					public void onNext(Object o) {
						showCountdown((Long) o);
					}

					public void showCountdown(Long second) {
						// Comparing the Long with the int 0 unboxes it, so the test is numeric.
						if (second == 0) {
							resendButton.setText("重新发送");
							resendButton.setEnabled(true);
						} else {
							resendButton.setText(second + "秒后重发");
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
		// 10 is the request code used in submitCode and 100 the result ChangePwdWithCodeActivity
		// sets on success; the result is set again here so this activity's own caller also
		// receives 100.
		if (requestCode == 10 && resultCode == 100) {
            setResult(resultCode);
			finish();
		}
	}
}
