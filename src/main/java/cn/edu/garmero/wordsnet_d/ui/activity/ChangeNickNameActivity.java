/*
 * Lets the user edit their nickname, up to 32 characters, and submit it to the server. init fills
 * the field with the stored name. The text watcher enables save and shows the clear button only
 * while the field has text. Saving closes at once if the name is unchanged and rejects names with
 * ':' or ';' locally. Otherwise it calls updateNickName and stores the name only once the server
 * reports success.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.view.ContainsEmojiEditText;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import io.reactivex.annotations.NonNull;

public class ChangeNickNameActivity extends BaseToolbarActivity implements View.OnClickListener {

    private ContainsEmojiEditText nameInput;
    private ImageView clearButton;
    private TextView saveButton;

    /**
     * The stored name when the screen opened; it may be null, and the field then starts empty.
     */
    private String originalName;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (nameInput.getText().length() > 0) {
                saveButton.setEnabled(true);
                clearButton.setVisibility(View.VISIBLE);
            } else {
                saveButton.setEnabled(false);
                clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void bindViews() {
        nameInput = findViewById(R.id.et_change_nickName_input);
        clearButton = findViewById(R.id.iv_change_nickName_clear);
        saveButton = findViewById(R.id.tv_change_nickName_save);
    }

    private void init() {
        nameInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(32)
        });
        nameInput.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        originalName = UserPreferences.getNickName();
        // This is skipped when no name is stored. setText fires the watcher, so a stored name
        // enables save.
        if (originalName != null) {
            nameInput.setText(originalName);
            nameInput.setSelection(originalName.length());
        }
    }

    protected void saveNickName() {
        // equals returns false against a null originalName, so any text then goes on to the checks
        // below.
        if (nameInput.getText().toString().equals(originalName)) {
            finish();
        } else {
            String nickname = nameInput.getText().toString();
            // A name containing a colon or semicolon is refused with a toast, before any request
            // is sent.
            if (nickname.contains(":") || nickname.contains(";")) {
                Toast.makeText(this, "昵称不能包含有特殊字符", Toast.LENGTH_SHORT).show();
            } else {
                // The request is tied to the activity lifecycle and shows the progress message
                // while it runs. It runs on IO and delivers its result on the main thread.
                AppContainer.getInstance().api.updateNickName(nickname, UserPreferences.getToken())
                        .compose(RxUtils.bindLifecycle(this))
                        .compose(RxUtils.ioToMainTransformer())
                        .compose(RxUtils.fetchWithCache(this, "正在更改昵称..."))
                        .subscribe(new CrashReportingObserver<SimpleBean>(true) {

                            @Override
                            public void onResult(@NonNull SimpleBean bean) {
                                if (bean.success) {
                                    UserPreferences.setNickName(nameInput.getText().toString());
                                    ChangeNickNameActivity.this.finish();
                                } else {
                                    // An unsuccessful result is shown as the name already being
                                    // taken by another user, and the screen stays open.
                                    ToastUtils.showToastAsync("已经有一位同学捷足先登了");
                                }
                            }
                        });
            }

        }
    }

    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            saveNickName();
        } else if (view == clearButton){
            nameInput.setText("");
            clearButton.setVisibility(View.GONE);
            saveButton.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nickname);
        bindViews();
        init();
    }
}
