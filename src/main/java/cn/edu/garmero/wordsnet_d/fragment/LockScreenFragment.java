/*
 * Shows one settings page, chosen by the "page" argument. loadItems builds that page's SettingItem
 * rows on a worker thread: 0 is the main menu, 1 study mode, 2 pronunciation, 3 reminders and 4
 * lock screen. It then binds the rows to the list view on the main thread. Most row click handlers
 * write a UserPreferences value, start another screen or open a SingleChoiceDialog, and many call
 * loadItems again so summaries and switches match the stored values. The fragment also previews
 * ringtones through one shared MediaPlayer, runs a manual sync followed by the Flutter-side sync,
 * and zips the log folder for sharing.
 */
package cn.edu.garmero.wordsnet_d.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.sync.SyncController;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.listener.ProgressChangeListener;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.dialog.SingleChoiceDialog;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.CancellactionActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.PackManageActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SettingPlanActivity;
import cn.edu.garmero.wordsnet_d.service.LockService;
import cn.edu.garmero.wordsnet_d.cache.CachePaths;
import cn.edu.garmero.wordsnet_d.ui.activity.AboutUsActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.LockWallpaperSelectActivity;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.NotificationPermissions;
import cn.edu.garmero.wordsnet_d.util.SettingItem;
import cn.edu.garmero.wordsnet_d.util.SettingListBinder;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils;

import flutter.container.FlutterContainerPlugin;
import app.icons.ElraVex;

