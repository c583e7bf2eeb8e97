/*
 * Shows a read-only profile of the user whose id arrives in the "uid" extra. onCreate reads the
 * id, initViews binds the views and disables the rows, and bindEvents wires the retry and calendar
 * rows before starting loadUserInfo. loadUserInfo sends the viewed id and the signed-in student id
 * to getUserInfo and parses the JSON string reply into name, level, school, avatar, description
 * and sex. The reply's access_token is kept in a field and later handed to PunchCalendarActivity,
 * which is why the calendar row is enabled only after a successful load. Every failure path shows
 * a toast and reveals the retry row, which calls loadUserInfo again.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.PunchCalendarActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.ImageLoaders.ImageLoader;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Id of the user being viewed, taken from the "uid" extra; -1 when the extra is absent.
     */
    private int userId;

    private RelativeLayout accountLayout;
    private RelativeLayout nickLayout;
    private RelativeLayout schoolLayout;
    private LinearLayout retryLayout;
    private LinearLayout punchCalendarLayout;
    private TextView nickNameView;
    private TextView sexView;
    private TextView schoolView;
    private TextView descriptionView;
    private TextView signCountView;
    private ImageView avatarView;
    private TextView levelView;
    private TextView levelTitleView;
    /**
     * Null until a successful load; passed as the "token" extra when the punch calendar row is
     * clicked.
     */
    private String accessToken;

    private void initViews() {
        accountLayout = findViewById(R.id.ll_account);
        nickLayout = findViewById(R.id.ll_nick_name);
        schoolLayout = findViewById(R.id.ll_school);
        retryLayout = findViewById(R.id.ll_retry);
        punchCalendarLayout = findViewById(R.id.ll_punch_calendar);
        nickNameView = findViewById(R.id.tv_nick_name);
        sexView = findViewById(R.id.tv_sex);
        schoolView = findViewById(R.id.tv_school);
        descriptionView = findViewById(R.id.tv_description);
        signCountView = findViewById(R.id.ll_sign_count);
        avatarView = findViewById(R.id.iv_avatar);
        levelView = findViewById(R.id.tv_level);
        levelTitleView = findViewById(R.id.tv_level_title);

        // Rows start disabled; of these, only the punch calendar row is re-enabled, after a
        // successful load.
        accountLayout.setEnabled(false);
        nickLayout.setEnabled(false);
        schoolLayout.setEnabled(false);
        punchCalendarLayout.setEnabled(false);
    }

    /**
     * Ten titles against nine thresholds, so every level getLevel can return (0 to 9) has a title.
     */
    public static final String[] levelTitles = {"布衣", "童生", "秀才", "举人", "进士", "探花", "榜眼", "状元", "学士", "翰林"};
    /**
     * Ascending experience bounds; level n covers experience from the previous bound up to but not
     * including entry n.
     */
    public static final int[] levelThresholds = {5000, 25000, 50000, 100000, 200000, 300000, 500000, 750000, 1000000};

    // Level is the index of the first threshold the experience has not reached yet
    private int getLevel(int exp) {
        // Example: exp 30000 is not below 5000 or 25000 but is below 50000 at i = 2, so the level
        // is 2; exp 1000000 or more passes all nine and gives 9; negative exp gives 0.
        for (int i = 0; i < levelThresholds.length; i++) {
            if (exp < levelThresholds[i]) {
                return i;
            }
        }
        return levelThresholds.length;
    }

    private void loadUserInfo() {
        // Hide the retry row so a repeated attempt starts from the loading state.
        retryLayout.setVisibility(View.GONE);
        final Map<String, String> param = new HashMap<>();
        // Both ids are sent as strings; the viewer's own id goes in "inUserId".
        param.put("byUserId", userId + "");
        param.put("inUserId", UserPreferences.getStudentId() + "");
        AppContainer.getInstance().api
                .getUserInfo(param)
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(this, ""))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing "success" key throws and lands in the catch block, which
                            // gives the same toast and retry row as a false value.
                            if (jsonObject.getBoolean("success")) {
                                JSONObject object = jsonObject.getJSONObject("message");
                                nickNameView.setText(object.getString("nick_name"));
                                // exp arrives as text; a non-numeric value throws
                                // NumberFormatException into the catch block after the nick name
                                // has already been shown.
                                int exp = Integer.parseInt(object.getString("exp"));
                                int level = getLevel(exp);
                                accessToken = object.getString("access_token");
                                // Enabled only here, right after accessToken is set, so a calendar
                                // click always carries a token.
                                punchCalendarLayout.setEnabled(true);
                                levelView.setVisibility(View.VISIBLE);
                                levelView.setText("Lv." + level);
                                levelTitleView.setText(levelTitles[level]);
                                signCountView.setText(object.getString("sign_count") + "天");
                                // A JSON null read with getString comes back as the text "null",
                                // so that text means no school was given.
                                if (object.getString("school_name").equals("null")) {
                                    schoolView.setText("未填写");
                                } else {
                                    schoolView.setText(object.getString("school_name"));
                                }
                                // The avatar URL is built from the access token plus "_h"; the
                                // same placeholder is shown while loading and on error, and the
                                // image is cropped to a circle.
                                ImageLoader.load(
                                        PersonalInfoActivity.this,
                                        "https://cdn-userlogo.example/" + object.getString("access_token") + "_h"
                                ).placeholder(R.drawable.img_default_place_holder).error(R.drawable.img_default_place_holder).centerInside()
                                        .transform(new CircleCrop())
                                        .into(avatarView);
                                if (object.getString("description") != null && !object.getString("description").equals("null")) {
                                    descriptionView.setText(object.getString("description"));
                                } else {
                                    descriptionView.setText("这个人很懒 什么都没有留下");
                                }
                                // Sex code 1 shows male, 2 female, and any other integer shows
                                // "prefer not to say".
                                if (object.getInt("sex") == 1) {
                                    sexView.setText("男");
                                } else if (object.getInt("sex") == 2) {
                                    sexView.setText("女");
                                } else {
                                    sexView.setText("保密");
                                }
                            } else {
                                ToastUtils.showShortToast(PersonalInfoActivity.this, "获取失败，请检查网络");
                                retryLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // Covers missing keys, wrong types and the exp parse failure, all
                            // ending in the toast and retry row.
                            e.printStackTrace();
                            ToastUtils.showShortToast(PersonalInfoActivity.this, "获取失败，请检查网络");
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Network or stream errors also expose the retry row so the user can call
                        // loadUserInfo again.
                        retryLayout.setVisibility(View.VISIBLE);
                        ToastUtils.showShortToast(PersonalInfoActivity.this, "获取失败，请检查网络");
                    }
                });
    }

    /**
     * Must run after initViews, since it registers listeners on those views and loadUserInfo
     * writes into them.
     */
    private void bindEvents() {
        retryLayout.setOnClickListener(this);
        punchCalendarLayout.setOnClickListener(this);
        loadUserInfo();
    }

    /**
     * The signed-in user's own id opens PersonalAccountActivity instead of this read-only screen.
     */
    public static void start(Context context, int uid) {
        if (uid == UserPreferences.getStudentId()) {
            PersonalAccountActivity.start(context);
        } else {
            Intent intent = new Intent(context, PersonalInfoActivity.class);
            intent.putExtra("uid", uid);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        userId = getIntent().getIntExtra("uid", -1);

        // initViews must come first because bindEvents uses the view fields.
        initViews();
        bindEvents();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_punch_calendar:
                Intent intent = new Intent(this, PunchCalendarActivity.class);
                // The row is enabled only after a successful load, so accessToken is set by the
                // time this click is delivered.
                intent.putExtra("token", accessToken);
                startActivity(intent);
                break;
            case R.id.ll_retry:
                // Reloads from scratch; loadUserInfo hides the retry row again first.
                loadUserInfo();
                break;
        }
    }

    @NotNull
    @Override
    public BarStyle getBarStyle() {
        return BarStyle.PRIMARY;
    }
}
