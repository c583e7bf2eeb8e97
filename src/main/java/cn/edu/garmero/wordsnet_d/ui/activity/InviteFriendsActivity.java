/*
 * Runs the invite screen, which shows the user's own invite code, offers share targets, accepts a
 * friend's code and shows rewards. Invite info is fetched on every onResume and on the retry
 * layout. The result is stored in inviteInfo, then showInviteInfo picks a ViewFlipper child and
 * sums rewards earned from invitations. Submitting a friend's code strips its first two
 * characters, posts the rest as the invitor and, on success, switches to the invited page. All
 * clickable views share one onClick that dispatches by view identity.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.enums.Enums;
import cn.edu.garmero.wordsnet_d.bean.json.InviteInfo;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.util.ClickUtils;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.share.ShareHelper;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;

import io.reactivex.annotations.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InviteFriendsActivity extends BaseToolbarActivity implements View.OnClickListener {

    private ImageView rulesButton;
    private TextView inviteCodeText;//邀请码
    private ImageView shareMomentsButton;//微信朋友
    private ImageView shareQzoneButton;
    private ImageView shareWeiboButton;//微博
    private ImageView shareQqButton;//QQ
    private ImageView shareWechatButton;//微信
    private LinearLayout detailLayout;//查看邀请人奖励详情按钮

    private LinearLayout loadInfoLayout;//加载时错误重试
    private EditText inviteCodeInput;//输入邀请码
    private TextView submitInviteButton;//提交邀请码
    private TextView invitedText;//被邀请界面的信息显示
    private TextView gainedZmdText;//被邀请页面的邀请码收到的知米豆总数

    private ViewFlipper flipper;
    /**
     * Set only when a fetch reports success, so showInviteInfo always reads the latest successful
     * reply; it stays null until the first one arrives.
     */
    private InviteInfo inviteInfo;

    private void findViews() {
        rulesButton = (ImageView) this.findViewById(R.id.rules_button);
        inviteCodeText = (TextView) this.findViewById(R.id.invite_code_text);
        shareMomentsButton = (ImageView) findViewById(R.id.share_moments_button);
        shareQzoneButton = (ImageView) findViewById(R.id.share_qzone_button);
        shareWeiboButton = (ImageView) findViewById(R.id.share_weibo_button);
        shareQqButton = (ImageView) findViewById(R.id.share_qq_button);
        shareWechatButton = (ImageView) findViewById(R.id.share_wechat_button);
        detailLayout = (LinearLayout) findViewById(R.id.zmd_gained_layout);
        gainedZmdText = (TextView) findViewById(R.id.zmd_gained_text);
        invitedText = (TextView) findViewById(R.id.invited_text);
        inviteCodeInput = (EditText) findViewById(R.id.invite_code_et);
        submitInviteButton = (TextView) findViewById(R.id.submit_invite_code_btn);

        loadInfoLayout = (LinearLayout) findViewById(R.id.load_info_layout);//错误重试
        flipper = (ViewFlipper) findViewById(R.id.loading_info_layout);
    }

    /**
     * Called from onResume and from the retry layout, so returning from the detail or share
     * screens refetches and redraws the page.
     */
    private void loadInviteInfo() {
        AppContainer.getInstance().api.getInviteInfo(UserPreferences.getToken())
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<InviteInfo>() {

                    @Override
                    public void onResult(@NonNull InviteInfo inviteInfo) {
                        if (inviteInfo.success) {
                            InviteFriendsActivity.this.inviteInfo = inviteInfo;
                            showInviteInfo();
                        } else {
                            // Child 3 is the load-error page, which contains the retry layout; the
                            // toast is shown whether the server reported failure or the request
                            // itself failed.
                            flipper.setDisplayedChild(3);//加载错误
                            ToastUtils.showToastAsync("请确认网络是否连接");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        flipper.setDisplayedChild(3);
                        ToastUtils.showToastAsync("请确认网络是否连接");
                    }
                });
    }

    private void initView() {
        // The same ten views get both the click listener and touch feedback; a view added to one
        // call but not the other would lose its feedback or its click.
        ClickUtils.setClickListenerAll(this, loadInfoLayout, submitInviteButton, rulesButton, inviteCodeText, shareMomentsButton, shareQzoneButton, shareWeiboButton, shareQqButton, shareWechatButton, detailLayout);
        ClickUtils.applyTouchFeedbackAll(loadInfoLayout, submitInviteButton, rulesButton, inviteCodeText, shareMomentsButton, shareQzoneButton, shareWeiboButton, shareQqButton, shareWechatButton, detailLayout);
        // The displayed code is "11" followed by the user id, and tapping it copies exactly this
        // text; submitInviteCode drops the first two characters of whatever is typed.
        String text = "11" + UserPreferences.getUserId();
        inviteCodeText.setText(text);
    }

    private void submitInviteCode() {
        String userTicket = UserPreferences.getToken();
        // Text of three or more characters has its first two removed: "1112345" becomes "12345".
        // Text of two characters or fewer gives an empty invitor, which is rejected below without
        // a request.
        String invitor = inviteCodeInput.length() > 2 ? TextUtils.substring(inviteCodeInput.getText().toString(), 2, inviteCodeInput.getText().length()) : "";
        if (!TextUtils.isEmpty(invitor)) {
            // Disabled before the request is built so a second tap cannot send it again; both
            // callbacks turn the views back on.
            inviteCodeInput.setEnabled(false);
            submitInviteButton.setEnabled(false);
            Map<String, String> params = new HashMap();
            params.put("t", userTicket);
            params.put("isAndroid", "true");
            params.put("invitor", invitor);
            AppContainer.getInstance().api.useInviteCode(params)
                    .compose(RxUtils.bindLifecycle(this))
                    .compose(RxUtils.fetchWithCache(this, "提交中...."))
                    .compose(RxUtils.ioToMainTransformer())
                    .subscribe(new CrashReportingObserver<String>() {

                        @Override
                        public void onResult(@NonNull String result) {
                            inviteCodeInput.setEnabled(true);
                            submitInviteButton.setEnabled(true);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getBoolean("success")) {
                                    // On success the reply's zmd amount and the invitor's nickName
                                    // fill the same sentence showInviteInfo builds for an
                                    // already-invited user, and the flipper moves to that page.
                                    int listGoldCount = jsonObject.getInt("zmd");
                                    String nickname = jsonObject.getJSONObject("invitor").getString("nickName");
                                    flipper.setDisplayedChild(1);
                                    invitedText.setText("通过你的朋友" + nickname + "邀请,各获得" + listGoldCount + "知米豆.持续打卡，双方可获得最多1500知米豆奖励！");
                                } else {
                                    String message = jsonObject.getString("message");

                                    // Each known failure key maps to its own toast; an
                                    // unrecognised key reuses the phone-already-rewarded text, and
                                    // every failure is logged with the stripped invitor and the
                                    // key.
                                    if (message.equals("code_wrong")) {
                                        Toast.makeText(InviteFriendsActivity.this, "无效邀请码，请核对后输入", Toast.LENGTH_SHORT).show();
                                    } else if (message.equals("mac_limit")) {
                                        Toast.makeText(InviteFriendsActivity.this, "本手机已获得过奖励", Toast.LENGTH_SHORT).show();
                                    } else if (message.equals("invite_count_limit")) {
                                        Toast.makeText(InviteFriendsActivity.this, "该邀请码已超过使用上限", Toast.LENGTH_SHORT).show();
                                    } else if (message.equals("invitor_equal_me")) {
                                        Toast.makeText(InviteFriendsActivity.this, "邀请人不能是自己", Toast.LENGTH_SHORT).show();
                                    } else if (message.equals("time_limit")) {
                                        Toast.makeText(InviteFriendsActivity.this, "注册时间已经超过七天，不能被邀请", Toast.LENGTH_SHORT).show();
                                    } else if (message.equals("no_mobile")) {
                                        ToastUtils.showToastAsync("该用户没绑定手机号，邀请码无法使用");
                                    } else {
                                        Toast.makeText(InviteFriendsActivity.this, "本手机已获得过奖励", Toast.LENGTH_SHORT).show();
                                    }
                                    Logger.logInvite(invitor + "," + message);
                                }
                            } catch (Exception e) {
                                // Reached when the reply is not valid JSON or lacks success, zmd,
                                // invitor or message; the user sees the network-check toast.
                                e.printStackTrace();
                                ToastUtils.showToastAsync("请确认网络是否连接");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            inviteCodeInput.setEnabled(true);
                            submitInviteButton.setEnabled(true);
                            ToastUtils.showToastAsync("请确认网络是否连接");
                        }
                    });

        } else {
            ToastUtils.showToastAsync("请输入邀请码");
        }
    }

    private void showInviteInfo() {
        try {
            // Child 1 is shown when the user was already invited. Otherwise child 2 is shown when
            // the user can still be invited, and child 0 when they cannot.
            if (inviteInfo.beInvited) {
                //已被邀请，显示被邀请时邀请人的信息
                flipper.setDisplayedChild(1);//显示页面
                invitedText.setText("通过你的朋友" + inviteInfo.invitor.relativeUser.nickName + "邀请,各获得" + inviteInfo.invitor.beInvitedGainZmd + "知米豆.持续打卡，双方可获得最多1500知米豆奖励！");
            } else {
                if (inviteInfo.canbeInvited) {
                    flipper.setDisplayedChild(2);
                } else {
                    flipper.setDisplayedChild(0);
                }
            }
            // Sums the reward earned from each invitation, for example 100, 200 and 50 give 350.
            // With a null or empty list the total text is left as it was.
            if (inviteInfo.invitations != null && inviteInfo.invitations.size() > 0) {
                int gainedGold = 0;
                for (int i = 0; i < inviteInfo.invitations.size(); i++) {
                    gainedGold += inviteInfo.invitations.get(i).invitorGainZmd;
                }
                gainedZmdText.setText(gainedGold + "");
            }
        } catch (Exception e) {
            // Exceptions while reading nested fields are printed and swallowed, so the flipper
            // keeps whichever child was set before the throw.
            e.printStackTrace();
        }
    }

    protected void showRulesDialog() {
        // Reuses the share-commit dialog layout with its button bar hidden and only the yes button
        // shown, which dismisses the dialog; tapping outside also cancels it.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_share_commit, null);
        TextView shareText = (TextView) v.findViewById(R.id.share_text);
        LinearLayout button_bar = (LinearLayout) v.findViewById(R.id.button_bar);
        button_bar.setVisibility(View.GONE);
        shareText.setText("1、在您的账号绑定手机号的前提下，新注册用户在7天内绑定手机号并使用您的邀请码，可分别在输入邀请码的第1次打卡、第3次打卡、第7次打卡获得随机数量的知米币奖励，奖励均在次日发放，总额最高可达1500知米币！\n\n2.您也将获得同等知米豆的奖励，知米豆的奖励会自动存入您的知米豆帐号。\n\n3.每人最多可获得2次奖励。");
        TextView yesText = (TextView) v.findViewById(R.id.yes);
        yesText.setVisibility(View.VISIBLE);
        final CenteredDialog dialog = new CenteredDialog(this, v, R.style.theme_dialog_alert, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        yesText.setOnClickListener(v1 -> dialog.dismiss());
    }

    public void onClick(View v) {
        //邀请规则
        if (v == rulesButton) {
            showRulesDialog();
        } else if (v == inviteCodeText) {
            // Copies the displayed invite code, including its two-character prefix, to the system
            // clipboard.
            ClipboardManager cm = (ClipboardManager) getSystemService("clipboard");
            cm.setText(inviteCodeText.getText());

            ToastUtils.showShortToast(InviteFriendsActivity.this, "邀请码已复制到剪贴板");


        } else if (v == shareMomentsButton) {
            // A new ShareHelper is created for each tap, with the same page source and only the
            // share target changing.
            new ShareHelper().shareFromPage(this, Enums.ShareWay.wechatTimeline, Enums.ShareFrom.inviteFriends);
        } else if (v == shareQzoneButton) {
            new ShareHelper().shareFromPage(this, Enums.ShareWay.QZone, Enums.ShareFrom.inviteFriends);
        } else if (v == shareWeiboButton) {
            new ShareHelper().shareFromPage(this, Enums.ShareWay.weibo, Enums.ShareFrom.inviteFriends);
        } else if (v == shareQqButton) {
            new ShareHelper().shareFromPage(this, Enums.ShareWay.QQ, Enums.ShareFrom.inviteFriends);
        } else if (v == shareWechatButton) {
            new ShareHelper().shareFromPage(this, Enums.ShareWay.wechat, Enums.ShareFrom.inviteFriends);
        } else if (v == detailLayout) {
            startActivity(new Intent(this, InviteFriendsDetailActivity.class));
        } else if (v == loadInfoLayout) {
            // The retry layout reruns the same fetch used by onResume.
            loadInviteInfo();
        } else if (v == submitInviteButton) {
            submitInviteCode();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_invite_friends);
        findViews();
        // No fetch here, because onResume runs right after onCreate and loads the invite info.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadInviteInfo();
    }

}
