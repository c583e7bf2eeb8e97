/*
 * Shows the user's profile and lets them edit it: avatar, nickname, account, school, plus links to
 * password change and payment screens. The "type" extra picks the mode. 0 is a profile-completion
 * flow: no back button, the payment, password and bind rows hidden, the flipper's second child
 * shown, and both the confirm button and Back going to book selection or the main screen. Any
 * other value is the normal profile view. A new avatar comes from the gallery (request 0) or
 * camera (1), is cropped when a crop activity exists (2), then goes to AvatarUploader, whose
 * result reaches uploadHandler and then updateAvatarView. Profile fields are reread from
 * SettingsHelper on every resume, so edits made in child screens show on return.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.fragments.MineFragment;
import cn.edu.garmero.wordsnet_d.manager.AvatarUploader;
import cn.edu.garmero.wordsnet_d.manager.ExamDataLoader;
import cn.edu.garmero.wordsnet_d.manager.PrefsManager;
import cn.edu.garmero.wordsnet_d.util.ActionCodes;
import cn.edu.garmero.wordsnet_d.util.BitmapUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.TextUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;
import cn.edu.garmero.wordsnet_d.view.CircleImageView;
import cn.edu.garmero.wordsnet_d.view.ScaleImageView;
import cn.edu.garmero.wordsnet_d.wordmark.SettingsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PersonalAccountActivity extends WordBaseActivity implements View.OnClickListener {
    private RelativeLayout avatarLayout;
    private RelativeLayout nickNameLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout schoolLayout;
    private RelativeLayout bindLayout;
    private RelativeLayout rechargeLayout;
    private RelativeLayout consumeLayout;
    private RelativeLayout inviteLayout;
    private RelativeLayout exchangeLayout;

    private TextView nickNameText;
    private TextView accountText;
    private TextView schoolText;
    private TextView tipText;

    private CircleImageView avatarImage;
    private ScaleImageView scaleImage;
    private Button logoutButton;
    private Button confirmButton;
    private View headerView;

    private ViewFlipper viewFlipper;

    /**
     * The order matters: index 0 and 1 are the cases matched by the item switch in
     * showAvatarPicker.
     */
    private String[] avatarChoices = new String[]{"选择本地图片", "拍照"};

    /**
     * 0 means the profile-completion flow; anything else is the normal profile view.
     */
    private int accountType;
    /**
     * Ten dp converted to pixels in onCreate, used as the school row's vertical padding in
     * completion mode.
     */
    private int padding;

    /**
     * Built lazily on the first showLogoutDialog call and reused for every later one.
     */
    Dialog logoutDialog;
    /**
     * Full-size avatar preview, opened by tapping the round avatar and closed through
     * scaleHandler.
     */
    Dialog avatarDialog;
    /**
     * URI string last read from SettingsHelper in refreshInfo; null leaves the current image in
     * place.
     */
    private String avatarPath;

    /**
     * Passes the mode as the "type" extra that onCreate reads back; 0 opens the completion flow.
     */
    public static void launch(Context ctx, int type) {
        Intent i = new Intent(ctx, PersonalAccountActivity.class);
        i.putExtra("type", type);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 1, the normal profile view.
        accountType = getIntent().getIntExtra("type", 1);
        padding = ScreenUtil.dpToPx(this, 10);

        setTitleBarStyle(1);
        if (accountType == 0) {
            // Without the back button, completion mode can only be left through finishAndReturn.
            hideBackButton();
            setTitleText("完善资料");
        } else {
            setTitleText("个人资料");
        }
        setContentView(R.layout.activity_personal_account);
        // findViews must run before setupViews, which dereferences every field it fills.
        findViews();
        setupViews();
    }

    private void findViews() {
        avatarLayout = (RelativeLayout) findViewById(R.id.rl_avator);
        nickNameLayout = (RelativeLayout) findViewById(R.id.rl_nick_name);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_password);
        bindLayout = (RelativeLayout) findViewById(R.id.bind_layout);

        nickNameText = (TextView) findViewById(R.id.tv_nick_name);
        accountText = (TextView) findViewById(R.id.tv_account);
        avatarImage = (CircleImageView) findViewById(R.id.iv_avator);
        logoutButton = (Button) findViewById(R.id.logout_button);
        headerView = findViewById(R.id.header_layout);
        schoolLayout = (RelativeLayout) findViewById(R.id.rl_add_school);
        schoolText = (TextView) findViewById(R.id.tv_school_name);
        tipText = (TextView) findViewById(R.id.school_tip);
        viewFlipper = (ViewFlipper) findViewById(R.id.account_layout);
        confirmButton = (Button) findViewById(R.id.start_button);

        rechargeLayout = (RelativeLayout) findViewById(R.id.rl_recharge);
        consumeLayout = (RelativeLayout) findViewById(R.id.rl_consume);
        inviteLayout = (RelativeLayout) findViewById(R.id.rl_invite);
        exchangeLayout = (RelativeLayout) findViewById(R.id.rl_card_exchange);
    }

    private void setupViews() {
        // Completion mode hides the recharge, consume, invite, exchange, password and bind rows
        // with their divider lines, and shows the school tip instead.
        if (accountType == 0) {
            rechargeLayout.setVisibility(View.GONE);
            consumeLayout.setVisibility(View.GONE);
            inviteLayout.setVisibility(View.GONE);
            exchangeLayout.setVisibility(View.GONE);
            findViewById(R.id.consume_line).setVisibility(View.GONE);
            findViewById(R.id.invite_line).setVisibility(View.GONE);
            findViewById(R.id.pay_line).setVisibility(View.GONE);
            findViewById(R.id.bind_line).setVisibility(View.GONE);

            passwordLayout.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
            findViewById(R.id.bind_line2).setVisibility(View.VISIBLE);
            // The school row gets a bottom-border drawable that matches the night or day theme.
            if (ThemeUtil.isNightMode()) {
                schoolLayout.setBackgroundResource(R.drawable.border_frame_bottom_night);
            } else {
                schoolLayout.setBackgroundResource(R.drawable.border_frame_bottom);
            }
            // This comes after the background on purpose, since setting a background drawable can
            // replace a view's padding.
            schoolLayout.setPadding(0, padding, 0, padding);
            // Shows the flipper's second child; the normal view keeps the first one.
            viewFlipper.setDisplayedChild(1);
        }


        // Built once here so refreshInfo and updateAvatarView can copy the current drawable into
        // scaleImage before it is ever shown.
        avatarDialog = new Dialog(this, R.style.FullHeightDialog);
        avatarDialog.setContentView(R.layout.dialog_avatar);
        scaleImage = (ScaleImageView)avatarDialog.findViewById(R.id.dialog_iv_avatar);
        // ScaleImageView reports through scaleHandler, and any message it sends closes the
        // preview.
        scaleImage.setHandler(scaleHandler);

        avatarLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        rechargeLayout.setOnClickListener(this);
        consumeLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        exchangeLayout.setOnClickListener(this);
        // Accounts linked to a WeChat open id never see the password row, in either mode.
        if (SettingsHelper.getWeixinOpenId(this) != null) {
            passwordLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only in onCreate, so a nickname or school changed in a child
        // activity appears on return.
        refreshInfo();
    }


    private void refreshInfo() {
        avatarPath = SettingsHelper.getAvatarUri(this);

        if (avatarPath != null) {
            Uri uri = Uri.parse(avatarPath);
            // Clearing first makes the ImageView reload even when the stored URI equals the one
            // already shown, because setImageURI skips an identical Uri.
            avatarImage.setImageURI(null);
            avatarImage.setImageURI(uri);
        }
        // The preview mirrors whatever the round avatar shows, including when no avatar path is
        // stored.
        scaleImage.setImageDrawable(avatarImage.getDrawable());

        String nickName = SettingsHelper.getNickName(this);
        if (nickName != null) {
            // The nickname is shortened by TextUtil.truncate with a limit of 12 before display.
            nickNameText.setText(TextUtil.truncate(nickName, 12));
        }
        String account = SettingsHelper.getAccount(this);
        if (account != null) {
            // WeChat-linked accounts get a prefix in front of the account text.
            if (SettingsHelper.getWeixinOpenId(this) != null) {
                account = "微信 " + account;
            }
            accountText.setText(account);
        }
        String schoolName = SettingsHelper.getSchoolName(this);
        if (schoolName != null) {
            schoolText.setText(schoolName);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference: the round avatar opens the preview, while the avatar row
        // opens the source picker.
        if (v == avatarImage) {
            avatarDialog.show();
        }
        else if (v == avatarLayout) {
            showAvatarPicker();
        }
        else if (v == nickNameLayout) {
            Intent intent = new Intent(this, ChangeNickNameActivity.class);
            // Request code 3 is matched in onActivityResult to record the change_nick action.
            startActivityForResult(intent, 3);
        }
        else if (v == passwordLayout) {
            // Changing the password needs an ExamDataLoader login; otherwise only a toast is
            // shown.
            if (!ExamDataLoader.getInstance(this).isLoggedIn()) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            } else {
                ModifyPasswordActivity.start(this);
            }
        }
        else if (v == logoutButton) {
            showLogoutDialog();
        }
        else if (v == schoolLayout) {
            Intent i = new Intent(this, AddSchoolActivity.class);
            // Request code 4 is matched in onActivityResult to record the change_school action.
            startActivityForResult(i, 4);
        }
        else if (v == confirmButton) {
            // Uses the same exit path that Back takes in completion mode.
            finishAndReturn();
        }
        else if (v == rechargeLayout) {
            startActivity(new Intent(this, RechargeActivity.class));
        }
        else if (v == consumeLayout) {
            startActivity(new Intent(this, ConsumeRecordActivity.class));
        }
        else if (v == inviteLayout) {
            startActivity(new Intent(this, InviteActivity.class));
        }
        else if (v == exchangeLayout) {
            startActivity(new Intent(this, ExchangeActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Request codes: 0 gallery pick, 1 camera capture, 2 crop result, 3 nickname screen, 4
        // school screen.
        switch (requestCode) {
            case 0:
                // A cancelled pick returns no data, so nothing further happens.
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case 1:
                // The camera writes to the fixed DCIM pic.jpg passed as EXTRA_OUTPUT, so the
                // result intent is not read; only result code 0 (RESULT_CANCELED) is skipped.
                if (resultCode != 0) {
                    File temp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/pic.jpg");
                    Log.d("Test", "tempFile: " + temp.getPath());
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            case 2:
                // 取得裁剪后的图片
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The crop was asked with return-data true, so the bitmap sits in the
                        // "data" extra. It is stored in the field because updateAvatarView reads
                        // it after the upload succeeds.
                        avatarBitmap = extras.getParcelable("data");
                        uploadAvatar(avatarBitmap);
                    }
                }
                break;
            case 4:
                Logger.debug("选择的学校id=" + SettingsHelper.getSchoolId(this));
                Logger.debug("intent=" + data);
                // The action is marked only when a school id is stored (not -1) and the child
                // screen returned result 1.
                if (SettingsHelper.getSchoolId(this) != -1 &&
                        data != null &&
                        data.getIntExtra("result", -1) == 1) {
                    PrefsManager.getInstance(this).markAction(this, ActionCodes.change_school.code, true);
                }
                break;
            case 3:
                // As for the school: only a child result of 1 marks the nickname action.
                if (data != null &&
                        data.getIntExtra("result", -1) == 1) {
                    PrefsManager.getInstance(this).markAction(this, ActionCodes.change_nick.code, true);
                }
                break;
            default:
                break;
        }
        // The superclass still sees every request, including codes this switch ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 选择头像
     */
    private void showAvatarPicker() {
        new AlertDialog.Builder(this)
                .setTitle("设置头像")
                .setItems(avatarChoices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into avatarChoices: 0 picks from the gallery, 1 takes
                        // a photo.
                        switch (which) {
                            case 0: {
                                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                                intent.setType("image/*");
                                startActivityForResult(intent, 0);
                                break;
                            }
                            case 1: {
                                // The photo is written to the same DCIM path that request 1 reads
                                // back.
                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/pic.jpg")));
                                startActivityForResult(intent, 1);
                                break;
                            }
                            default: break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Left empty: AlertDialog buttons already dismiss the dialog after their
                    // listener runs.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }



    
    /**剪切一张图片*/
    public void startPhotoZoom(Uri uri) {
    	Log.d("Test", "startPhotoZoom:"+ uri);
        // The Uri is first offered to any activity that handles the CROP action.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // If no activity resolves the crop intent, the full image is decoded, scaled by BitmapUtil
        // and uploaded without cropping.
        if (getPackageManager().queryIntentActivities(intent, 0).size() == 0) {
    		Bitmap photoActivity = null;
			try {
				// If decoding throws, photoActivity stays null and the upload is skipped without
				// notice.
				photoActivity = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (photoActivity != null) {
                avatarBitmap = BitmapUtil.scale(photoActivity, this);
                uploadAvatar(avatarBitmap);

	        }
		}else {

            // Asks for a square 1:1 crop at 320x320 pixels. return-data puts the bitmap in the
            // result extras that request 2 reads.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 320);
            intent.putExtra("outputY", 320);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 2);
		}
    }

    /**
     * Any message from ScaleImageView closes the preview; its content is not inspected.
     */
    Handler scaleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 关闭头像大图
            avatarDialog.dismiss();
        }
    };

    Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 is only the start marker that requestLogout posts itself, so it must not
            // trigger a logout.
            if (msg.what != 0) {
                logout(); // 就算失败了，本地数据也要删除的
            }
        }
    };

    /**
     * what 0 is the start marker from uploadAvatar and falls through unhandled. 1 refreshes the
     * avatar, -1 shows a failure toast, and other values are ignored.
     */
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    updateAvatarView();
                    break;
                }
                case -1: {
                    Toast.makeText(PersonalAccountActivity.this, "更新头像失败", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };


    /**
     * Carries the bitmap from upload start to the success callback. Both callers assign it before
     * calling uploadAvatar, and updateAvatarView reads it.
     */
    Bitmap avatarBitmap = null;
    /**
     * The parameter shadows the field; both callers pass the field itself.
     */
    private void uploadAvatar(Bitmap avatarBitmap) {
        // Posts what 0 before starting; uploadHandler has no case for 0, so the message has no
        // effect.
        uploadHandler.sendMessage(uploadHandler.obtainMessage(0));
        AvatarUploader.getInstance(this).upload(avatarBitmap, uploadHandler);
    }

    /**头像更新的结果*/
    final void updateAvatarView() {
        // The bitmap is saved through BitmapUtil before it is shown, then copied into the preview
        // so both views match.
        BitmapUtil.save(avatarBitmap, this);
        avatarImage.setImageBitmap(avatarBitmap);
        scaleImage.setImageDrawable(avatarImage.getDrawable());
        // The main screen may not exist. If it does, the fragment at page 2 is flagged with
        // avatarBlurPending; the catch covers a null page or a failed cast.
        if (MainActivity.getInstance() != null) {
            try {
                MineFragment f = (MineFragment) MainActivity.getInstance().getPageFragment(2);
                f.avatarBlurPending = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showLogoutDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // A view is inflated on every call, but only the first one becomes the dialog's content;
        // later calls reuse the cached dialog.
        View dialogView = inflater.inflate(R.layout.dialog_confirm_logout, null);
        if (logoutDialog == null) {
            Button yesButton = (Button) dialogView.findViewById(R.id.logout_confirm);
            Button noButton = (Button) dialogView.findViewById(R.id.logout_cancel);
            // This local shadows the tipText field; tapping it closes the dialog, like the cancel
            // button.
            TextView tipText  = (TextView) dialogView.findViewById(R.id.tipText);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialog.dismiss();
                    requestLogout();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialog.dismiss();
                }
            });
            tipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialog.dismiss();
                }
            });
            // A minimum width of the full screen makes the bottom dialog span edge to edge.
            dialogView.setMinimumWidth(ScreenUtil.getScreenWidth(this));
            logoutDialog = new Dialog(this, R.style.BottomDialog);

            WindowManager.LayoutParams wl = logoutDialog.getWindow().getAttributes();
            wl.x = 0;
            wl.y = -1000;
            // Bottom gravity, together with the BottomDialog style, anchors the dialog to the
            // screen bottom.
            wl.gravity = Gravity.BOTTOM;
            logoutDialog.onWindowAttributesChanged(wl);
            logoutDialog.setContentView(dialogView);
        }
        logoutDialog.show();
    }

    /**在本地登出用户*/
    final void logout() {
        String account = SettingsHelper.getAccount(this);
        // For WeChat-linked users, LoginActivity gets an empty account instead of the stored one.
        if (SettingsHelper.getWeixinOpenId(this) != null) {
            account = "";
        }
        // Local user data is cleared before the login screen starts and this activity finishes.
        ExamDataLoader.getInstance(this).clearUser();
        LoginActivity.startWithUser(this, true, account);
        finish();
    }

    /**登出用户*/
    final void requestLogout() {
        // The what 0 start marker is ignored by logoutHandler; only the non-zero reply from
        // requestLogout logs out.
        logoutHandler.sendMessage(logoutHandler.obtainMessage(0));
        ExamDataLoader.getInstance(this).requestLogout(logoutHandler);
    }

    private void finishAndReturn() {
        // This finishes first, then opens the main screen if a book is already selected, or
        // otherwise book selection with argument 0.
        finish();
        if (SettingsHelper.hasSelectedBook(this)) {
            MainActivity.launch(this);
        } else {
            SelectBookActivity.start(this, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only completion mode takes over Back. Returning true consumes the key so the default
        // finish does not also run.
        if (accountType == 0 &&
                keyCode == KeyEvent.KEYCODE_BACK){
            finishAndReturn();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
