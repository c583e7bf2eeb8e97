/*
 * Fetches the app's Android version-support record through the cache and API layer, saves in
 * preferences whether a newer build is wanted, and on the main thread decides whether to show an
 * update dialog. Both minimums are compared with the built-in 453. A forced minimum above it wins
 * over a suggested one: that dialog cannot be cancelled and closing it finishes the activity. A
 * suggested update is optional, and dismissing it stores the suggested version so automatic checks
 * stay quiet until the server's suggestion changes.
 */
package cn.edu.garmero.wordsnet_d.logic.update;

import android.app.Activity;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.AppVersionSupport;
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import cn.edu.garmero.wordsnet_d.util.AppLauncher;
import cn.edu.garmero.wordsnet_d.util.ContextUtils;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.dialog.DialogBuilder;

import com.google.gson.reflect.TypeToken;

import io.reactivex.annotations.NonNull;

import io.reactivex.Observable;

public class AppUpdateChecker {
    /**
     * 检查更新
     * @param manual 是否用户手动点击, true用户手动启动, false表示自动启动
     */
    public static void checkUpdate(AdBannerListener listener, boolean manual) {
        fetchVersionSupport()
                .compose(RxUtils.bindLifecycle(listener))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<BaseApi<AppVersionSupport>>() {
                    @Override
                    public void onResult(@NonNull BaseApi<AppVersionSupport> appUpdateInfo) {
                        Activity activity = ContextUtils.toActivity(listener);
                        if (appUpdateInfo.success && appUpdateInfo.getData() != null) {
                            String desc = null;
                            // true表示建议更新, false表示强制更新
                            boolean optional = true;
                            // For example, force 450 and suggest 460 gives the suggested text and
                            // an optional dialog, while force 460 is forced whatever the
                            // suggestion.
                            if (453 < appUpdateInfo.getData().getForceMinVersion()) {
                                desc = appUpdateInfo.getData().getForceMinVersionDesc();
                                optional = false;
                            } else if (453 < appUpdateInfo.getData().getSuggestMinVersion()) {
                                desc = appUpdateInfo.getData().getSuggestMinVersionDesc();
                            }

                            // A manual check always gives feedback, either the dialog or a toast
                            // saying the app is up to date.
                            if (manual) { // 手动更新, 无论是否有新版都给出提示
                                if (desc != null) {
                                    showUpdateDialog(activity, desc, optional, appUpdateInfo.getData());
                                } else {
                                    ToastUtils.showToastAsync("已经更新到最新版");
                                }
                            } else {
                                // An automatic check always shows a forced update, and shows an
                                // optional one only if the stored "min_suggest_version" differs
                                // from the server's suggestion.
                                if (desc != null && (!optional || UserPreferences.getIntSetting("min_suggest_version") != appUpdateInfo.getData().getSuggestMinVersion())) {
                                    showUpdateDialog(activity, desc, optional, appUpdateInfo.getData());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        e.printStackTrace();
                    }
                });
    }

    public static Observable<BaseApi<AppVersionSupport>> fetchVersionSupport() {
        // The TypeToken keeps the generic type that erasure would otherwise lose when parseJson
        // decodes the JSON.
        return AppContainer.getInstance().cache.getAndroidVersionSupport(AppContainer.getInstance().api.getAndroidVersionSupport())
                .compose(RxUtils.<BaseApi<AppVersionSupport>>parseJson(new TypeToken<BaseApi<AppVersionSupport>>() {}.getType()))
                .doOnNext(data -> {
                    // The flag is written only for a successful response with data, so a failed
                    // fetch leaves the previous value.
                    if (data.success && data.getData() != null) {
                        UserPreferences.putBooleanSetting("app_has_new_version",
                                (453 < data.getData().getForceMinVersion())
                                        || (453 < data.getData().getSuggestMinVersion()));
                    }
                });
    }

    private static void showUpdateDialog(final Activity activity, String desc, boolean optional, AppVersionSupport clientInfo) {
        DialogBuilder builder = new DialogBuilder();
        builder.setMessage(desc);
        builder.setFirstButtonText(optional ? "去更新" : "前往应用市场更新");
        // A forced dialog gets an empty second button label, leaving only the market button.
        builder.setSecondButtonText(optional ? "不不不" : "");

        builder.setCancelable(optional);
        builder.setFirstButtonAction(() -> AppLauncher.openMarket(activity, AppLauncher.ownPackage), optional);
        builder.setOnDismissListener(materialDialog -> {
            if (!optional) {
                activity.finish();
            } else {
                // This stored value is what the automatic check compares against before showing an
                // optional update.
                UserPreferences.putIntSetting("min_suggest_version", clientInfo.getSuggestMinVersion());
            }
        });
        builder.show(activity);
    }
}
