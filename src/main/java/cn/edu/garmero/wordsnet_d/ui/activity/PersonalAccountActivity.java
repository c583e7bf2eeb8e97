/*
 * Shows and edits the current user's profile: avatar, nickname, phone, account type, school, small
 * class, institution teacher, description and gender, all read from UserPreferences. onCreate
 * binds the views and wires the click listeners once, while refreshProfile runs on every onResume
 * so that changes made in the screens opened from here show on return. A gender change goes
 * through a list dialog and the server before it is stored locally. An image picked through
 * UriPickerActivity arrives in onImagePicked and is uploaded, after which the avatar is reloaded.
 * Logging out either syncs first through SyncController or happens straight away.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.sync.SyncController;
import cn.edu.garmero.wordsnet_d.adapter.CheckableItemAdapter;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.dialog.BottomListDialog;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.picker.UriPickerActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.MySmallClassActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassHomeActivity;
import cn.edu.garmero.wordsnet_d.util.AvatarLoader;
import cn.edu.garmero.wordsnet_d.util.FileUtils;
import cn.edu.garmero.wordsnet_d.util.JsonCacheUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import cn.edu.garmero.wordsnet_d.util.StringUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.glide.ImageLoader;
import cn.edu.garmero.wordsnet_d.util.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxUtils;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import io.reactivex.annotations.NonNull;

import java.io.File;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalAccountActivity extends UriPickerActivity implements View.OnClickListener {

    private TextView nickNameText;
    private TextView phoneText;
    private TextView accountTypeText;
    private TextView schoolText;
    private TextView genderText;
    private TextView smallClassText;
    private TextView teacherNameText;
    private ImageView avatarView;
    private TextView logoutText;
    private TextView switchBookText;
    private TextView descriptionText;
    private ImageView maleIcon;
    private ImageView femaleIcon;
    private ImageView secretIcon;

    private View genderIconsView;
    private View genderDialogView;
    private CenteredDialog genderDialog;
    private TextView genderDialogTitle;

    private RelativeLayout avatarRow;
    private RelativeLayout phoneRow;
    private RelativeLayout nickNameRow;
    private RelativeLayout passwordRow;
    private RelativeLayout schoolRow;
    private RelativeLayout inviteRow;
    private LinearLayout descriptionRow;
    private RelativeLayout genderRow;
    private RelativeLayout smallClassRow;
    private RelativeLayout institutionRow;

    private ListView genderListView;
    private CheckableItemAdapter genderAdapter;

    /**
     * Must run before init and refreshProfile, which use these fields without null checks.
     */
    private void bindViews(){
        avatarRow = findViewById(R.id.avatar_row);
        phoneRow = findViewById(R.id.phone_row);
        nickNameRow = findViewById(R.id.nick_name_row);
        passwordRow = findViewById(R.id.password_row);
        RelativeLayout accountTypeRow = findViewById(R.id.account_type_row);
        schoolRow = findViewById(R.id.school_row);
        schoolText = findViewById(R.id.school_text);
        smallClassRow = findViewById(R.id.small_class_row);
        smallClassText = findViewById(R.id.small_class_text);
        institutionRow = findViewById(R.id.institution_row);
        teacherNameText = findViewById(R.id.teacher_name_text);

        nickNameText = findViewById(R.id.nick_name_text);
        TextView changeDescriptionText = findViewById(R.id.change_description);
        phoneText = findViewById(R.id.phone_text);
        accountTypeText = findViewById(R.id.account_type_text);
        avatarView = findViewById(R.id.avatar_view);
        logoutText = findViewById(R.id.logout_text);

        ViewFlipper viewFlipper = findViewById(R.id.view_flipper);
        switchBookText = findViewById(R.id.switch_book_text);

        inviteRow = findViewById(R.id.invite_friend_row);
        genderRow = findViewById(R.id.gender_row);
        genderText = findViewById(R.id.gender_text);
        ImageView cameraIcon = findViewById(R.id.camera_icon);

        descriptionRow = findViewById(R.id.description_row);
        descriptionText = findViewById(R.id.description_text);

        // 性别对话框
        genderIconsView = LayoutInflater.from(this).inflate(R.layout.table_gender, null);
        // maleIcon, femaleIcon and secretIcon are looked up inside genderIconsView, the
        // table_gender layout inflated just above, not in the activity's content view.
        maleIcon = genderIconsView.findViewById(R.id.male_icon);
        femaleIcon = genderIconsView.findViewById(R.id.female_icon);
        secretIcon = genderIconsView.findViewById(R.id.secret_icon);
        // The gender dialog's content comes from view_modal; its list and title are filled in
        // later by setupGenderDialog, so bindViews has to run first.
        genderDialogView = LayoutInflater.from(this).inflate(R.layout.view_modal, null);
        genderListView = genderDialogView.findViewById(R.id.listview);
        genderDialogTitle = genderDialogView.findViewById(R.id.tv_modal_title);
    }

    /**
     * Converts the stored gender code to a position in the dialog list, whose order is male,
     * female, secret: code 0 maps to 2, code 1 to 0 and code 2 to 1.
     */
    private int getGenderIndex() {
        if(UserPreferences.getGender() == 0){
            return 2;
        }
        return UserPreferences.getGender() - 1;
    }

    /**
     * Registers this activity as the click listener for every row and hides rows that don't fit
     * the login type: the password row shows only for login type 0, and the phone row and its
     * underline are hidden for type 1.
     */
    private void init(){

        inviteRow.setVisibility(View.GONE);


        avatarRow.setOnClickListener(this);
        phoneRow.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nickNameRow.setOnClickListener(this);
        passwordRow.setOnClickListener(this);
        schoolRow.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        switchBookText.setOnClickListener(this);
        inviteRow.setOnClickListener(this);
        descriptionRow.setOnClickListener(this);
        genderRow.setOnClickListener(this);
        smallClassRow.setOnClickListener(this);
        institutionRow.setOnClickListener(this);

        if(UserPreferences.getLoginType()!=0){
            passwordRow.setVisibility(View.GONE);
        }

        if(UserPreferences.getLoginType() == 1){
            phoneRow.setVisibility(View.GONE); // 手机登陆
            findViewById(R.id.phone_underline).setVisibility(View.GONE);
        }

        // Builds the gender dialog once; it relies on genderDialogView and genderListView set in
        // bindViews.
        setupGenderDialog();
    }

    private void logout() {

        UserAccount.AppConfigHolder.logout(this);

    }

    /**
     * Builds the label from the login type and id. A negative type shows the raw login id,
     * prefixed when a WeChat union id is stored, and leaves the label untouched if the id is null.
     * Types 1 to 4 get a prefix, with type 1 showing the masked phone instead of the id; for
     * example type 3 with id "abc" gives "QQ abc". Any other type shows the id alone.
     */
    private void updateAccountTypeText(){
        String text = "";

        int loginType = UserPreferences.getLoginType();
        String loginId = UserPreferences.getLoginId();

        if (loginType < 0) {
            if (loginId != null) {
                text = loginId;
                if (UserPreferences.getWeChatUnionid() != null) {
                    text = "微信 " + text;
                }
                accountTypeText.setText(text);
            }
        } else {
            switch (loginType) {
                case 1:
                    text = "手机 " + UserPreferences.getMaskedPhone();
                    break;
                case 2:
                    text = "微信 " + loginId;
                    break;
                case 3:
                    text = "QQ " + loginId;
                    break;
                case 4:
                    text = "华为 " + loginId;
                    break;
                default:
                    text = loginId;
                    break;
            }
            accountTypeText.setText(text);
        }
    }

    /**
     * Skips loading when ImageLoader reports that the context is no longer alive, so a late
     * callback such as the upload response starts no Glide request. Otherwise it shows a
     * circle-cropped avatar with the default drawable as both placeholder and error image.
     */
    private void loadAvatar(){

        if (!ImageLoader.isContextAlive(this)) {
            return;
        }

        AvatarLoader.loadAvatarForActivity(this)
                .placeholder(R.drawable.default_avatar_270)
                .error(R.drawable.default_avatar_270)
                .centerInside()
                .transform(new CircleCrop())
                .into(avatarView);
    }

    /**
     * index is the stored gender code (0 secret, 1 male, 2 female), not a list position. The
     * preference, the checked list item, the text and the icons change only after the server
     * reports success; on failure the old values stay.
     */
    private void updateGender(int index){
        AppContainer.getInstance().api.updateGender(UserPreferences.getToken(), index)
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(this, "正在修改性别..."))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<SimpleBean>(true) {
                    @Override
                    public void onNext(@NonNull SimpleBean simpleBean) {
                        if (simpleBean.success) {
                            ToastUtils.showToastAsync("修改成功");
                            UserPreferences.setGender(index);
                            genderAdapter.setCheckedIndex(getGenderIndex());

                            // Same icon and text logic as the end of refreshProfile: hide all
                            // three icons, then show the one for the new code.
                            maleIcon.setVisibility(View.GONE);
                            femaleIcon.setVisibility(View.GONE);
                            secretIcon.setVisibility(View.GONE);
                            if (UserPreferences.getGender() == 0) {
                                genderText.setText("保密");
                                secretIcon.setVisibility(View.VISIBLE);
                            } else if (UserPreferences.getGender() == 1) {
                                genderText.setText("男");
                                maleIcon.setVisibility(View.VISIBLE);
                            } else if (UserPreferences.getGender() == 2) {
                                genderText.setText("女");
                                femaleIcon.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showToastAsync("修改失败");
                        }
                    }
                });
    }

    private void setupGenderDialog() {
        // Built once and reused; each tap on the gender row just shows it again.
        genderDialog = new CenteredDialog(this, genderDialogView, R.style.os_center_dialog, true);
        genderDialog.setCanceledOnTouchOutside(true);
        genderDialogTitle.setText("性别");

        // The item order must match getGenderIndex and the click mapping below, which turn
        // position 2 into code 0 and positions 0 and 1 into codes 1 and 2.
        String[] items = new String[] {
                "男", "女", "保密"
        };
        genderAdapter = new CheckableItemAdapter(this, items);
        genderListView.setAdapter(genderAdapter);
        genderAdapter.setCheckedIndex(getGenderIndex());
        genderListView.setOnItemClickListener((parent, view, position, id) -> {
            int gender;
            if (position == 2) {  // secret
                gender = 0;
            } else {
                gender = position + 1;
            }
            // The dialog closes before the request, so a failed update leaves it closed with the
            // old item still checked.
            genderDialog.dismiss();
            updateGender(gender);
        });
    }

    /**
     * Copies the cached profile from UserPreferences into the views; a field whose stored value is
     * null keeps whatever text it already had.
     */
    private void refreshProfile(){

        loadAvatar();

        // 获取用户昵称信息并显示
        String nickname = UserPreferences.getNickName();
        if (nickname != null) {
            // Long nicknames are shortened by StringUtils.truncateByWidth with a limit of 12.
            nickNameText.setText(StringUtils.truncateByWidth(nickname, 12));
        }

        phoneText.setText(UserPreferences.getMaskedPhone());

        updateAccountTypeText();

        String schoolName = UserPreferences.getSchoolName();
        if (schoolName != null) {
            schoolText.setText(schoolName);
        }

        // A small class id of -1 means the user has none, so the row shows a join prompt; onClick
        // uses the same value to choose which activity to open.
        if(UserPreferences.getSmallClassId() != -1) {
            smallClassText.setText(UserPreferences.getSmallClassName());
        }else {
            smallClassText.setText("加入小班");
        }

        // Institution info is stored as a JSON string, and only its teacherName is shown. A null
        // or empty string shows a prompt instead. A string that doesn't parse, or that has no
        // teacherName, leaves the old text in place, and any exception is printed and swallowed.
        if(UserPreferences.getEducationInstitutionsInfo() != null && UserPreferences.getEducationInstitutionsInfo().length() > 0){
            JSONObject jsonObject = JsonCacheUtil.parseObject(UserPreferences.getEducationInstitutionsInfo());
            if(jsonObject != null){
                try {
                    if(jsonObject.has("teacherName"))
                        teacherNameText.setText(jsonObject.getString("teacherName"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else {
            teacherNameText.setText("请填写");
        }


        descriptionText.setText(UserPreferences.getSign());

        maleIcon.setVisibility(View.GONE);
        femaleIcon.setVisibility(View.GONE);
        secretIcon.setVisibility(View.GONE);
        // Gender codes 0, 1 and 2 pick the text and the one visible icon; any other code leaves
        // all three icons hidden and the text as it was.
        if (UserPreferences.getGender() == 0) {
            genderText.setText("保密");
            secretIcon.setVisibility(View.VISIBLE);
        } else if (UserPreferences.getGender() == 1) {
            genderText.setText("男");
            maleIcon.setVisibility(View.VISIBLE);
        } else if (UserPreferences.getGender() == 2) {
            genderText.setText("女");
            femaleIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers two choices: item 0 syncs before logging out, item 1 logs out at once without
     * syncing.
     */
    private void showLogoutDialog() {

        String[] items = new String[] {
                "同步后退出（推荐）",
                "直接退出（未同步数据将丢失）",
        };

        new BottomListDialog(this, items, 0, (dialog, which) -> {
            switch (which){
                case 0:
                    dialog.dismiss();
                    syncAndLogout();
                    break;
                case 1:
                    dialog.dismiss();
                    logout();
                    break;
            }
        });
    }

    public static void start(Context context){
        Intent intent = new Intent(context, PersonalAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs a sync marked as coming from logout, then turns its result into a Boolean through
     * ChannelResultSingle via flatMap. The user is logged out only when that Boolean is true; on
     * false a toast is shown and the session stays.
     */
    private void syncAndLogout() {

        SyncController.getInstance().sync(SyncController.SyncSource.FROM_LOGOUT)
                .compose(RxUtils.fetchWithCache(this, "同步中..."))
                .flatMap(result -> Observable.create(new ChannelResultSingle(this, result)))
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<Boolean>(true) {
                    @Override
                    public void onNext(@NonNull Boolean result) {
                        if (result) {
                            Toast.makeText(PersonalAccountActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
                            logout();
                        } else {
                            Toast.makeText(PersonalAccountActivity.this, "同步失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        // Refreshing here rather than in onCreate lets edits made in the nickname, school, phone
        // or description screens show when the user comes back.
        super.onResume();
        refreshProfile();
    }

    /**
     * Finishes this screen before opening the next one: MainActivity when a book is already
     * selected, otherwise SelectBookActivity with startMode 0 and bookType 1 as extras.
     */
    private void switchBook() {
        finish();
        if (UserPreferences.hasSelectedBook()) {
            MainActivity.launcher.start(this);
        } else {
            Intent intent = new Intent(this, SelectBookActivity.class);
            intent.putExtra("startMode", 0);
            intent.putExtra("bookType", 1);
            startActivity(intent);
        }
    }


    /**
     * Resolves the picked Uri to a file path and sends the file as the multipart part Filedata
     * named avatar.jpg. A form field built from the token plus the _h suffix goes along with it,
     * and the call runs asynchronously through Retrofit's enqueue. On a successful HTTP response
     * the avatar version is stamped before loadAvatar runs; a non-2xx response and a network
     * failure show the same toast.
     */
    private void uploadAvatar(Uri uri) {
        String path = FileUtils.getPath(this, uri);
        File imageFile = new File(path);
        RequestBody mfile = RequestBody.create(MultipartBody.FORM, imageFile);
        MultipartBody.Part file = MultipartBody.Part.createFormData("Filedata", "avatar.jpg", mfile);
        RequestBody uid = RequestBody.create(MultipartBody.FORM, UserPreferences.getToken()+"_h" );
        AppContainer.getInstance().api.uploadAvatarFile(file, uid)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(PersonalAccountActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            UserPreferences.setUserAvatarVersionNow();
                            loadAvatar();
                        } else {
                            Toast.makeText(PersonalAccountActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must come before init, since init and setupGenderDialog use the fields it
        // assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account);

        bindViews();

        init();
    }

    @Override
    protected void initBars() {
        // Keeps the base bar setup, then applies the floating layout on top of it.
        super.initBars();
        applyFloatingLayout();
    }

    @Override
    protected void onImagePicked(Uri uri) {
        uploadAvatar(uri);
    }

    @Override
    public void onClick(View v) {
        if (v == avatarView || v == avatarRow) {
            pickImages();
        } else if (v == phoneRow) {
            // With no phone number stored, the row opens TelActivity; otherwise it opens
            // TelRebindActivity.
            if (StringUtils.isBlank(UserPreferences.getPhoneNumber())) {
                Intent intent = new Intent(this, TelActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, TelRebindActivity.class);
                startActivity(intent);
            }
        } else if (v == nickNameRow) {
            Intent intent = new Intent(this,ChangeNickNameActivity.class);
            startActivity(intent);
        } else if (v == passwordRow) {
            // The password and institution rows open their screens only for a logged-in user and
            // otherwise show a login prompt.
            if (!UserAccount.AppConfigHolder.isLoggedIn()) {  // not logged in
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            } else {
                ModifyPasswordActivity.start(this);
            }
        } else if (v == logoutText) {
            showLogoutDialog();
        } else if (v == schoolRow) {
            startActivity(new Intent(this, AddSchoolActivity.class));
        } else if (v == switchBookText) {
            switchBook();
        } else if (v == inviteRow) {
            Intent intent = new Intent(this, InviteFriendsActivity.class);
            startActivity(intent);
        } else if (v == descriptionRow) {
            ChangeDescriptionActivity.startDescriptionEditor(this);
        } else if (v == genderRow) {
            genderDialog.show();
        } else if (v == smallClassRow) {
            Logger.logInfo(UserPreferences.getSmallClassId() + "," + UserPreferences.getUserId());

            // The small class screens open only when mobile data or Wi-Fi is connected; otherwise
            // a toast is shown and nothing opens.
            if (!NetworkMonitor.getInstance().isMobileConnected() && !NetworkMonitor.getInstance().isWifiConnected()) {
                ToastUtils.showShortToast(this, "网络有问题，请稍后重试");
                return;
            }
            // A small class id of -1 sends the user to the small class home screen; any other id
            // opens that class in MySmallClassActivity.
            if(UserPreferences.getSmallClassId() == -1) {
                SmallClassHomeActivity.start(this);
            } else {
                MySmallClassActivity.start(this, UserPreferences.getSmallClassId());
            }
        } else if (v == institutionRow) {
            if (!UserAccount.AppConfigHolder.isLoggedIn()) {  // not logged in
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            } else {
                EducationInstitutionsActivity.launch(this);
            }
        }
    }
}
