/*
 * Shows a rules or explanation page, chosen by the integer showType extra that start puts in the
 * intent. onCreate binds every view first, then one show method inflates item rows into the lists
 * and makes the matching sections visible. Unknown types leave the layout as it is. The level page
 * runs riseNumView with the user's value and passes this activity to it as the ReloadListener;
 * onReload plays a rotation animation on that same view.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.listener.ReloadListener;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.view.RiseNumTextView;

import org.jetbrains.annotations.NotNull;

public class ShowRegularActivity extends BaseToolbarActivity implements ReloadListener {
    private RiseNumTextView riseNumView;
    private LinearLayout headerBar;
    private TextView titleView;
    private LinearLayout rulesList;
    private LinearLayout levelSection;
    private LinearLayout levelList;
    private LinearLayout expSection;
    private LinearLayout expandToggle;
    private LinearLayout expandContent;
    private LinearLayout expValueList;
    private ImageView arrowIcon;
    private ScrollView scrollView;
    /**
     * Read from UserPreferences.getExperimentIndex in showLevel and displayed by riseNumView.
     */
    private int level;
    private int showType;
    /**
     * Parallel arrays: index i gives the score range and title for row Lv.i, and showLevel reads
     * exactly ten entries from each.
     */
    public final String[] scoreRanges = {"0~5000", "5000", "25000", "50000", "100000", "200000", "300000", "500000", "750000", "1000000"};
    public final String[] levelTitles = {"布衣", "童生", "秀才", "举人", "进士", "探花", "榜眼", "状元", "学士", "翰林"};
    /**
     * Five transitions, each shown with the value 10 by showExpValue and showLevel.
     */
    private final String[] expDescriptions = {
            "未学-->无需再学",
            "未学-->生词-熟悉度1",
            "生词-熟悉度1-->生词-熟悉度2",
            "生词-熟悉度2-->生词-熟悉度3",
            "生词-熟悉度3-->熟词-熟悉度4"};

    /**
     * Either text may be null, and its view is then hidden; showCheckIn passes a null rule so only
     * the detail text shows.
     */
    private void addRuleRow(String ruleText, String transText) {
        View row = LayoutInflater.from(this).inflate(R.layout.reg_rule_item, null);
        TextView ruleView = row.findViewById(R.id.txt_rule);
        TextView transView = row.findViewById(R.id.txt_rule_trans);
        if (ruleText != null) ruleView.setText(ruleText);
        else ruleView.setVisibility(View.GONE);
        if (transText != null) {
            transView.setText(transText);
        } else {
            transView.setVisibility(View.GONE);
        }
        rulesList.addView(row);
    }

    private void addLevelRow(String levelNum, String scoreRange, String levelTitle) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_level_desc, null);
        TextView levelView = row.findViewById(R.id.txt_level_num);
        TextView scoreView = row.findViewById(R.id.txt_l_score_range);
        TextView titleView = row.findViewById(R.id.txt_l_title);
        levelView.setText(levelNum);
        scoreView.setText(scoreRange);
        titleView.setText(levelTitle);
        levelList.addView(row);
    }

    private void addExpRow(String condition, String exp) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_exp_desc, null);
        TextView conditionView = row.findViewById(R.id.txt_exp_condition);
        TextView expView = row.findViewById(R.id.txt_exp_value);
        conditionView.setText(condition);
        expView.setText(exp);
        expValueList.addView(row);
    }

    /**
     * Posts the scroll as a later message on the current thread's looper instead of scrolling
     * inside the click handler. It scrolls to the content's measured height plus the scroll view's
     * height, clamped at 0.
     */
    private void scrollToView(View scrollView, View view) {
        new Handler().post(() -> {
            // The null check runs inside the posted task, so null arguments end it silently.
            if (scrollView == null || view == null) return;
            int offset = view.getMeasuredHeight() + scrollView.getHeight();
            if (offset < 0) offset = 0;
            scrollView.scrollTo(0, offset);
        });

    }

    /**
     * Phrase pages reuse the rules list with one row of text and no detail line, then reveal the
     * phrase area.
     */
    private void showPhraseDesc(String description) {
        setTitle("词组说明");
        addRuleRow(description, null);
        findViewById(R.id.area_phrase_desc).setVisibility(View.VISIBLE);
    }

    private void showExpValue() {
        setTitle("什么是经验值");
        // The expand toggle and the growth and max texts are hidden, so the table shows without
        // the collapsible header used on the level page.
        expandToggle.setVisibility(View.GONE);
        findViewById(R.id.txt_exp_grow).setVisibility(View.GONE);
        findViewById(R.id.txt_max_exp).setVisibility(View.GONE);
        // Clearing first stops rows from doubling if the table is filled again.
        expValueList.removeAllViews();
        for (int i = 0; i < 5; i++) {
            addExpRow(expDescriptions[i], "10");
        }
        expSection.setVisibility(View.VISIBLE);
    }

    @NotNull
    @Override
    public BarStyle getBarStyle() {
        return BarStyle.PRIMARY;
    }

    private void showLevel() {
        headerBar.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("经验值");
        // Each tap flips the content's visibility and the arrow icon together.
        expandToggle.setOnClickListener(v -> {
            if (expandContent.getVisibility() == View.VISIBLE) {
                expandContent.setVisibility(View.GONE);
                arrowIcon.setImageResource(R.drawable.ic_angle_down_cyan);
            } else {
                expandContent.setVisibility(View.VISIBLE);
                arrowIcon.setImageResource(R.drawable.ic_angle_up_cyan);
                // Scrolls only when expanding, so the newly shown content is brought into view.
                scrollToView(scrollView, expandContent);
            }
        });
        // Content starts collapsed until the toggle is tapped.
        expandContent.setVisibility(View.GONE);
        findViewById(R.id.txt_exp_grow).setVisibility(View.GONE);
        levelList.removeAllViews();
        for (int i = 0; i < 10; i++) {
            // Row labels run from Lv.0 to Lv.9.
            addLevelRow("Lv." + i, scoreRanges[i], levelTitles[i]);
        }
        levelSection.setVisibility(View.VISIBLE);
        expValueList.removeAllViews();
        for (int i = 0; i < 5; i++) {
            addExpRow(expDescriptions[i], "10");
        }
        expSection.setVisibility(View.VISIBLE);
        level = UserPreferences.getExperimentIndex();
        // The activity is passed along with the number, so the view can call back into onReload.
        riseNumView.setNumber(level, this);
        riseNumView.start();
    }

    private void showRankRules() {
        setTitle("校园排行榜规则");
        // Two rows come from string resources, and a fixed third row tells users where to change
        // their school.
        addRuleRow(getResources().getString(R.string.rank_rule), getResources().getString(R.string.rank_rule_detail));
        addRuleRow(getResources().getString(R.string.rank_tips), getResources().getString(R.string.rank_tips_detail));
        addRuleRow("提示：", "学校可在“我”-“头像”中进行修改。");
    }

    private void showCheckIn() {
        setTitle("什么是打卡");
        // A null rule hides the heading, leaving only the check-in detail text.
        addRuleRow(null, getResources().getString(R.string.check_in_rule));
        findViewById(R.id.txt_exp_check_in).setVisibility(View.VISIBLE);
        findViewById(R.id.area_check_in_tip).setVisibility(View.VISIBLE);
    }

    public static void launch(Context context, int EXP_RULE) {
        start(context, EXP_RULE);
    }

    public static void start(Context context, int EXP_RULE) {
        Intent intent = new Intent(context, ShowRegularActivity.class);
        // The key must match the one onCreate reads; the caller's EXP_RULE value selects the page.
        intent.putExtra("showType", EXP_RULE);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle saveInfo) {
        super.onCreate(saveInfo);
        setContentView(R.layout.activity_show_regular);
        scrollView = findViewById(R.id.scroll_view);
        riseNumView = findViewById(R.id.txt_level);
        headerBar = findViewById(R.id.toolbar);
        rulesList = findViewById(R.id.list_rules);
        levelSection = findViewById(R.id.scrll_levl);
        levelList = findViewById(R.id.list_level);
        expSection = findViewById(R.id.scrll_exp);
        expandToggle = findViewById(R.id.btn_title);
        expandContent = findViewById(R.id.container_list);
        expValueList = findViewById(R.id.list_exp_values);
        arrowIcon = findViewById(R.id.img_arrow);
        titleView = findViewById(R.id.txt_title);
        // 根据启动时传入的类型决定显示的内容
        showType = getIntent().getIntExtra("showType", 0);
        // Types 5 to 12 each show one phrase description from string resources, type 3 the ranking
        // rules, and type 4 or any other value shows nothing extra.
        switch (showType) {
            case 0:
                showExpValue();
                break;
            case 1:
                showCheckIn();
                break;
            case 2:
                showLevel();
                break;
            case 8:
                showPhraseDesc(getResources().getString(R.string.phrase_listen_meaning_test));
                break;
            case 9:
                showPhraseDesc(getResources().getString(R.string.phrase_listen_pronounce_test));
                break;
            case 11:
                showPhraseDesc(getResources().getString(R.string.phrase_accuracy_test));
                break;
            case 5:
                showPhraseDesc(getResources().getString(R.string.phrase_pronounce_test));
                break;
            case 6:
                showPhraseDesc(getResources().getString(R.string.phrase_read_meaning_test));
                break;
            case 7:
                showPhraseDesc(getResources().getString(R.string.phrase_read_pronounce_test));
                break;
            case 10:
                showPhraseDesc(getResources().getString(R.string.phrase_rank_rule));
                break;
            case 3:
                showRankRules();
                break;
            case 12:
                showPhraseDesc(getResources().getString(R.string.extra_review_rule));
                break;
            default:
                break;
        }
    }

    private void playRiseAnimation() {
        // Clears any running animation before loading and starting a new rotation, so repeated
        // reloads restart it instead of overlapping.
        riseNumView.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotation_number);
        riseNumView.setAnimation(animation);
        animation.start();
    }

    @Override
    public void onReload() {
        playRiseAnimation();
    }
}
