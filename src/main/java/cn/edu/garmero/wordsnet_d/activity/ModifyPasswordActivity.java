/*
 * Screen where a logged-in user changes their password by entering the old password, a new one and
 * a confirmation. A text watcher on all three fields re-evaluates the focused field and toggles
 * its clear icon and the submit button, and focus changes show or hide the clear icons. On submit,
 * the format and equality checks run in order and show the first failure as a toast. When all
 * pass, the button is disabled through the handler and the request goes to ExamDataLoader with
 * that handler.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.data.ExamDataLoader;
import cn.edu.garmero.wordsnet_d.util.EmailValidator;

import com.umeng.analytics.MobclickAgent;

public class ModifyPasswordActivity extends WordBaseActivity implements View.OnClickListener, View.OnFocusChangeListener{
	
	EditText oldPasswordInput ;
	EditText newPasswordInput;
	EditText confirmPasswordInput;
	
	Button submitButton ;
	ImageView clearOldIcon;
	ImageView clearNewIcon;
	ImageView clearConfirmIcon;

	InputMethodManager inputMethodManager;

	/**
	 * A message with what 0 disables the submit button and any other value enables it. The same
	 * handler is passed to modifyPassword, so messages it posts with a non-zero what re-enable the
	 * button.
	 */
	Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0：开始提交修改
            if(msg.what == 0){
            	submitButton.setEnabled(false);
            } else {
            	submitButton.setEnabled(true);
            }
        }
    };

	public static void start(Context context) {
		context.startActivity(new Intent(context, ModifyPasswordActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarType(1);
		setTitleText("修改密码");
		setContentView(R.layout.ac_modify_password);
		
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		oldPasswordInput = (EditText) findViewById(R.id.old_password_input);
		oldPasswordInput.setOnFocusChangeListener(this);

		newPasswordInput = (EditText) findViewById(R.id.new_password_input);
		newPasswordInput.setOnFocusChangeListener(this);
		confirmPasswordInput= (EditText) findViewById(R.id.confirm_password_input);
		confirmPasswordInput.setOnFocusChangeListener(this);
		
		submitButton = (Button) findViewById(R.id.submit_button);
		submitButton.setOnClickListener(this);
		clearOldIcon = (ImageView) findViewById(R.id.clear_old_password_area);
		clearNewIcon = (ImageView) findViewById(R.id.clear_new_area);
		clearConfirmIcon = (ImageView) findViewById(R.id.clear_comfirm_area);

		clearOldIcon.setOnClickListener(this);
		clearNewIcon.setOnClickListener(this);
		clearConfirmIcon.setOnClickListener(this);

		oldPasswordInput.addTextChangedListener(passwordWatcher);
		newPasswordInput.addTextChangedListener(passwordWatcher);
		confirmPasswordInput.addTextChangedListener(passwordWatcher);
	}

	/**
	 * Disables submit through the handler before calling the loader, so a second tap cannot resend
	 * while the request is pending.
	 */
	protected void submitPasswordChange() {
		messageHandler.sendMessage(messageHandler.obtainMessage(0));
		ExamDataLoader.getInstance(this).modifyPassword(oldPasswordInput.getText().toString(), newPasswordInput.getText().toString(),
										    messageHandler);
	}

	/**
	 * Only the focused field's branch runs. That branch disables submit if any of the three fields
	 * is empty and shows the clear icon only for the focused field. For example, typing in the new
	 * password box while the old one is empty disables submit. With no field focused, valid stays
	 * true and the button is enabled.
	 */
	void updateSubmitState(){
		boolean valid = true;
		if(oldPasswordInput.hasFocus()){
			if(EmailValidator.isEmpty(oldPasswordInput.getText().toString())){
				clearOldIcon.setVisibility(View.GONE);
				valid = false;
			} else {
				clearOldIcon.setVisibility(View.VISIBLE);
			}
			if(EmailValidator.isEmpty(newPasswordInput.getText().toString()) || EmailValidator.isEmpty(confirmPasswordInput.getText().toString())){
				valid = false;
			}
		}
		
		if(newPasswordInput.hasFocus()){
			if(EmailValidator.isEmpty(newPasswordInput.getText().toString())){
				clearNewIcon.setVisibility(View.GONE);
				valid = false;
			} else {
				clearNewIcon.setVisibility(View.VISIBLE);
			}
			
			if(EmailValidator.isEmpty(oldPasswordInput.getText().toString()) || EmailValidator.isEmpty(confirmPasswordInput.getText().toString())){
				valid = false;
			}
		}

		if(confirmPasswordInput.hasFocus()){
			if(EmailValidator.isEmpty(confirmPasswordInput.getText().toString())){
				clearConfirmIcon.setVisibility(View.GONE);
				valid = false;
			} else {
				clearConfirmIcon.setVisibility(View.VISIBLE);
			}
			
			if(EmailValidator.isEmpty(newPasswordInput.getText().toString()) || EmailValidator.isEmpty(oldPasswordInput.getText().toString())){
				valid = false;
			}
		}
		
		if(!valid){
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.submit_button:
			// The checks run in a fixed order, old format, then new format, then confirmation
			// match, and only the first failure is reported.
			if(!EmailValidator.isValidPassword(oldPasswordInput.getText().toString())){
				Toast.makeText(ModifyPasswordActivity.this, "原密码格式错误", Toast.LENGTH_SHORT).show();
			} else if(!EmailValidator.isValidPassword(newPasswordInput.getText().toString())) {
				Toast.makeText(ModifyPasswordActivity.this, "密码格式错误，请输入6~16位数字或字母", Toast.LENGTH_SHORT).show();
			} else if (!EmailValidator.isSame(newPasswordInput.getText().toString(), confirmPasswordInput.getText().toString())){
				Toast.makeText(ModifyPasswordActivity.this, "两次输入密码不同", Toast.LENGTH_SHORT).show();
			} else {
				submitPasswordChange();
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			break;
		case R.id.clear_old_password_area:
			// Clearing the text fires passwordWatcher, which runs updateSubmitState again and so
			// disables submit for the now-empty field.
			oldPasswordInput.setText("");
			clearOldIcon.setVisibility(View.GONE);
			break;
		case R.id.clear_new_area:
			newPasswordInput.setText("");
			clearNewIcon.setVisibility(View.GONE);
			break;
		case R.id.clear_comfirm_area:
			confirmPasswordInput.setText("");
			clearConfirmIcon.setVisibility(View.GONE);
			break;

		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch(view.getId()){
		case R.id.old_password_input:
			// A clear icon shows only while its field has focus and is non-empty; losing focus
			// always hides it.
			if(!view.hasFocus() || EmailValidator.isEmpty(oldPasswordInput.getText().toString())){
				clearOldIcon.setVisibility(View.GONE);
			} else {
				clearOldIcon.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.new_password_input:
			if(!view.hasFocus() || EmailValidator.isEmpty(newPasswordInput.getText().toString())){
				clearNewIcon.setVisibility(View.GONE);
			} else {
				clearNewIcon.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.confirm_password_input:
			if(!view.hasFocus() || EmailValidator.isEmpty(confirmPasswordInput.getText().toString())){
				clearConfirmIcon.setVisibility(View.GONE);
			} else {
				clearConfirmIcon.setVisibility(View.VISIBLE);
			}
			break;

		}
	}

	/**
	 * Initialised as a field, before onCreate runs, so it already exists when onCreate attaches it
	 * to all three inputs. Only onTextChanged reacts, once per edit.
	 */
	TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateSubmitState();
		}
		@Override 
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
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
}
