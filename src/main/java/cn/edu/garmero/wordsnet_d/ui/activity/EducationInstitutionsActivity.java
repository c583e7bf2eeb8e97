/*
 * Edits the student's class id and real name and asks the server to join that class. Cached JSON
 * pre-fills both fields. A text watcher keeps the clear buttons and the submit button in step with
 * the text. Submitting with unchanged values just closes the screen. A name containing ':' or ';'
 * is refused locally, and any other input is sent through the API. The JSON reply either stores
 * the class info and closes, or shows a toast for the failure.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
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
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.view.ContainsEmojiEditText;
import cn.edu.garmero.wordsnet_d.util.JsonCacheUtil;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxUtils;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class EducationInstitutionsActivity extends BaseToolbarActivity implements View.OnClickListener {

    private ContainsEmojiEditText classIdEdit;
    private ContainsEmojiEditText nameEdit;              //姓名
    private ImageView clearClassButton;
    private ImageView clearNameButton;                   //姓名清除按钮
    private TextView submitButton;                       //提交按钮

    /**
     * Parsed from the cached education-institution JSON. It can be null, and submit and
     * loadUserInfo both allow for that.
     */
    private JSONObject userInfo;


    public static void launch(Context context) {
        Intent i = new Intent(context, EducationInstitutionsActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educationinstitutions);
        bindViews();
        bindListeners();
        init();
    }

    private void init() {
        loadUserInfo();
    }


    /**
     * If userInfo is null or lacks "classId", the exception is caught and both cached values stay
     * "". The comparison then only matches when both inputs are empty.
     */
    protected void submit() {
        String inputClassId = classIdEdit.getText().toString();
        String inputRealName = nameEdit.getText().toString();

        String userClassId = "";
        String userRealName = "";
        try {
            userClassId = userInfo.getString("classId");
            userRealName = userInfo.getString("realName");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unchanged values need no request, so the screen simply closes.
        if (userClassId.equals(inputClassId) && userRealName.equals(inputRealName)) {
            finish();

        } else if (inputRealName.indexOf(":") != -1 || inputRealName.indexOf(";") != -1) {
            Toast.makeText(this, "姓名不能包含有特殊字符", Toast.LENGTH_SHORT).show();

        } else {
            submitJoinClass(inputClassId, inputRealName);
        }
    }

    /**
     * Only the first argument is used. Calling it with no arguments shows the default
     * connection-failure message.
     */
    private void showErrorMessage(String... msg) {
        String message = "服务器连接失败";
        if (msg != null && msg.length > 0)
            message = msg[0];

        ToastUtils.showToastAsync(message);
    }


    /**
     * The class info is saved before finishing, so it is stored before the screen closes.
     */
    private void onJoinSuccess(String classId, String teacherName, String realName) {
        ToastUtils.showToast(this, "已加入" + teacherName + "老师班级", Toast.LENGTH_SHORT);
        UserPreferences.saveClassInfo(realName, classId, teacherName);
        finish();
    }

    private void submitJoinClass(final String classId, final String realName) {
        // The student id is turned into a String by concatenating it with "". The composed
        // transformers run in the order given, before the observer below receives the reply.
        AppContainer.getInstance().api.joinClass(classId,
                "" + UserPreferences.getStudentId(),
                realName)
                .compose(RxUtils.fetchWithCache(this, "提交中..."))
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {

                    @Override
                    public void onResult(@NonNull String s) {
                        // "success" true means the class was joined, and "teacherName" is optional
                        // and defaults to "". Otherwise the known "message" codes
                        // "already_in_class" and "no_such_class" get specific texts, and any other
                        // code gets a generic one. A parse failure or missing "success" key falls
                        // to the catch and shows the default message.
                        try {
                            JSONObject jobj = new JSONObject(s);
                            if (jobj.getBoolean("success")) {
                                String teacher = "";
                                if (jobj.has("teacherName")) {
                                    teacher = jobj.getString("teacherName");
                                }
                                onJoinSuccess(classId, teacher, realName);
                            } else {
                                if (jobj.has("message") && jobj.get("message").equals("already_in_class")) {
                                    showErrorMessage("已经在教学班中");

                                } else if (jobj.has("message") && jobj.get("message").equals("no_such_class")) {
                                    showErrorMessage("没有这个班级");

                                } else {
                                    showErrorMessage("提交失败，请稍后再试");
                                }
                            }
                        } catch (Exception ex) {
                            showErrorMessage();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base class handling runs first, then the user sees the default
                        // message.
                        super.onError(e);
                        showErrorMessage();
                    }
                });
    }

    private void bindViews() {
        classIdEdit = (ContainsEmojiEditText) findViewById(R.id.edit_class_id);
        nameEdit = (ContainsEmojiEditText) findViewById(R.id.edit_name);
        clearClassButton = (ImageView) findViewById(R.id.btn_clear_class_id);
        clearNameButton = (ImageView) findViewById(R.id.btn_clear_name);
        submitButton = (TextView) findViewById(R.id.btn_submit);
    }

    /**
     * bindListeners has already attached the watcher, so these setText calls also update the clear
     * buttons and the submit button. When the cache holds nothing, the fields stay empty.
     */
    private void loadUserInfo() {
        userInfo = JsonCacheUtil.read(UserPreferences.getEducationInstitutionsInfo());
        if (userInfo != null) {
            try {
                classIdEdit.setText(userInfo.getString("classId"));
                nameEdit.setText(userInfo.getString("realName"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindListeners() {
        // Both fields are capped at 32 characters.
        classIdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        classIdEdit.addTextChangedListener(textWatcher);
        clearClassButton.setOnClickListener(this);
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        nameEdit.addTextChangedListener(textWatcher);
        clearNameButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            submit();

        } else if (v == clearClassButton) {
            // Both fields are needed to submit, so clearing either one disables submit.
            classIdEdit.setText("");
            clearClassButton.setVisibility(View.GONE);
            submitButton.setEnabled(false);

        } else if (v == clearNameButton) {
            nameEdit.setText("");
            clearNameButton.setVisibility(View.GONE);
            submitButton.setEnabled(false);
        }
    }

    /**
     * Created with the instance, before onCreate, so bindListeners can attach it. Each change
     * recomputes both clear buttons. Submit is enabled only when both fields are non-empty.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (classIdEdit.getText().length() > 0) {
                clearClassButton.setVisibility(View.VISIBLE);
            } else {
                clearClassButton.setVisibility(View.GONE);
            }

            if (nameEdit.getText().length() > 0) {
                clearNameButton.setVisibility(View.VISIBLE);
            } else {
                clearNameButton.setVisibility(View.GONE);
            }

            submitButton.setEnabled(classIdEdit.getText().length() > 0 && nameEdit.getText().length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
