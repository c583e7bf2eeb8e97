/*
 * Runs the screen for creating a small class. A guide dialog first checks login and the punch-in
 * day count. The form then gathers a name, a description, an uploaded badge and at least one tag,
 * and posts them to the server. Badge uploads report back as Handler messages that switch the
 * ViewFlipper and store the returned key in picUrl. School and custom tags use the same add-tag
 * endpoint, and onTagCreated adds the reply to TagChooserView. A successful create saves the class
 * to preferences, opens it and returns RESULT_OK to the caller.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.small_classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.AvatarUploader;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.MySmallClassInfo;
import cn.edu.garmero.wordsnet_d.bean.json.SmallClassTag;
import cn.edu.garmero.wordsnet_d.callback.Refreshable;
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.dialog.BottomListDialog;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.AddSchoolActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.picker.UriPickerActivity;
import cn.edu.garmero.wordsnet_d.ui.view.ContainsEmojiEditText;
import cn.edu.garmero.wordsnet_d.ui.view.TagChooserView;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxUtils;

import io.reactivex.annotations.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class SmallClassCreateActivity extends UriPickerActivity implements View.OnClickListener, Refreshable {
    private Button submitButton;
    private ContainsEmojiEditText nameEdit, descriptionEdit;
    private TextView nameCounter, descriptionCounter;
    private ImageView badgeView;
    private TagChooserView tagChooser;
    private ViewFlipper flipper;

    /**
     * The guide dialog built in showCreateGuide. Its button and back-key listeners read this field
     * when they fire, so it must be assigned before the dialog is shown.
     */
    CenteredDialog dialog;

    /**
     * Key returned by a successful badge upload. buildCreateParams refuses to submit while it is
     * null or empty, and sends it as the "pic" parameter.
     */
    private String picUrl;
    /**
     * Local URI of the last picked image. loadBadgeImage previews this URI rather than the
     * uploaded key.
     */
    Uri imageUri;
    /**
     * Receives the upload outcome as a message code. It is built with the no-argument Handler
     * constructor, so it runs on the looper of the thread that creates the activity.
     */
    private final Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 0) {
                switch (msg.what) {
                    case 0:
                        flipper.setDisplayedChild(1);
                        break;
                    // Codes 7, 6, 2 and 9 are failures. Each one shows its own toast and brings
                    // the flipper back to child 0.
                    case 7:
                        flipper.setDisplayedChild(0);
                        Toast.makeText(SmallClassCreateActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        flipper.setDisplayedChild(0);
                        Toast.makeText(SmallClassCreateActivity.this, getString(R.string.tip_upload_image_fail_network_broken), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        flipper.setDisplayedChild(0);
                        Toast.makeText(SmallClassCreateActivity.this, getString(R.string.tip_upload_image_fail), Toast.LENGTH_SHORT).show();
                        break;
                    // Code 1 is success: the uploaded key is read from the "key" entry of the
                    // message bundle and passed on to loadBadgeImage.
                    case 1:
                        flipper.setDisplayedChild(0);
                        Bundle bundle = msg.getData();
                        String url = bundle.getString("key");
                        loadBadgeImage(url);
                        break;
                    case 9:
                        flipper.setDisplayedChild(0);
                        Toast.makeText(SmallClassCreateActivity.this, "图像处理失败，请选择大小合适的图像", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };


    /**
     * 活动入口
     */
    public static void start(Context context) {
        // Request code 256 is the one SmallClassHomeActivity checks, so a RESULT_OK from this
        // screen makes the home list finish too. The cast requires the context to be an Activity.
        Intent intent = new Intent(context, SmallClassCreateActivity.class);
        ((Activity) context).startActivityForResult(intent, 256);
    }


    /**
     * 重写协助函数
     */
    @NotNull
    @Override
    public BaseToolbarActivity.BarStyle getBarStyle() {
        return BaseToolbarActivity.BarStyle.PRIMARY;
    }

    /**
     * 图片选择回调
     */
    @Override
    protected void onImagePicked(Uri uri) {
        // The URI is kept for the preview before the upload starts. The flipper is switched to
        // child 1 straight away so it shows while AvatarUploader works, and the upload reports
        // back through uploadHandler.
        imageUri = uri;
        uploadHandler.sendMessage(uploadHandler.obtainMessage(0));
        AvatarUploader.getInstance().uploadAvatar(uri, uploadHandler, null);
        flipper.setDisplayedChild(1);
    }


    /**
     * 定制刷新接口
     */
    @Override
    public void refresh() {
        // Refreshable callback. Here it starts adding a tag by offering a choice between a school
        // tag and a custom tag.
        showTagTypeDialog();
    }


    /**
     * Type "1" asks the add-tag endpoint for a custom text tag, while addSchoolTag sends type "2".
     * Either way the raw reply goes to onTagCreated.
     */
    private void createCustomTag(String name) {
        Logger.logError("创建自定义标签 name = " + name);
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("name", name);
        params.put("token", UserPreferences.getToken());

        AppContainer.getInstance().api.addSmallClassTag(params)
                .compose(RxUtils.<String>bindLifecycle(this))
                .compose(RxUtils.<String>ioToMainTransformer()).subscribe(new CrashReportingObserver<String>() {
            @Override
            public void onResult(@NonNull String s) {
                onTagCreated(s);
            }
        });
    }


    private void showCustomTagDialog() {
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_add_custom_tag, null);
        final ContainsEmojiEditText nameEdit = (ContainsEmojiEditText) root.findViewById(R.id.tag_name_edit);
        final TextView counter = (TextView) root.findViewById(R.id.counter);
        counter.setText("0/15");
        Button submitButton, cancelButton;
        submitButton = (Button) root.findViewById(R.id.create_button);
        cancelButton = (Button) root.findViewById(R.id.cancel_button);
        // The LengthFilter caps the tag name at 15 characters, so the counter set above never
        // passes 15/15.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length of the text. For example, typing one
                // character into an empty field gives "1/15".
                counter.setText(s.length() + "/15");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        final CenteredDialog dialog = new CenteredDialog(this, root, R.style.Theme_Dialog, false);
        // The dialog closes as soon as the request is sent. The outcome appears later, either as a
        // new chip in the chooser or as a toast from onTagCreated.
        submitButton.setOnClickListener(v -> {
            String name = nameEdit.getText().toString();
            createCustomTag(name);
            dialog.dismiss();
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }


    /**
     * 官方标签
     */
    private void addSchoolTag(int id) {
        // The school id comes from AddSchoolActivity's result in onActivityResult (request code 4)
        // and is sent as text.
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("schoolId", "" + id);
        params.put("token", UserPreferences.getToken());

        AppContainer.getInstance().api.addSmallClassTag(params)
                .compose(RxUtils.<String>bindLifecycle(this))
                .compose(RxUtils.<String>ioToMainTransformer()).subscribe(new CrashReportingObserver<String>() {
            @Override
            public void onResult(@NonNull String s) {
                onTagCreated(s);
            }
        });
    }


    /**
     * A reply holding a "tag" object is mapped to SmallClassTag with Gson and added to the
     * chooser. If "tag" is missing, getJSONObject throws and the inner catch reads "message"
     * instead; only too_long_tagname and no_such_school produce a toast. If the JSON is invalid or
     * has no "message", the outer catch just prints the stack trace.
     */
    private void onTagCreated(String json) {
        try {
            JSONObject res = new JSONObject(json);
            try {
                JSONObject tag = res.getJSONObject("tag");
                SmallClassTag smallClassTag = AppContainer.getInstance().gson.fromJson(tag.toString(), SmallClassTag.class);
                tagChooser.addTag(smallClassTag);
            } catch (Exception e) {
                String msg = res.getString("message");
                if (msg.equals("too_long_tagname")) {
                    ToastUtils.showToastAsync("创建的标签太长啦");
                } else if (msg.equals("no_such_school")) {
                    ToastUtils.showToastAsync("没有找到这个学校哎");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createClass(final Map<String, String> params) {
        AppContainer.getInstance().api.createSmallClass(params)
                .compose(RxUtils.<String>bindLifecycle(this))
                .compose(RxUtils.<String>fetchWithCache(this, "正在创建小班...."))
                .compose(RxUtils.<String>ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onResult(@NonNull String s) {
                        // On success, the role is set to monitor and the returned id is saved. The
                        // name saved is the one from the submitted params, not from the reply. The
                        // new class page is opened, and RESULT_OK lets the calling screen close as
                        // well.
                        try {
                            JSONObject res = new JSONObject(s);
                            if (res.getBoolean("success")) {
                                ToastUtils.showShortToast(SmallClassCreateActivity.this, "创建成功");
                                UserPreferences.setClassRole(MySmallClassInfo.ROLE_MONITOR);
                                UserPreferences.setSmallClassId(res.getLong("id"));
                                UserPreferences.setSmallClassName(params.get("name"));
                                MySmallClassActivity.start(SmallClassCreateActivity.this, res.getLong("id"));
                                Intent intent = new Intent();
                                //给上一个界面的数据项填充上一个值
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                // Known failure codes get their own toast, and any other message
                                // is shown as sent. A missing "message" makes getString throw,
                                // which lands in the catch below with the generic toast.
                                String msg = res.getString("message");
                                if ("in_another_class".equals(msg)) {
                                    ToastUtils.showToastAsync("你已在其他小班当中，不能创建新的小班");
                                } else if ("name_exists".equals(msg)) {
                                    ToastUtils.showToastAsync("你的小班名称被人捷足先登啦");
                                } else if ("class name ban".equals(msg)) {
                                    ToastUtils.showToastAsync("该小班名称存在敏感字符，请重新输入");
                                } else if (msg != null) {
                                    ToastUtils.showToastAsync(msg);
                                } else {
                                    ToastUtils.showToastAsync("小班创建失败，请过一会再来试试");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToastAsync("小班创建失败，请过一会再来试试");
                        }
                    }

                    // CrashReportingObserver's own error handling runs first, then the user sees
                    // the generic failure toast.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showToastAsync("小班创建失败，请过一会再来试试");
                    }
                });
    }

    private void bindViews() {
        submitButton = (Button) findViewById(R.id.submit_button);
        nameEdit = (ContainsEmojiEditText) findViewById(R.id.name_edit);
        descriptionEdit = (ContainsEmojiEditText) findViewById(R.id.description_edit);
        nameCounter = (TextView) findViewById(R.id.name_counter);
        descriptionCounter = (TextView) findViewById(R.id.description_counter);
        badgeView = (ImageView) findViewById(R.id.badge);
        tagChooser = (TagChooserView) findViewById(R.id.tag_chooser);
        flipper = (ViewFlipper) findViewById(R.id.flipper);
    }


    /**
     * Checks the fields in order: name, badge, tags, then description. The first failure shows a
     * toast and returns null, and onClick treats null as "do not submit". At least one of the
     * custom tag ids or the school tag id must be non-empty. For example, no custom tags plus
     * school tag "12" passes the tag check.
     */
    private Map<String, String> buildCreateParams() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserPreferences.getToken());

        String name = nameEdit.getText().toString();
        if (name == null || name.length() <= 0) {
            ToastUtils.showToastAsync("请输入正确的小班名称");
            return null;
        }
        params.put("name", name);

        if (picUrl == null || picUrl.length() <= 0) {
            ToastUtils.showToastAsync("请选择上传小班徽章");
            return null;
        }
        params.put("pic", picUrl);

        String tagIds = tagChooser.getChoosedTags();
        if (tagIds != null && tagIds.length() > 0) {
            params.put("tagIds", tagIds);
        }

        String schoolTagId = tagChooser.getChoosedSchoolTag();
        if (schoolTagId != null) {
            params.put("schoolTagId", schoolTagId);
        }

        if ((tagIds == null || tagIds.length() <= 0)) {
            if ((schoolTagId == null || schoolTagId.length() <= 0)) {
                ToastUtils.showToastAsync("请选择小班标签");
                return null;
            }
        }

        String description = descriptionEdit.getText().toString();
        if (description == null || description.length() <= 0) {
            ToastUtils.showToastAsync("请输入小班介绍");
            return null;
        }
        params.put("description", description);

        return params;
    }


    /**
     * Both the badge and the submit button route to onClick. The counters start at 0/15 and 0/200,
     * and only the name field gets a length filter.
     */
    private void setupInputs() {
        submitButton.setOnClickListener(this);
        badgeView.setOnClickListener(this);
        tagChooser.setup(this, this);

        flipper.setDisplayedChild(0);
        nameCounter.setText("0/15");
        descriptionCounter.setText("0/200");
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "abc" into the empty name field shows "3/15".
                nameCounter.setText(s.length() + "/15");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                descriptionCounter.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Stores the upload key for submission but previews the local imageUri, so the badge appears
     * without downloading the uploaded copy.
     */
    private void loadBadgeImage(String key) {
        this.picUrl = key;
        GlideRequestManagers.withFragmentActivity(this).load(this.imageUri).into(badgeView);
    }

    /**
     * Builds one of three guide variants. Logged-out users get a login button that starts
     * LoginActivity with request code 11. Users below the required punch-in day count get the same
     * button, which closes the screen. Qualified users see the intro text, where "create" only
     * dismisses the dialog and "cancel" closes the screen.
     */
    private void showCreateGuide() {
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_create_guide, null);
        final TextView alertView = (TextView) root.findViewById(R.id.alert);
        TextView submitButton = (TextView) root.findViewById(R.id.next_step_button);
        TextView cancelButton = (TextView) root.findViewById(R.id.cancel_create);
        if (!UserAccount.AppConfigHolder.isLoggedIn()) {
            root.findViewById(R.id.user_info).setVisibility(View.GONE);
            alertView.setText("创建小班需要先登录哦");
            TextView loginButton = (TextView) root.findViewById(R.id.login_button);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener((View v) -> {
                Intent intent = new Intent(SmallClassCreateActivity.this, LoginActivity.class);
                startActivityForResult(intent, 11);
                dialog.dismiss();
            });
        } else if (WordDao.getInstance().countPunchOutDays() < UserPreferences.getCreateSmallclassPunchcount()) {
            root.findViewById(R.id.user_info).setVisibility(View.GONE);
            alertView.setText("创建小班需要打卡天数到达" + UserPreferences.getCreateSmallclassPunchcount() + "天");
            TextView showClassButton = (TextView) root.findViewById(R.id.login_button);
            showClassButton.setVisibility(View.VISIBLE);
            showClassButton.setOnClickListener((View v) -> {
                dialog.dismiss();
                finish();
            });
        } else {
            root.findViewById(R.id.user_info).setVisibility(View.VISIBLE);
            alertView.setText("未来的小班长：\n小班长不仅仅是一个称呼，也不仅仅要自己坚持打卡，做好榜样作用！还要管理小班，监督大家，鼓励大家，和大家一起跨过学英语的难关！");
            root.findViewById(R.id.login_button).setVisibility(View.GONE);
            submitButton.setText("创建小班");
            cancelButton.setText("再考虑下");
            submitButton.setOnClickListener((View v) -> dialog.dismiss());
            cancelButton.setOnClickListener((View v) -> {
                dialog.dismiss();
                finish();
            });
        }
        dialog = new CenteredDialog(this, root, R.style.Theme_Dialog, false);
        // The back key dismisses the guide and finishes the activity in every variant, instead of
        // only dismissing and leaving the form behind.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
                finish();
                return true;
            }
            return false;
        });
        dialog.show();
    }

    /**
     * 选择学校标签的方式，学校认证标签，自定义文字标签
     */
    private void showTagTypeDialog() {
        // Item 0 picks a school tag and item 1 opens the custom-tag dialog. Only one school tag is
        // allowed, so item 0 is refused while the chooser already holds one.
        new BottomListDialog(this, new String[]{"选择学校标签", "自定义标签"}, -1, (dialog, which) -> {
            switch (which) {
                case 0: {
                    if (tagChooser.hasSchoolTag()) {
                        ToastUtils.showToastAsync("已有学校标签，请先将原有学校标签删除，才可添加");
                    } else {
                        Intent intent = new Intent(this, AddSchoolActivity.class);
                        intent.putExtra("isTOSetSchoolID", false);
                        // Request code 4 routes the chosen school id back to onActivityResult.
                        startActivityForResult(intent, 4);
                        dialog.dismiss();
                    }
                    break;
                }
                case 1: {
                    dialog.dismiss();
                    showCustomTagDialog();
                    break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("创建小班");

        // bindViews must run before setupInputs and showCreateGuide, because both use the view
        // fields it fills.
        setContentView(R.layout.create_small_class_layout);
        bindViews();
        setupInputs();
        showCreateGuide();

        AnalyticsEvents.logCreateSmallClass(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4: {
                // The chosen school id is read from the "result_schoolID" extra and submitted as a
                // school tag. A null data intent means nothing was chosen.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    int id = bundle.getInt("result_schoolID");
                    addSchoolTag(id);
                }

            }
            break;
            case 11: {
                // After the login screen returns, this activity always finishes. It sets RESULT_OK
                // only if the user is now logged in, so the create flow must be reopened.
                if (UserAccount.AppConfigHolder.isLoggedIn()) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_button: {
                // A null result means validation failed and has already shown its toast.
                Map<String, String> params = buildCreateParams();
                if (params == null) return;
                createClass(params);
            }
            break;
            case R.id.badge: {
                // Opens the image picker inherited from UriPickerActivity.
                pickImages();
            }
            break;
        }
    }
}
