/*
 * Builds the discovery tab: a banner of titles and subtitles, plus a list of entries that open web
 * pages, the leaderboard, downloads, tools, cache clearing and a points exchange.
 * onActivityCreated looks up the views, wires the clicks, creates the banner, loads the stored
 * page versions and then fits the header to immersive mode. setData and updateTips depend on the
 * views created there. Three red dots mark web pages whose latest version, given through
 * updateTips, differs from the version saved when the user last opened them. badgeCount counts the
 * dots shown: it rises in updateTips and falls when one of those pages is opened.
 */
package cn.edu.garmero.wordsnet_d.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.LeaderboardActivity;
import cn.edu.garmero.wordsnet_d.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.activity.RegisterActivity;
import cn.edu.garmero.wordsnet_d.activity.WebViewActivity;
import cn.edu.garmero.wordsnet_d.data.DebugUtil;
import cn.edu.garmero.wordsnet_d.download.DownloadUtil;
import cn.edu.garmero.wordsnet_d.manager.ExamDataLoader;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.HttpRequestUtil;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.SlideMenuUtil;
import cn.edu.garmero.wordsnet_d.view.BannerView;
import cn.edu.garmero.wordsnet_d.view.ToolsDialog;
import cn.edu.garmero.wordsnet_d.wordmark.SettingsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryFragment extends Fragment implements View.OnClickListener {

    Activity activity;

    private RelativeLayout headerLayout;
    private TextView titleText;
    private LinearLayout bannerContainer;
    private BannerView contentView;

    private LinearLayout learnItem, activityItem, leaderboardItem, downloadItem, appsItem, toolsItem, clearCacheItem, jifenItem;
    private ImageView learnRedDot, activityRedDot, appsRedDot;
    /**
     * Latest known versions of the three web pages, compared with the versions saved by
     * SettingsHelper to decide whether each red dot shows.
     */
    private int learnVersion, activityVersion, appsVersion;

    private List<String> titles = new ArrayList<String>();
    private List<String> subtitles = new ArrayList<String>();

    /**
     * These defaults apply until setUrls replaces them.
     */
    private String learnUrl = "http://m.wordapp.example/app/learn.html";
    private String activityUrl = "http://m.wordapp.example/app/acts.html";
    private String appsUrl = "http://m.wordapp.example/app/apps.html";

    /**
     * Counts the red dots shown; updateTips increments it, and the learn, activity and apps clicks
     * decrement it.
     */
    public int badgeCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discovery_fragment_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: setupClicks uses the views found by findViews, and setData and updateTips
        // need both steps done.
        findViews();
        setupClicks();
        adjustHeaderHeight();

    }

    private void findViews() {
        headerLayout = (RelativeLayout) getView().findViewById(R.id.header_layout);
        titleText = (TextView) getView().findViewById(R.id.title_text);
        bannerContainer = (LinearLayout) getView().findViewById(R.id.banner_container);
        learnItem = (LinearLayout) getView().findViewById(R.id.learn_item);
        activityItem = (LinearLayout) getView().findViewById(R.id.activity_item);
        leaderboardItem = (LinearLayout) getView().findViewById(R.id.leaderboard_item);
        downloadItem = (LinearLayout) getView().findViewById(R.id.download_item);
        appsItem = (LinearLayout) getView().findViewById(R.id.apps_item);
        toolsItem = (LinearLayout) getView().findViewById(R.id.tools_item);
        clearCacheItem = (LinearLayout) getView().findViewById(R.id.clear_cache_item);
        jifenItem = (LinearLayout) getView().findViewById(R.id.jifen_item);
        learnRedDot = (ImageView) getView().findViewById(R.id.learn_red_dot);
        activityRedDot = (ImageView) getView().findViewById(R.id.activity_red_dot);
        appsRedDot = (ImageView) getView().findViewById(R.id.apps_red_dot);
    }

    /**
     * Splits on the four-character delimiter "#$#$", which is why start moves ahead by 4 after
     * each match. Example: "A#$#$B#$#$C" yields [A, B, C], and a trailing delimiter adds a final
     * empty title. Null or zero-length input leaves the list empty.
     */
    private void parseTitles(String original) {
        titles.clear();
        if (original == null || original.length() == 0)
            return;
        int start = 0;
        int end = original.indexOf("#$#$");
        while (end >= 0) {
            titles.add(original.substring(start, end));
            start = end + 4;
            end = original.indexOf("#$#$", start);
        }
        titles.add(original.substring(start));
    }

    /**
     * Uses the same splitting rule as parseTitles, filling subtitles instead.
     */
    private void parseSubtitles(String original) {
        subtitles.clear();
        if (original == null || original.length() == 0)
            return;
        int start = 0;
        int end = original.indexOf("#$#$");
        while (end >= 0) {
            subtitles.add(original.substring(start, end));
            start = end + 4;
            end = original.indexOf("#$#$", start);
        }
        subtitles.add(original.substring(start));
    }

    /**
     * 传入发现页横幅的标题和副标题，以"#$#$"分隔
     */
    public void setData(String titleString, String subtitleString) {
        parseTitles(titleString);
        parseSubtitles(subtitleString);
        // With no titles the banner container is not made visible and contentView is not updated.
        // contentView exists only after onActivityCreated.
        if (titles.size() == 0)
            return;

        bannerContainer.setVisibility(View.VISIBLE);
        contentView.setData(titles, subtitles);
    }

    /**
     * 设置Url
     */
    public void setUrls(String learnUrl, String activityUrl, String appsUrl) {
        this.learnUrl = learnUrl;
        this.activityUrl = activityUrl;
        this.appsUrl = appsUrl;
    }

    /**
     * 更新最新版本，传入-1表示不变
     */
    public void updateTips(int learnVersion, int activityVersion, int appsVersion) {
        // Passing -1 keeps the stored version, so a caller can update one page at a time; for
        // example, updateTips(5, -1, -1) changes only learnVersion.
        if (learnVersion != -1)
            this.learnVersion = learnVersion;
        if (activityVersion != -1)
            this.activityVersion = activityVersion;
        if (appsVersion != -1)
            this.appsVersion = appsVersion;

        // Before the fragment is attached, the versions are only stored and are compared on a
        // later call. The dot views themselves exist only after onActivityCreated.
        if (activity == null) {
            return;
        }

        // The visibility check stops a dot that is already shown from being counted twice.
        // Example: with saved learn version 3, updateTips(5, -1, -1) shows the dot and raises
        // badgeCount to 1, and repeating the call leaves it at 1.
        if (this.learnVersion != SettingsHelper.getLearnVersion(activity) && learnRedDot.getVisibility() != View.VISIBLE) {
            learnRedDot.setVisibility(View.VISIBLE);
            badgeCount++;
        }

        if (this.activityVersion != SettingsHelper.getActivityVersion(activity) && activityRedDot.getVisibility() != View.VISIBLE) {
            activityRedDot.setVisibility(View.VISIBLE);
            badgeCount++;
        }

        if (this.appsVersion != SettingsHelper.getAppsVersion(activity) && appsRedDot.getVisibility() != View.VISIBLE) {
            appsRedDot.setVisibility(View.VISIBLE);
            badgeCount++;
        }

        if (MainActivity.getInstance() != null)
            MainActivity.getInstance().hideTipIcons();

    }

    private void setupClicks() {
        // 积分兑换大于等于11才有
        if (Build.VERSION.SDK_INT >= 11) {
        } else {
            jifenItem.setVisibility(View.GONE);
        }
        learnItem.setOnClickListener(this);
        activityItem.setOnClickListener(this);
        leaderboardItem.setOnClickListener(this);
        downloadItem.setOnClickListener(this);
        appsItem.setOnClickListener(this);
        toolsItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        jifenItem.setOnClickListener(this);

        int width = DensityUtil.getScreenWidth(activity);
        // The banner height is 5/12 of the screen width, e.g. 450 px on a screen 1080 px wide.
        contentView = new BannerView(activity, null, width * 5 / 12, true);
        bannerContainer.addView(contentView);

        // The dots start hidden and the versions start at the saved values, so no dot shows and
        // badgeCount stays 0 until updateTips reports a different version.
        learnRedDot.setVisibility(View.GONE);
        activityRedDot.setVisibility(View.GONE);
        appsRedDot.setVisibility(View.GONE);

        learnVersion = SettingsHelper.getLearnVersion(activity);
        activityVersion = SettingsHelper.getActivityVersion(activity);
        appsVersion = SettingsHelper.getAppsVersion(activity);
        badgeCount = 0;
    }

    private void adjustHeaderHeight() {
        if (ScreenUtil.isImmersive(activity)) {
            ViewGroup.LayoutParams lp = headerLayout.getLayoutParams();
            lp.height = ScreenUtil.dpToPx(activity, 70);
            headerLayout.setLayoutParams(lp);
            titleText.setPadding(0, ScreenUtil.dpToPx(activity, 20), 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.learn_item:
                // Decrements only when the page version differs from the saved one, the same
                // condition that showed the dot. Saving the version afterwards makes later checks
                // match, so the dot is not raised again for this version.
                if (learnVersion != SettingsHelper.getLearnVersion(activity))
                    badgeCount--;
                WebViewActivity.launch(activity, learnUrl, "学习资料", false);
                SettingsHelper.setLearnVersion(activity, learnVersion);
                learnRedDot.setVisibility(View.GONE);
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().hideTipIcons();
                break;
            case R.id.activity_item:
                if (activityVersion != SettingsHelper.getActivityVersion(activity))
                    badgeCount--;
                WebViewActivity.launch(activity, activityUrl, "活动专区", true);
                SettingsHelper.setActivityVersion(activity, activityVersion);
                activityRedDot.setVisibility(View.GONE);
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().hideTipIcons();
                break;
            case R.id.leaderboard_item:
                // A user who is not logged in is sent to registration with code 3 instead of to
                // the leaderboard.
                if (!ExamDataLoader.getInstance(activity).isLoggedIn())
                    RegisterActivity.launch(activity, 3);
                else
                    LeaderboardActivity.start(activity);
                break;
            case R.id.download_item:
                DownloadUtil.startDownload(activity);
                break;
            case R.id.apps_item:
                if (appsVersion != SettingsHelper.getAppsVersion(activity))
                    badgeCount--;
                WebViewActivity.launch(activity, appsUrl, "必备应用", false);
                SettingsHelper.setAppsVersion(activity, appsVersion);
                appsRedDot.setVisibility(View.GONE);
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().hideTipIcons();
                break;
            case R.id.tools_item:
                new ToolsDialog(activity, SlideMenuUtil.slideMenu);
                break;
            case R.id.clear_cache_item:
                clearCache();
                break;
            case R.id.jifen_item:
                // A logged-out user goes to registration with code -1. Otherwise a progress dialog
                // stays up while the login URL is requested, with the user id as the "id"
                // parameter and the tag "jifen".
                if (!ExamDataLoader.getInstance(activity).isLoggedIn()) {
                    RegisterActivity.launch(activity, -1);
                } else {
                    // The dialog is passed to both response listeners; nothing in this method
                    // dismisses it.
                    final ProgressDialog dialog = new ProgressDialog(activity);
                    dialog.setMessage("正在进入...");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", SettingsHelper.getUserId(activity) + "");
                    String url = "http://203.0.113.10:8080/youqu/duiba/getloginUrl.htm";
                    HttpRequestUtil.getInstance(activity).request(url, new JifenResponseListener(this, dialog),
                            new JifenErrorListener(this, dialog), map, "jifen"
                    );

                }
            default:
                break;
        }
    }

    /**
     * Removes the downloads through DownloadUtil first, then clears the cache handled by
     * DebugUtil.
     */
    private void clearCache() {
        DownloadUtil.deleteDownloads(activity);
        DebugUtil.clearCache(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every SettingsHelper, launch and dialog call in this fragment uses this activity, so those
     * calls need the fragment to be attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

}