import io.reactivex.Observable;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LockScreenFragment extends BaseFragment {
    /**
     * Looked up in onViewCreated; every list that loadItems builds is bound to this view.
     */
    private ListView listView;
    /**
     * The hosting activity, cast in onViewCreated. Main-menu rows call onProgressChanged(0, n),
     * where n is the same page number that loadItems switches on, so rows 1 to 4 open the sub
     * pages.
     */
    private ProgressChangeListener host;
    /**
     * Created on first use by playRingtone and reused for every later preview. It is stopped when
     * the ringtone dialog closes or when mute or the picker is chosen, and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stays null if no ringtone preview was ever played.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only page 1 (study mode) is rebuilt when the fragment becomes visible again; the other
        // pages keep the rows they built before.
        final int page = getArguments().getInt("page");
        if (!hidden && page == 1) {
            loadItems();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the activity does not implement ProgressChangeListener.
        this.host = (ProgressChangeListener) requireActivity();
        listView = getView().findViewById(R.id.listView);
        loadItems();
    }

    private void loadItems() {
        // The builders run on a new thread because they read preferences and ringtone titles; the
        // bound list is handed back on the main thread, which the list view requires. Each call
        // builds every row and listener from scratch, so calling it again is how the page
        // refreshes after a change.
        Observable.just(getArguments().getInt("page"))
                .subscribeOn(Schedulers.newThread())
                .compose(RxUtils.bindLifecycle(this))
                .map(page -> {
                    switch (page) {
                        case 0:
                            return buildMainItems();
                        case 1:
                            return buildModeItems();
                        case 2:
                            return buildPronunciationItems();
                        case 3:
                            return buildRemindItems();
                        case 4:
                            return buildLockItems();
                        default:
                            return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashReportingObserver<List<SettingItem>>() {
                    @Override
                    public void onNext(List<SettingItem> items) {
                        // The result arrives asynchronously, so the fragment may already be
                        // detached; requireActivity would throw then.
                        if (isAdded()) {
                            SettingListBinder.bindSettingList(requireActivity(), listView, items);
                        }
                    }
                });
    }

    private void showSyncDialog() {
        // While the stored flag is false, a hint dialog comes before the sync. Ticking the box and
        // confirming stores true, so later syncs start without the hint.
        if (!UserPreferences.isShowSyncHint()) {
            View view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_study_no_finish, null);
            final CenteredDialog dialog = new CenteredDialog(requireActivity(), view, R.style.MyDialog, false);
            TextView confirm = view.findViewById(R.id.tv_confirm);
            CheckBox checkBox = view.findViewById(R.id.cb_show_dlg);

            confirm.setOnClickListener(v -> {
                dialog.dismiss();
                // The sync starts before the checkbox choice is saved, and it starts only from the
                // confirm button.
                startSync();
                UserPreferences.setShowSyncHint(checkBox.isChecked());
            });
            // Tapping outside closes the hint without syncing.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            startSync();
        }
    }

    /**
     * 分享错误日志
     */
    private void shareBugLog() {
        // Zips the whole log folder into a new file in the cache directory on an IO thread, then
        // offers it through the system share chooser. The file name joins the current milliseconds
        // with the student id, so each share creates a separate zip.
        Observable.just(CachePaths.getInstance().getLogDir())
                .subscribeOn(Schedulers.io())
                .map(logDirPath -> {
                    String fileName = "bug_" + System.currentTimeMillis() + "_" + UserPreferences.getStudentId() + "_453.zip" ;
                    File file = new File(CachePaths.getInstance().getCacheDirPath() + fileName);
                    // addFolder stores the folder itself inside the zip, not just its files.
                    new net.lingala.zip4j.ZipFile(file.getAbsolutePath()).addFolder(logDirPath);
                    return file;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashReportingObserver<File>() {
                    @Override
                    public void onNext(File file) {
                        Intent share = new Intent();
                        // The authority string must match the FileProvider declared for the app.
                        // The content URI lets the receiving app read a file in private cache
                        // storage.
                        Uri uri = FileProvider.getUriForFile(requireActivity(), "cn.edu.garmero.wordsnet_d.fileprovider", file);
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        // The zip MIME type limits the chooser to apps that accept such files.
                        share.setType("application/zip");
                        startActivity(Intent.createChooser(share, "分享给："));
                    }
                });
    }

    private void startSync() {
        // The manual sync's Boolean goes into SyncOnSuccessFunction, which runs the Flutter sync
        // and passes the value on only if that call succeeds. fetchWithCache is given the
        // "syncing" text, and the composed transformers bind the stream to this fragment and set
        // its threads.
        SyncController.getInstance().sync(SyncController.SyncSource.FROM_MANUAL)
                .flatMap(new SyncOnSuccessFunction(this))
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(requireActivity(), "同步中...", true))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<Boolean>(true){
                    @Override
                    public void onNext(@NonNull Boolean isOpen) {
                        // True only when the manual sync reported true and the Flutter sync
                        // succeeded. The page is then rebuilt, so the sync row shows the new
                        // last-sync time.
                        if (isOpen) {
                            ToastUtils.showToastAsync("同步成功");
                            loadItems();
                        } else {
                            ToastUtils.showToastAsync("同步失败，请稍后再试");
                        }
                    }
                });
    }

    /**
     * Maps the stored ringtone string to the dialog index 0 to 3; the order has to match the
     * options in buildRemindItems. Type 1 is the stored default's fixed resource URI string or the
     * resource URI built from R.raw.bird.
     */
    private int getRingtoneType() {
        final String chooseNotificationRing = UserPreferences.getChooseNotificationRing();
        final String defaultRingStr = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        int type;
        // The mute option stores the four-letter string "null", not a Java null.
        if ("null".equals(chooseNotificationRing)) {
            type = 0;
        } else if ("android.resource://cn.edu.garmero.wordsnet_d/2131886084".equals(chooseNotificationRing)
                || ("android.resource://cn.edu.garmero.wordsnet_d/" + R.raw.bird).equals(chooseNotificationRing)) {
            type = 1;
        } else if (defaultRingStr.equals(chooseNotificationRing)) {
            // Option 2 stores the system default-notification URI, and this comparison recognises
            // it.
            type = 2;
        } else {
            // Any other value, such as a URI returned from the picker or a Java null, falls here.
            type = 3;
        }
        return type;
    }

    /**
     * Builds the summary for the reminder ringtone row. Mute and the app's own sound get fixed
     * labels, and the two system choices append the title reported for the stored URI. The label
     * starts as the default-sound text, so a null stored value (type 3 by getRingtoneType) still
     * shows that text.
     */
    private String getRingtoneLabel() {
        int type = getRingtoneType();
        String label = "默认铃声";
        switch (type) {
            case 0:
                label = "静音";
                break;
            case 1:
                label = "默认铃声";
                break;
            case 2:
                final String chooseNotificationRing = UserPreferences.getChooseNotificationRing();
                if (chooseNotificationRing != null) {
                    label = "系统通知铃声" + "  " + getRingtoneTitle(chooseNotificationRing);
                }
                break;
            case 3:
                final String chooseNotificationRing1 = UserPreferences.getChooseNotificationRing();
                if (chooseNotificationRing1 != null) {
                    label = "自定义铃声" + "  " + getRingtoneTitle(chooseNotificationRing1);
                }
                break;
        }
        return label;
    }

    /**
     * Returns an empty title when RingtoneManager cannot resolve the URI; the label then ends with
     * its two spaces.
     */
    private String getRingtoneTitle(String uri) {
        if(uri==null) {return null;}
        final Uri notification = Uri.parse(uri);
        Ringtone r = RingtoneManager.getRingtone(requireActivity(), notification);
        return r != null ? r.getTitle(requireActivity()) : "";
    }

    /**
     * Each block sets the row's index to the list size before adding it, so the indexes run 0, 1,
     * 2 … in display order. Rows with setShowDivider(true) close a visual group. The four sub-page
     * rows pass 1 to 4, the same numbers loadItems maps to the mode, pronunciation, reminder and
     * lock builders.
     */
    private List<SettingItem> buildMainItems() {
        List<SettingItem> itemGroup = new ArrayList<>();
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("修改学习计划");
            item.setShowDivider(true);
            item.setOnClickListener((v -> startActivity(new Intent(requireActivity(), SettingPlanActivity.class))));
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("背单词设置");
            item.setOnClickListener((v -> host.onProgressChanged(0, 1)));
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("发音设置");
            item.setOnClickListener((v -> host.onProgressChanged(0, 2)));
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("提醒设置");
            item.setOnClickListener((v -> host.onProgressChanged(0, 3)));
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("锁屏设置");
            item.setOnClickListener((v -> host.onProgressChanged(0, 4)));
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("资源包管理");
            item.setShowDivider(true);
            // The badge reads "new" only while the stored resource-pack-update flag is true, and
            // it is empty otherwise.
            boolean hasResourcePackUpdate = UserPreferences.getBooleanSetting("has_resource_pack_update", false);
            item.setBadge(hasResourcePackUpdate ? "new" : "");
            item.setOnClickListener((v -> startActivity(new Intent(requireActivity(), PackManageActivity.class))));
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("设置夜间模式");
            item.setSummary(ThemeManager.INSTANCE.getMode().getLabel());
            item.setOnClickListener(view -> {
                // The dialog preselects the current mode: Day is 0, Night is 1 and any other mode
                // (System) is 2, in the same order as the options.
                final ThemeManager.ThemeMode oldMode = ThemeManager.INSTANCE.getMode();
                // Captured before the change so the handler can tell whether the effective night
                // state flipped. The list is rebuilt here only when it did not flip.
                final boolean oldPosition = ThemeManager.isNightMode();
                int defaultPosition;
                if (oldMode == ThemeManager.ThemeMode.Day) {
                    defaultPosition = 0;
                } else if (oldMode == ThemeManager.ThemeMode.Night) {
                    defaultPosition = 1;
                } else {
                    defaultPosition = 2;
                }
                final SingleChoiceDialog dlg = new SingleChoiceDialog(
                        requireActivity(), "设置夜间模式", new String[]{"日间模式", "夜间模式", "跟随系统"}, null, defaultPosition,
                        (dialog, which) -> {
                            dialog.dismiss();
                            if (which == 0) {
                                ThemeManager.INSTANCE.setMode(ThemeManager.ThemeMode.Day, requireActivity());
                            } else if (which == 1) {
                                ThemeManager.INSTANCE.setMode(ThemeManager.ThemeMode.Night, requireActivity());
                            } else {
                                ThemeManager.INSTANCE.setMode(ThemeManager.ThemeMode.System, requireActivity());
                            }
                            AnalyticsEvents.logNightMode(requireActivity(), "设置页面");
                            // Example: the mode is System with the device in day colors, and the
                            // user picks Day. isNightMode is false before and after, so only the
                            // summary text changes and loadItems refreshes it.
                            if (oldPosition == ThemeManager.isNightMode()) {
                                loadItems();
                            }
                        },
                        null);
                // The button has no listener; a choice takes effect as soon as an option is
                // tapped.
                dlg.setConfirmButton("取消", null);
                dlg.show();
            });
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("同步");
            // A logged-out user sees a login prompt instead of the last sync time, and tapping
            // then opens login rather than syncing.
            item.setSummary(UserAccount.INSTANCE.isLoggedIn() ? "上一次同步时间:" + DateUtil.formatDateTime(UserPreferences.getSyncTime()) : "请登录");
            item.setShowDivider(true);
            item.setOnClickListener((view) -> {
                if (!UserAccount.INSTANCE.isLoggedIn()) {
                    LoginActivity.start(requireActivity());
                } else {
                    showSyncDialog();
                }
            });
            itemGroup.add(item);
        }
        {
            // The version summary is a fixed literal; it is not read from the installed package.
            final String version = "5.1.9";
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("关于");
            item.setSummary(version);
            // Like the resource-pack row, the badge shows "new" only while the stored flag is
            // true.
            boolean hasNewVersion = UserPreferences.getBooleanSetting("app_has_new_version", false);
            item.setBadge(hasNewVersion ? "new" : "");
            item.setOnClickListener((v -> startActivity(new Intent(requireActivity(), AboutUsActivity.class))));
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("用户协议");
            // Opens the agreement page with its title; the remaining arguments are passed as
            // false, 0 and null.
            item.setOnClickListener((v -> ElraVex.INSTANCE.open(requireActivity(), "http://m.vocab.example/app/protocol_u.html", null, "用户协议", false, 0, null)));
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("隐私政策");
            item.setShowDivider(true);
            item.setOnClickListener((v -> ElraVex.INSTANCE.open(requireActivity(), "http://article.vocab.example/d0a6775ab32c84bc1914a6b47e1da7b9/80", null, "隐私政策", false, 0, null)));
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("提交错误日志");
            item.setShowDivider(true);
            item.setOnClickListener((v -> shareBugLog()));
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("注销账号");
            item.setOnClickListener((v -> startActivity(new Intent(requireActivity(), CancellactionActivity.class))));
            itemGroup.add(item);
        }
        return itemGroup;
    }

    private List<SettingItem> buildLockItems() {
        List<SettingItem> itemGroup = new ArrayList<>();
        {
            final SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("锁屏复习单词");
            // Switch rows encode on as 1 and off as -1. The state comes from preferences each time
            // loadItems builds the page.
            item.setSwitchState(UserPreferences.isLockScreen() ? 1 : -1);
            item.setOnClickListener((view) -> {
                // The click toggles the stored flag. Turning it off also cancels the scheduled
                // lock work.
                if (UserPreferences.isLockScreen()) {
                    UserPreferences.setLockScreen(false);
                    LockService.cancelLockWork(requireActivity());
                    Toast.makeText(requireActivity(), "关闭锁屏复习", Toast.LENGTH_SHORT).show();
                    AnalyticsEvents.logLockScreen(requireActivity(), false);
                } else {
                    // Turning it on stores the flag and schedules the work before overlay
                    // permission is requested, so both are already in place whatever the
                    // permission request does. UnlockToastListener receives this fragment and the
                    // clicked row.
                    UserPreferences.setLockScreen(true);
                    LockService.scheduleLockWork(requireActivity());
                    AnalyticsEvents.logLockScreen(requireActivity(), true);
                    NotificationPermissions.requestOverlayPermission(getContext(), true, new UnlockToastListener(this, view));
                }
            });
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("锁屏复习单词个数");
            item.setSummary("复习" + UserPreferences.getLockScreenWordsNum() + "个单词");
            item.setOnClickListener((v) -> {
                // The preselected index comes from (n - 1) / 2 for the stored count n: 1→0, 3→1,
                // 5→2, 7→3, 9→4. The switch below maps the chosen index back the other way.
                final SingleChoiceDialog dlg = new SingleChoiceDialog(requireActivity(), "锁屏复习单词个数",
                        new String[]{"复习1个单词",  "复习3个单词", "复习5个单词", "复习7个单词", "复习9个单词"},
                        (UserPreferences.getLockScreenWordsNum() - 1) / 2,
                        (dialog, which) -> {
                           int wordNum;
                           switch (which) {
                               case 0: wordNum = 1; break;
                               case 1: wordNum = 3; break;
                               case 2: wordNum = 5; break;
                               case 3: wordNum = 7; break;
                               case 4: wordNum = 9; break;
                               default: wordNum = 0;
                           }
                           // The count is stored and the page rebuilt only when it changes;
                           // picking the current option just closes the dialog.
                           if (wordNum !=  UserPreferences.getLockScreenWordsNum()) {
                               UserPreferences.setLockScreenWordsNum(wordNum);
                               loadItems();
                           }
                            dialog.dismiss();
                        });
                dlg.setConfirmButton("取消", null);
                dlg.show();
            });
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("锁屏壁纸更换");
            item.setOnClickListener((v) -> LockWallpaperSelectActivity.start(requireActivity()));
            itemGroup.add(item);
        }
        return itemGroup;
    }

    private List<SettingItem> buildRemindItems() {
        List<SettingItem> itemGroup = new ArrayList<>();
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("学习提醒");
            // The flag is stored as on before the study permission request starts.
            // StudyRemindPermissionCallback receives this fragment and the row's view.
            item.setSwitchState(UserPreferences.isStudyNotification() ? 1 : -1);
            item.setOnClickListener((v -> {
                if (UserPreferences.isStudyNotification()) {
                    UserPreferences.setStudyNotification(false);
                    Toast.makeText(requireActivity(), "关闭学习提醒", Toast.LENGTH_SHORT).show();
                } else {
                    UserPreferences.setStudyNotification(true);
                    Toast.makeText(requireActivity(), "开启学习提醒", Toast.LENGTH_SHORT).show();
                    NotificationPermissions.requestStudyPermission(getContext(), new StudyRemindPermissionCallback(this, v));
                }
            }));
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("提醒铃声");
            // The ringtone summary is computed while the list is built, so it changes only after
            // loadItems runs again.
            item.setSummary(getRingtoneLabel());
            item.setOnClickListener(view1 -> {
                // Tapping an option stores it and previews it at once, and the handler itself does
                // not dismiss the dialog. The dismiss listener below stops the preview and
                // rebuilds the page.
                final SingleChoiceDialog dlg = new SingleChoiceDialog(
                        requireActivity(),
                        "设置提醒铃声",
                        new String[]{"静音", "默认铃声", "使用系统默认通知铃声", "选取系统铃声"},
                        getRingtoneType(),
                        (dialog, position) -> {
                            if(position==0){
                                // getRingtoneType maps this exact string back to index 0. Any
                                // preview that is playing is stopped.
                                UserPreferences.setChooseNotificationRing("null");
                                if(mediaPlayer!=null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    mediaPlayer.stop();
                                }
                            } else if(position==1) {
                                // The URI is built from R.raw.bird; getRingtoneType recognises
                                // this exact string as index 1.
                                final Uri notification = Uri.parse("android.resource://cn.edu.garmero.wordsnet_d/" + R.raw.bird);
                                UserPreferences.setChooseNotificationRing(notification.toString());
                                playRingtone(notification);

                            } else if(position==2) {
                                // The stored value is the system default-notification URI itself,
                                // which getRingtoneType compares against to give index 2.
                                final Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                UserPreferences.setChooseNotificationRing(notification.toString());
                                playRingtone(notification);

                            } else if(position==3) {
                                // 选择铃声
                                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                                // The picker hides its own default and silent entries, since
                                // options 2 and 0 already cover them. The picked URI comes back
                                // through onActivityResult under request code 111.
                                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置 提醒铃声");
                                startActivityForResult(intent, 111);
                                // Stops the preview of an earlier option while the picker is open.
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    mediaPlayer.stop();
                                }
                            }
                        });
                dlg.setConfirmButton("确定", null);
                // Runs however the dialog closes. Every path therefore ends with the preview
                // stopped and the page rebuilt, so the summary shows what was stored.
                dlg.setOnDismissListener(dialog -> {
                    if(mediaPlayer!=null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        mediaPlayer.stop();
                    }
                    loadItems();
                });
                dlg.show();
            });
            itemGroup.add(item);
        }
        return itemGroup;
    }

    private List<SettingItem> buildModeItems() {
        List<SettingItem> itemGroup = new ArrayList<>();
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("修改新学模式");
            // A stored true is shown as mode one (normal), and false as mode two (simple).
            item.setSummary(UserPreferences.isReduceNewWordWhenPushWord() ? "模式一：正常模式"  : "模式二：简单模式");
            item.setOnClickListener((v) -> {
                int defaultIndex = UserPreferences.isReduceNewWordWhenPushWord() ? 1 : 0;
                SingleChoiceDialog dlg = new SingleChoiceDialog(requireActivity(), "修改新学模式",
                        new String[]{"模式一：正常模式", "模式二：简单模式"},
                        new String[]{getString(R.string.hint_mode1), getString(R.string.hint_mode2)},
                        defaultIndex ^ 1, (dialog, which) -> {
                    UserPreferences.setReduceNewWordWhenPushWord(which == 0);
                    dialog.dismiss();
                    loadItems();
                }, "小提示:设置的 [新学模式] 第二天才生效哦~");
                dlg.setConfirmButton("取消", null);
                dlg.show();
            });
            itemGroup.add(item);
        }
        return itemGroup;
    }

    private List<SettingItem> buildPronunciationItems() {
        List<SettingItem> itemGroup = new ArrayList<>();
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("默认发音");
            item.setSummary(UserPreferences.isUsPronounce() ? "美音" : "英音");
            item.setOnClickListener((view) -> {
                // Option 0 is US and option 1 is UK, so a stored UK choice preselects index 1.
                final int defaultIndex = !UserPreferences.isUsPronounce() ? 1 : 0;
                final SingleChoiceDialog dlg = new SingleChoiceDialog(requireActivity(), "设置默认发音",
                        new String[]{"美音", "英音"}, defaultIndex, (dialog, position) -> {
                    if (position == 0) {
                        UserPreferences.setUsPronounce(true);
                    } else if (position == 1) {
                        UserPreferences.setUsPronounce(false);
                    }
                    // After each choice is stored, the Flutter container's native props are
                    // cleared; ClearPropsCallback receives this fragment.
                    FlutterContainerPlugin.clearNativeProps(new ClearPropsCallback(this));
                });
                dlg.setConfirmButton("确定", null);
                // The page is rebuilt once, when the dialog closes, not on every tap.
                dlg.setOnDismissListener(dialog -> {
                    loadItems();
                });
                dlg.show();
            });
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("自动获取网络发音");
            item.setSwitchState(UserPreferences.isAutoPlayVoiceOnline() ? 1 : -1);
            item.setOnClickListener((v -> {
                // This toggle and the next two only flip the stored flag and show a toast; they do
                // not call loadItems.
                if (UserPreferences.isAutoPlayVoiceOnline()) {
                    UserPreferences.setAutoPlayVoiceOnline(false);
                    Toast.makeText(requireActivity(), "关闭自动网络发音", Toast.LENGTH_SHORT).show();
                } else {
                    UserPreferences.setAutoPlayVoiceOnline(true);
                    Toast.makeText(requireActivity(), "开启自动网络发音", Toast.LENGTH_SHORT).show();
                }
            }));
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("单词学习过程中自动发音");
            item.setSwitchState(UserPreferences.isAutoPronunciation() ? 1 : -1);
            item.setOnClickListener((v -> {
                if (UserPreferences.isAutoPronunciation()) {
                    UserPreferences.setAutoPronunciation(false);
                    Toast.makeText(requireActivity(), "关闭自动发音", Toast.LENGTH_SHORT).show();
                } else {
                    UserPreferences.setAutoPronunciation(true);
                    Toast.makeText(requireActivity(), "开启自动发音", Toast.LENGTH_SHORT).show();
                }
            }));
            itemGroup.add(item);
        }
        {
            SettingItem item = new SettingItem();
            item.setIndex(itemGroup.size());
            item.setTitle("短语&例句学习过程中自动发音");
            item.setSwitchState(UserPreferences.isSentenceAutoPronunciation() ? 1 : -1);
            item.setShowDivider(true);
            item.setOnClickListener((v -> {
                if (UserPreferences.isSentenceAutoPronunciation()) {
                    // The key is written directly. The switch state above comes from
                    // isSentenceAutoPronunciation, so both must refer to the same stored value.
                    UserPreferences.putBooleanSetting("sentence_auto_pronunciation", false);
                    Toast.makeText(requireActivity(), "关闭自动发音", Toast.LENGTH_SHORT).show();
                } else {
                    UserPreferences.putBooleanSetting("sentence_auto_pronunciation", true);
                    Toast.makeText(requireActivity(), "开启自动发音", Toast.LENGTH_SHORT).show();
                }
            }));
            itemGroup.add(item);
        }
        return itemGroup;
    }

    /**
     * One player serves every preview. It is created on first use, and a running preview is
     * stopped before the next one loads. Load errors are only printed.
     */
    private void playRingtone(Uri uri) {
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else if(mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }

        try {
            // setDataSource works only on an idle player, and reset() returns a player that held
            // an earlier preview to that state. prepare() then loads the URI synchronously on the
            // calling thread.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(requireActivity(), uri);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the stored ringtone unchanged.
        if (resultCode != Activity.RESULT_OK){
            return;
        }
        switch (requestCode) {
            // This is the picker's request code from buildRemindItems. The stored URI then maps to
            // index 3 in getRingtoneType, unless it equals the system default URI, which gives
            // index 2.
            case 111:
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                UserPreferences.setChooseNotificationRing(uri.toString());
                break;
            default:
                break;
        }
    }
}
