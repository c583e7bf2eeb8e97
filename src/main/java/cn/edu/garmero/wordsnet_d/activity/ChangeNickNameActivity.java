/*
 * Edits the user's nickname: the field is prefilled with the stored name, and saving sends the new
 * name through ExamDataLoader. Replies come back through resultHandler, which also receives a
 * what=0 message just before the request is made. A text watcher built with this activity and the
 * clear icon manage the state of the save button and the clear icon.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.net.ExamDataLoader;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;

/**
 * 修改昵称
 */
public class ChangeNickNameActivity extends WordBaseActivity implements View.OnClickListener{
    EditText nickNameInput;
    ImageView clearButton;
    Button saveButton;
    private String originalNickName;
    TextWatcher textWatcher = new NickNameTextWatcher(this);
    private Handler resultHandler = new NickNameHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleStyle(1);
        setTitleText("更改昵称");
        setContentView(R.layout.activity_change_nick_name);
        bindViews();
        setupListeners();
    }

    private void bindViews() {
        nickNameInput = (EditText) findViewById(R.id.et_nick_name);
        clearButton = (ImageView)findViewById(R.id.iv_delete);
        saveButton = (Button)findViewById(R.id.bt_save);
    }

    private void setupListeners() {
        nickNameInput.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // A null stored name leaves the field empty; otherwise the cursor goes to the end of the
        // prefilled text.
        originalNickName = SettingsHelper.getNickName(this);
        if (originalNickName != null) {
            nickNameInput.setText(originalNickName);
            nickNameInput.setSelection(originalNickName.length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            saveNickName();
        } else if (v == clearButton) {
            // Clearing also hides the clear icon and disables saving, so an empty name cannot be
            // submitted by a click right after.
            nickNameInput.setText("");
            clearButton.setVisibility(View.GONE);
            saveButton.setEnabled(false);
        }
    }

    protected void saveNickName() {
        // An unchanged name closes the page without any request, e.g. saving the prefilled text as
        // it is.
        if (nickNameInput.getText().toString().equals(originalNickName)) {
            finish();
        } else {
            String nickName = nickNameInput.getText().toString();
            // Names containing a colon or a semicolon are refused locally, e.g. "tom:1" shows a
            // toast and sends nothing.
            if (nickName.indexOf(":") != -1 || nickName.indexOf(";") != -1) {
                Toast.makeText(this, "昵称不能包含有特殊字符", Toast.LENGTH_SHORT).show();
            } else {
                // The what=0 message is queued before the request is made.
                resultHandler.sendMessage(resultHandler.obtainMessage(0));
                ExamDataLoader.getInstance(this).changeNickName(nickName, resultHandler);
            }
        }
    }
}
