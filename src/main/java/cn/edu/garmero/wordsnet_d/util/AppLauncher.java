package cn.edu.garmero.wordsnet_d.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.listener.RefreshListener;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class AppLauncher {
    public static String listenPackage = "cn.edu.garmero.listen";
    public static String ownPackage = "cn.edu.garmero.wordsnet_d";
    public static String weiboPackage = "com.sina.weibo";

    /**
     * Reports a package as installed by trying to read its ApplicationInfo; a
     * NameNotFoundException leaves it null and gives false.
     */
    public static boolean isInstalled(Context context, String packageName) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return applicationInfo != null;
    }

    /**
     * Does nothing when the package has no launch intent, even if the package is installed.
     */
    public static void launchApp(Context context, String packageName) {
        Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntentForPackage != null) {
            context.startActivity(launchIntentForPackage);
        }
    }

    /**
     * The own package is never launched here and always gets its store page; any other package
     * opens directly when installed and falls back to the store otherwise.
     */
    public static void openApp(Context context, String packageName) {
        if (packageName.equals("cn.edu.garmero.wordsnet_d") || !isInstalled(context, packageName)) {
            openMarket(context, packageName);
        } else {
            launchApp(context, packageName);
        }
    }

    /**
     * Builds one tappable item per candidate, with label and icon loaded from its ResolveInfo, and
     * adds each to the flexBox container.
     */
    private static void showChooser(final Context context, List<Pair<Intent, ResolveInfo>> list, final RefreshListener refreshListener) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_open_action_chooser, null);
        FlexboxLayout flexboxLayout = (FlexboxLayout) contentView.findViewById(R.id.flexBox);
        for (Pair<Intent, ResolveInfo> pair : list) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_open_action, null);
            ((TextView) itemView.findViewById(R.id.title)).setText(pair.second.loadLabel(context.getPackageManager()));
            ((ImageView) itemView.findViewById(R.id.icon)).setImageDrawable(pair.second.loadIcon(context.getPackageManager()));
            itemView.setOnClickListener(v -> {
                String packageName = pair.second.activityInfo.applicationInfo.packageName;
                // If the intent carries a Uri under output, the chosen package first gets flag 3,
                // read and write URI permission combined, so the started activity can use that
                // Uri.
                Uri uri = (Uri) pair.first.getParcelableExtra("output");
                if (uri != null) {
                    context.grantUriPermission(packageName, uri, 3);
                }
                context.startActivity(pair.first);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
                // The sheet is dismissed only after an item's start and refresh have run.
                bottomSheetDialog.dismiss();
            });
            flexboxLayout.addView(itemView);
        }
        bottomSheetDialog.setContentView(contentView);
        bottomSheetDialog.show();
    }

    private static void startIntent(Context context, Intent intent, @Nullable RefreshListener refreshListener) {
        context.startActivity(intent);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public static void openMarket(Context context, String packageName) {
        openMarket(context, packageName, null);
    }

    public static void launchMarket(Context context, String packageName) {
        openMarket(context, packageName);
    }

    /**
     * Maps a build channel name to the store package preferred for that channel; a channel missing
     * from the map gives null and no preference.
     */
    public static void openMarket(Context context, String packageName, @Nullable RefreshListener refreshListener) {
        Map m = new HashMap();
        m.put("qudao3", "com.huawei.appmarket");
        m.put("qudao9", "com.bbk.appstore");
        String marketUri = "market://details?id=" + packageName;
        List<Pair<Intent, ResolveInfo>> candidates = new ArrayList();
        boolean preferredStoreFound = false;
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(new Intent("android.intent.action.VIEW", Uri.parse(marketUri)), 0);
        // When no app can view market links, the user is shown a toast and nothing starts.
        if (queryIntentActivities.isEmpty()) {
            ToastUtils.showToastAsync("您未安装合适的应用市场软件");
            return;
        }
        String preferredStore = (String) m.get(ChannelUtil.getChannelName(context));
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            // Activities of this one package are left out of the candidates; if they were the only
            // matches, the list ends up empty and the same toast is shown below.
            if (!"com.android.vending".equals(resolveInfo.activityInfo.packageName)) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(marketUri));
                intent.setPackage(resolveInfo.activityInfo.packageName);
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                candidates.add(Pair.create(intent, resolveInfo));
                // The preference counts only when its store is among the resolved activities that
                // were not skipped.
                if (preferredStore != null && preferredStore.equals(resolveInfo.activityInfo.packageName)) {
                    preferredStoreFound = true;
                }
            }
        }
        // Choice order is preferred store, then a lone candidate, then the chooser. For example,
        // three stores resolve and one matches the channel, so it opens directly; with no match
        // and two stores, the chooser lists two items.
        if (candidates.size() == 0) {
            ToastUtils.showToastAsync("您未安装合适的应用市场软件");
        } else if (preferredStoreFound) {
            Intent storeIntent = new Intent("android.intent.action.VIEW", Uri.parse(marketUri));
            storeIntent.setPackage(preferredStore);
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent(context, storeIntent, refreshListener);
        } else if (candidates.size() == 1) {
            startIntent(context, (Intent) ((Pair) candidates.get(0)).first, refreshListener);
        } else {
            showChooser(context, candidates,refreshListener);
        }
    }
}
