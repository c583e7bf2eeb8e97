package cn.edu.garmero.wordsnet_d.ui.activity.small_classes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.MySmallClassInfo;
import cn.edu.garmero.wordsnet_d.config.glide.GlideRequestManagers;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.dialog.DialogBuilder;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RanksActivity;
import cn.edu.garmero.wordsnet_d.ui.view.ImageView.RoundImageView;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.ImageUtils;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.ZmIcon;
import cn.edu.garmero.wordsnet_d.util.glide.BlurTransformation;
import cn.edu.garmero.wordsnet_d.util.glide.GrayTransformation;
import cn.edu.garmero.wordsnet_d.util.glide.ImageLoader;
import cn.edu.garmero.wordsnet_d.util.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxUtils;
import cn.edu.garmero.wordsnet_d.util.share.ShareHelper;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one small class. The actions depend on userRole: 1 owner, 0 member, 2 non-member or
 * applicant.
 */
public class MySmallClassActivity
        extends BaseToolbarActivity
        implements View.OnClickListener {
    private ViewFlipper contentFlipper;
    private RoundImageView logoView;
    private LinearLayout memberAvatarContainer;
    private ImageView backgroundImage;
    private ImageView vipBadge;
    private TextView nameView;
    private Button joinButton;
    private Button signButton;
    private ImageView ruleDotView;
    private TextView ruleView;
    private RelativeLayout rankLayout;
    private TextView memberCountView;
    private TextView tagsView;
    private TextView descriptionView;
    private LinearLayout memberListLayout;
    private LinearLayout schoolRankLayout;
    private LinearLayout ruleLayout;
    private TextView levelView;
    private TextView punchRateView;
    private TextView punchCountView;
    private TextView totalRankView;
    private TextView schoolRankView;
    private TextView myPunchRateView;
    private TextView myContributionView;
    private Button manageButton;
    private long classId;
    private MySmallClassInfo classData;
    private MySmallClassInfo.ClassMember ownerMember;
    private View headerLayout;
    // 用户身份：1为班长，0为普通成员，2为非成员或申请中
    private int userRole;
    private final Map<String, MySmallClassInfo.ClassMember> memberMap = new HashMap<>();
    private boolean firstResume = true;
    private boolean signed = false;
    private MenuItem homeMenuItem;
    private MenuItem shareMenuItem;
    /**
     * Static, so its value is shared by every instance of this screen and lasts for the whole
     * process. A rule click resets it to false.
     */
    public static boolean ruleNotifyDismissed;

    private void bindTagsAndRules() {
        // When tags are null, the description and rule are not set either, because this returns
        // before reaching them.
        if (classData.tags == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (MySmallClassInfo.ClassTag tag : classData.tags) {
            builder.append(tag.tagName);
            builder.append(" | ");
        }
        Logger.logDebug("标签:" + builder.toString());
        // Each tag is followed by " | ", so trimming from the last "|" drops the trailing
        // separator: tags A and B give "A | B | ", which becomes "A | B ". With no tags the
        // builder is empty, the index is -1 and nothing is deleted.
        int index = builder.lastIndexOf("|");
        if (index > 0) {
            builder.delete(index, builder.length());
        }
        tagsView.setText(builder.toString());
        descriptionView.setText(classData.classinfo.description);
        ruleView.setText(classData.classinfo.rule);
    }

    private void readIntentState() {
        classId = getIntent().getLongExtra("classId", -1);
        userRole = MySmallClassInfo.ROLE_MONITOR;
        // This role is only provisional: owner when the stored class id matches and a token
        // exists, otherwise non-member. loadClassInfo replaces it with the role the server
        // reports.
        if (UserPreferences.getSmallClassId() == -1
                || UserPreferences.getSmallClassId() != classId
                || UserPreferences.getToken().equals("")) {
            userRole = MySmallClassInfo.ROLE_NOT_MEMBER;
        }
    }

    private void updateActionButtons() {
        if (userRole == MySmallClassInfo.ROLE_MEMBER) { // 普通成员
            manageButton.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);
            signButton.setVisibility(View.VISIBLE);
            contentFlipper.setDisplayedChild(1);
        } else if (userRole == MySmallClassInfo.ROLE_MONITOR) { // 班长
            manageButton.setVisibility(View.VISIBLE);
            joinButton.setVisibility(View.VISIBLE);
            signButton.setVisibility(View.VISIBLE);
            manageButton.setText("成员管理");
            contentFlipper.setDisplayedChild(1);
        } else if (userRole == MySmallClassInfo.ROLE_NOT_MEMBER) { // 非成员或申请中
            ruleLayout.setVisibility(View.GONE);
            // Without a member list none of the three buttons is shown. Otherwise the member
            // status picks the join or applying state.
            if (classData.members == null) {
                manageButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.GONE);
                signButton.setVisibility(View.GONE);
            } else {
                // 还要显示申请加入
                if (classData.member == null || classData.member.status == MySmallClassInfo.STATUS_NOT_JOIN) {
                    this.showJoinState();
                } else if (classData.member.status == MySmallClassInfo.STATUS_APPLYING) {
                    this.showApplyingState();
                }
            }
        }
    }

    private void showChatClosedNotice() {
        new DialogBuilder().showTip(this, "因业务调整，即日起小班聊天功能关闭，其余功能仍可正常使用，" +
                "感谢你的支持");
    }

    private void signIn() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserPreferences.getStudentId() + "");
        params.put("classId", classId + "");
        // The server takes every parameter as a string, including this flag.
        String type = "true";
        params.put("type", type);
        AppContainer.getInstance()
                .api
                .classSign(params)
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(this, "正在签到..."))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getBoolean("success")) {
                                classData.member.isSign = true;
                                signed = true;
                                updateSignButton();
                                // The local count is raised by one only after the server confirms
                                // a new sign-in.
                                classData.member.signCount++;
                            } else {
                                String msg = object.getString("message");
                                // "already earned" counts as signed, but signCount is not
                                // incremented, unlike the success path.
                                if (msg != null && msg.equals("already earned")) {
                                    // 服务器返回已签到过，按已签到处理
                                    classData.member.isSign = true;
                                    signed = true;
                                    updateSignButton();

                                } else {
                                    ToastUtils.showToastAsync("签到失败，请稍后再试");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToastAsync("签到失败，请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showToastAsync("签到失败，请稍后再试");
                    }
                });
    }

    public static void start(Context context, long classId) {
        // Users who are not logged in go to login instead, and the class id is not carried over.
        if (!UserAccount.AppConfigHolder.isLoggedIn()) {
            LoginActivity.start(context);
            return;
        }
        Intent intent = new Intent(context, MySmallClassActivity.class);
        intent.putExtra("classId", classId);
        context.startActivity(intent);
    }

    private void setButtonDrawable(int position, @Nullable Drawable drawable) {
        if (drawable != null) {
            // setCompoundDrawables does not size drawables itself, so bounds must be set first or
            // the drawable draws with empty bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
        }
        Drawable[] drawables = manageButton.getCompoundDrawables();
        // Positions follow getCompoundDrawables order: 0 left, 1 top, 2 right, 3 bottom. Any other
        // value throws ArrayIndexOutOfBoundsException.
        drawables[position] = drawable;
        manageButton.setCompoundDrawables(drawables[0], drawables[1], drawables[2],
                drawables[3]);
    }

    private void initView() {
        headerLayout.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        memberListLayout.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        punchRateView.setOnClickListener(this);
        punchCountView.setOnClickListener(this);
        schoolRankLayout.setOnClickListener(this);
        manageButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
        // readIntentState must run before loadClassInfo because the request uses classId. Without
        // the extra, classId is -1.
        readIntentState();
        loadClassInfo();
        setButtonDrawable(2, null);
        // The closed-chat notice is shown once. The flag is saved right away, so it is not shown
        // again even if the dialog is never read.
        boolean shown = UserPreferences.getBooleanSetting("remove_chat_hint", false);
        if (!shown) {
            this.showChatClosedNotice();
            UserPreferences.putBooleanSetting("remove_chat_hint", true);
        }
    }

    private void updateSignButton() {
        if (signed) {
            signButton.setBackgroundResource(R.drawable.bg_character_know);
            signButton.setText("已签到");
        } else {
            signButton.setBackgroundResource(R.drawable.bg_button);
            signButton.setText("签到");
        }
    }

    private void updateRuleDot() {
        // The dot shows when the rule changed after the saved time, or whenever the static
        // ruleNotifyDismissed flag is true, whatever the times are.
        if (classData.classinfo.ruleGmtModified > UserPreferences.getLastChangeClassRuleTime() ||
                ruleNotifyDismissed) {
            ruleDotView.setVisibility(View.VISIBLE);
        } else {
            ruleDotView.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        headerLayout = findViewById(R.id.header_layout);
        rankLayout = (RelativeLayout) findViewById(R.id.rank_layout);
        nameView = (TextView) findViewById(R.id.class_name_tv);
        logoView = (RoundImageView) findViewById(R.id.class_logo);
        memberCountView = (TextView) findViewById(R.id.member_count_tv);
        levelView = (TextView) findViewById(R.id.class_level_value);
        ruleLayout = (LinearLayout) findViewById(R.id.rule_layout);
        punchRateView = (TextView) findViewById(R.id.punch_rate_tv);
        punchCountView = (TextView) findViewById(R.id.punch_count_tv);
        totalRankView = (TextView) findViewById(R.id.rank_tv);
        schoolRankView = (TextView) findViewById(R.id.tut_rank_class_name_tv);
        schoolRankLayout = findViewById(R.id.tut_rank);
        myPunchRateView = (TextView) findViewById(R.id.my_punch_rate);
        myContributionView = (TextView) findViewById(R.id.my_contribution);
        manageButton = (Button) findViewById(R.id.manage_button);
        ruleDotView = findViewById(R.id.rule_dot);
        contentFlipper = findViewById(R.id.class_info_viewflipper);
        tagsView = findViewById(R.id.class_tags_tv);
        descriptionView = findViewById(R.id.desc_tv);
        memberListLayout = findViewById(R.id.member_list_layout);
        ruleView = findViewById(R.id.rule_tv);
        backgroundImage = findViewById(R.id.background_iv);
        joinButton = findViewById(R.id.join_btn);
        signButton = findViewById(R.id.sign_button);
        vipBadge = findViewById(R.id.vip_icon_iv);
        memberAvatarContainer = findViewById(R.id.member_logo_layout);
    }

    private void loadLogo() {
        // The old request on logoView is cleared so a late result from an earlier load cannot
        // overwrite this one.
        GlideRequestManagers.withFragmentActivity(this).clear(this.logoView);
        ImageLoader.loadWithSignature(this, classData.classinfo.logoUrl,
                "" + UserPreferences.getSmallClassLogoVersion())
                .dontAnimate()
                .apply(new RequestOptions()
                        .placeholder(R.drawable.logo_default)
                        .error(R.drawable.logo_default))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource,
                                                   Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        // 用模糊后的班级头像作为背景
                        ImageLoader.loadWithSignature(MySmallClassActivity.this,
                                classData.classinfo.logoUrl,
                                "" + UserPreferences.getSmallClassLogoVersion())
                                .dontAnimate()
                                .apply(new RequestOptions()
                                        .transform(new BlurTransformation(MySmallClassActivity.this,
                                                BlurTransformation.DEFAULT_RADIUS,
                                                30))
                                        .override(headerLayout.getMeasuredWidth(),
                                                headerLayout.getMeasuredHeight()))
                                .transition(new DrawableTransitionOptions().crossFade())
                                .into(backgroundImage);
                        // Returning false lets Glide still put the resource into logoView.
                        // Returning true would leave the logo empty.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Returning false lets the error drawable set above be shown.
                        return false;
                    }
                })
                .into(logoView);
    }

    private void showMembers() {
        memberAvatarContainer.removeAllViews();
        int count = this.getAvatarSize();
        if (classData.members != null) {
            for (int index = 0; index < classData.members.size(); ++index) {
                final MySmallClassInfo.ClassMember member = classData.members.get(index);
                // At most six avatars are shown (indices 0 to 5), however many members there are.
                if (index >= 6) {
                    break;
                }
                View memberView = LayoutInflater.from(this)
                        .inflate(R.layout.item_class_member, null);
                ImageView memberLogo = memberView.findViewById(R.id.member_logo);
                ImageView ownerView = memberView.findViewById(R.id.owner_id);
                if (member.role == MySmallClassInfo.ROLE_MONITOR) {
                    ownerView.setVisibility(View.VISIBLE);
                } else {
                    ownerView.setVisibility(View.GONE);
                }

                if (member.isPunch) {
                    ImageLoader.loadActivityImage(this, member.logo)
                            .placeholder(R.drawable.icon_user)
                            .error(R.drawable.icon_user)
                            .centerInside()
                            .transform(new CircleCrop())
                            .into(memberLogo);
                } else {
                    // 未打卡成员的头像显示为灰色
                    MultiTransformation transformation = new MultiTransformation<>(new CircleCrop(), new GrayTransformation());
                    ImageLoader.loadActivityImage(this, member.logo).dontAnimate()
                            .placeholder(R.drawable.icon_user)
                            .error(R.drawable.icon_user)
                            .centerInside()
                            .transform(transformation)
                            .into(memberLogo);
                }

                memberView.setLayoutParams(new LinearLayout.LayoutParams(count, count));
                memberAvatarContainer.addView(memberView);
            }

            if (userRole == MySmallClassInfo.ROLE_MONITOR) {
                // The add tile appears only for the owner and only when there are at most 4
                // members.
                if (classData.members.size() < 5) {
                    View memberView = LayoutInflater.from(this)
                            .inflate(R.layout.item_class_member, null);
                    View memberLogo = memberView.findViewById(R.id.member_logo);
                    memberLogo.setVisibility(View.GONE);
                    View addMember = memberView.findViewById(R.id.add_member);
                    addMember.setVisibility(View.VISIBLE);
                    memberView.setOnClickListener(v -> {
                        RanksActivity.start(MySmallClassActivity.this);
                    });
                    memberView.setLayoutParams(new LinearLayout.LayoutParams(count, count));
                    memberAvatarContainer.addView(memberView);
                }
            }
        }
    }

    private void refreshViews() {
        this.loadLogo();
        this.showMembers();
    }

    private int getAvatarSize() {
        // The width is split into six slots to match the six-avatar cap. A 720 px container gives
        // 120 px avatars. Before layout the width is 0, so avatars get size 0.
        return memberAvatarContainer.getWidth() / 6;
    }

    private void showJoinState() {
        // With no stored class id the sign button becomes the apply button. Otherwise no action
        // button is shown on this page.
        if (UserPreferences.getSmallClassId() == -1) {
            signButton.setVisibility(View.VISIBLE);
            signButton.setText("申请加入");
            signButton.setBackgroundResource(R.drawable.icon_join);
            manageButton.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);
            contentFlipper.setDisplayedChild(0);
            ruleLayout.setVisibility(View.GONE);
        } else {
            joinButton.setVisibility(View.GONE);
            manageButton.setVisibility(View.GONE);
            signButton.setVisibility(View.GONE);
            contentFlipper.setDisplayedChild(0);
        }
    }

    private void bindClassInfo() {
        nameView.setText(classData.classinfo.name);
        memberCountView.setText(classData.classinfo.memberCount +
                "/" +
                (classData.classinfo.memberMax + classData.classinfo.memberMaxAward));
        levelView.setText("Lv." + classData.classinfo.level);
        punchRateView.setText(classData.classinfo.punchRate + "%");
        punchCountView.setText(classData.classinfo.punchCount + "");
        totalRankView.setText(classData.classinfo.totalRank + "");
        // The VIP badge shows when the awarded extra capacity is 50 or more.
        if (classData.classinfo.memberMaxAward >= 50) {
            vipBadge.setVisibility(View.VISIBLE);
        } else {
            vipBadge.setVisibility(View.GONE);
        }

        // School rank shows "无" without tags, because the school id used by the rank click comes
        // from the tags.
        if (classData.classinfo.schoolRank == -1 || classData.tags == null) {
            schoolRankView.setText("无");
        } else {
            schoolRankView.setText(classData.classinfo.schoolRank + "");
        }

        updateRuleDot();
        // Non-members skip bindMemberInfo, so the personal punch-rate, contribution and sign
        // fields stay unset.
        if (userRole == MySmallClassInfo.ROLE_NOT_MEMBER) {// 非成员或申请中
            bindTagsAndRules();
        } else {
            bindMemberInfo();
            bindTagsAndRules();
        }
    }

    private void showApplyingState() {
        signButton.setText("申请中");
        signButton.setVisibility(View.VISIBLE);
        signButton.setBackgroundResource(R.drawable.bg_character_know);
        manageButton.setVisibility(View.GONE);
        joinButton.setVisibility(View.GONE);
        contentFlipper.setDisplayedChild(0);
        ruleLayout.setVisibility(View.GONE);
    }

    private void bindMemberInfo() {
        try {
            // The rate is truncated, not rounded: "87.6" shows 87%. Any failure, including null or
            // non-numeric text, shows the raw value.
            double value = Double.valueOf(classData.member.punchRate);
            myPunchRateView.setText("打卡率：" + ((int) value) + "%");
        } catch (Exception e) {
            myPunchRateView.setText("打卡率：" + classData.member.punchRate + "%");
        }
        myContributionView.setText("贡献打卡数:" + classData.member.inClassPunchCount);
        updateSignButton();
    }

    @NotNull
    @Override
    public BarStyle getBarStyle() {
        return BarStyle.FLOATING;
    }

    public void applyToJoin() {
        // 申请加入
        AppContainer.getInstance().api.applyJoinClass(classData.classinfo.cid,
                UserPreferences.getStudentId())
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(this, "正在发送请求"))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getBoolean("success")) {
                                ToastUtils.
                                        showShortToast(MySmallClassActivity.this,
                                                "申请成功，等待班长同意");
                                // userRole stays 2 here, so the button keeps routing taps to
                                // applyToJoin.
                                showApplyingState();
                            } else {
                                // getString throws JSONException when "message" is absent, which
                                // lands in the generic failure toast below.
                                if (object.getString("message")
                                        .equals("get to class max")) {
                                    ToastUtils.showShortToast(MySmallClassActivity.this, "请求失败,班级已满");
                                } else {
                                    ToastUtils.showShortToast(MySmallClassActivity.this, "请求失败,请重试");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShortToast(MySmallClassActivity.this, "请求失败,请重试");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showShortToast(MySmallClassActivity.this, "请求失败,请重试");
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 reloads everything from the server. 256 replaces classData from the result extra
        // without rebuilding memberMap, ownerMember or userRole. 258 only updates the rule text in
        // classData.
        if (resultCode == 257) {
            loadClassInfo();
        } else if (resultCode == 256) {
            classData = (MySmallClassInfo) data.getSerializableExtra("mySmallClassInfo");
            bindClassInfo();
        } else if (resultCode == 258) {
            classData.classinfo.rule = data.getStringExtra("newRule");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == headerLayout || v == joinButton) {
            // The data page needs the owner's uid, so it opens only for members once an owner is
            // known.
            if ((userRole != MySmallClassInfo.ROLE_NOT_MEMBER) && ownerMember != null) {
                boolean admin = classData.member.role == MySmallClassInfo.ROLE_MONITOR;
                SmallClassDataActivity.start(this, classData, admin, ownerMember.uid);
            }
        } else if (v == rankLayout) {
            ClassInnerRankActivity.launch(this, classData.members);
        } else if (v == ruleLayout) {
            ruleNotifyDismissed = false;
            boolean admin = (classData.member.role == MySmallClassInfo.ROLE_MONITOR);
            SmallClassRuleActivity.start(this,
                    classData.classinfo.rule,
                    classData.classinfo.cid,
                    admin);
            // The last-seen rule time is saved only when the dot was showing, so the dot hides on
            // the next updateRuleDot unless ruleNotifyDismissed is set again.
            if (this.ruleDotView.getVisibility() == View.VISIBLE) {
                UserPreferences.setLastChangeClassRuleTime(classData.classinfo.ruleGmtModified);
            }
        } else if (v == schoolRankLayout) {
            if (classData.classinfo.schoolRank != -1) {
                List<MySmallClassInfo.ClassTag> tags = classData.tags;
                if (tags != null) {
                    String tutId = "";
                    int schoolId = -1;
                    // If several tags have type 2, the last one's school id and name are used.
                    for (MySmallClassInfo.ClassTag temTag : tags) {
                        if (temTag.type == MySmallClassInfo.ClassTag.TAG_SCHOOL) {
                            schoolId = temTag.schoolId;
                            tutId = temTag.tagName;
                        }
                    }
                    SmallClassSchoolRankActivity.start(this,
                            schoolRankView.getText().toString(),
                            classId,
                            schoolId,
                            tutId);
                }
            }
        } else if (v == manageButton) {
            if (userRole == MySmallClassInfo.ROLE_MONITOR) {
                // Opening member management clears the right-hand drawable on the manage button.
                setButtonDrawable(2, null);
                ManageMembersActivity.launch(this);
            }
        } else if (v == signButton) {
            // For non-members the same button means apply-to-join.
            if (userRole == MySmallClassInfo.ROLE_NOT_MEMBER) {
                this.applyToJoin();
            } else if (!signed) {
                signIn();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_small_class);
        WeakReference<MySmallClassActivity> weakReference = new WeakReference<>(this);
        // bindViews must run before initView, which uses the view fields.
        bindViews();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        boolean flag = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.class_share_menu, menu);
        homeMenuItem = menu.findItem(R.id.action_home);
        shareMenuItem = menu.findItem(R.id.action_share);
        homeMenuItem.setIcon(this.getIconDrawable(ZmIcon.ZM_CLASS_HOME));
        shareMenuItem.setIcon(this.getIconDrawable(ZmIcon.ZM_SHARE));
        return flag;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        if (item.getItemId() == R.id.action_home) {
            SmallClassHomeActivity.start(this);
            this.finish();
        } else if (item.getItemId() == R.id.action_share) {
            hideBackIcon();
            // Back icon and menu items are hidden and the summary card (child 0) shown so the
            // capture contains only the card. They are restored right after the capture.
            homeMenuItem.setVisible(false);
            shareMenuItem.setVisible(false);
            contentFlipper.setDisplayedChild(0);
            Bitmap bitmap = ImageUtils.captureView(findViewById(R.id.card_layout));
            this.showBackIcon();
            homeMenuItem.setVisible(true);
            shareMenuItem.setVisible(true);
            // Only members and the owner return to child 1. Non-members always stay on child 0.
            if (userRole == MySmallClassInfo.ROLE_MEMBER || userRole == MySmallClassInfo.ROLE_MONITOR) {
                contentFlipper.setDisplayedChild(1);
            }
            File file = new File(ImageUtils.saveBitmapToDir(bitmap, "mySmallClass.jpg"));
            ShareHelper.shareFileViaChooser(file, this);
            AnalyticsEvents.logStatistics(this, "我的小班分享");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the rule dot reflects a rule time recorded while the rule
        // page was open.
        if (classData != null) {
            this.updateRuleDot();
        }
        // The first resume follows onCreate, whose loadClassInfo already refreshes the views on
        // success, so only later resumes reload logo and members. classData stays null until that
        // response arrives.
        if (firstResume) {
            firstResume = false;
            return;
        }

        if (classData != null) {
            this.refreshViews();
        }
    }

    public void loadClassInfo() {
        AppContainer.getInstance().api.getMySmallClassInfo(UserPreferences.getToken(),
                classId)
                .compose(RxUtils.fetchWithCache(this, "正在获取小班信息"))
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.<MySmallClassInfo>parseJson(new TypeToken<MySmallClassInfo>() {
                }.getType()))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<MySmallClassInfo>() {
                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull MySmallClassInfo info) {
                        classData = info;
                        memberMap.clear();
                        if (classData.members != null) {
                            for (MySmallClassInfo.ClassMember member : classData.members) {
                                // Keys are "11" followed by the uid, so uid 42 is stored under "1142";
                                // lookups must use the same prefix.
                                memberMap.put("11" + member.uid, member);
                            }

                            for (MySmallClassInfo.ClassMember member : classData.members) {
                                // The first member with role 1 is taken as owner. If none has it,
                                // ownerMember keeps its earlier value, which is null on the first
                                // load, and the header click does nothing.
                                if (member.role == MySmallClassInfo.ROLE_MONITOR) {
                                    ownerMember = member;
                                    break;
                                }
                            }
                        }

                        //如果不在班级中，userRole=2.
                        //如果在班级中，status为0(显示加入按钮)或1(申请中)时按非成员处理，userRole=2
                        if (info.member == null) {
                            // With no member record the user is a non-member. Otherwise status 0
                            // or 1 overrides the server role with 2, so the join or applying state
                            // is shown.
                            userRole = MySmallClassInfo.ROLE_NOT_MEMBER;
                        } else {
                            signed = classData.member.isSign;
                            userRole = classData.member.role;
                            if (classData.member.status == MySmallClassInfo.STATUS_NOT_JOIN ||
                                    classData.member.status == MySmallClassInfo.STATUS_APPLYING) {
                                userRole = MySmallClassInfo.ROLE_NOT_MEMBER;
                            }
                        }
                        // The buttons are set first, then bindClassInfo fills the texts, which
                        // depends on the userRole computed above. The avatars come last.
                        updateActionButtons();
                        bindClassInfo();
                        refreshViews();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showShortToast(MySmallClassActivity.this, "无法获取小班信息");
                        // A failed load leaves this screen with no data, so it returns to the main
                        // screen and closes.
                        MainActivity.launcher.launchMain(MySmallClassActivity.this);
                        finish();
                    }
                });
    }
}
