/*
 * Shows the app's label and version in a centred column built in code. When the stored
 * "app_has_new_version" setting is true, the version is marked, and opening the page then starts
 * an update check. The version name is read from the package manager and falls back to an empty
 * string.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.logic.update.AppUpdateChecker;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;

/**
 * 关于我们：显示应用名称与版本号；有新版本时一并提示。
 */
public class AboutUsActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("关于我们");

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // 24 dp converted to pixels; at density 2.0 this gives 48 px of padding on each side.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        TextView nameView = new TextView(this);
        nameView.setText(getApplicationInfo().loadLabel(getPackageManager()));
        nameView.setTextSize(20);
        nameView.setGravity(Gravity.CENTER);
        content.addView(nameView);

        TextView versionView = new TextView(this);
        versionView.setGravity(Gravity.CENTER);
        String version = "版本 " + getVersionName();
        // 设置页的 “new” 标记来自同一个设置项
        if (UserPreferences.getBooleanSetting("app_has_new_version", false)) {
            version += "（有新版本）";
        }
        versionView.setText(version);
        content.addView(versionView);

        setContentView(content);
        // Opening this page is the user's own check for a new version: the update dialog, or a toast that none is newer.
        AppUpdateChecker.checkUpdate(this, true);
    }

    private String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // A null versionName and a missing package both give an empty string, so the line
            // reads "版本 " rather than "版本 null".
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
