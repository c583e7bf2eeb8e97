/*
 * Builds one page of the settings list, chosen by the "page" argument. reloadItems maps that
 * number to the matching build method in an Rx chain and binds the resulting items into the
 * ListView through SettingListBinder. Each item reads its state from AppSettings when built, and
 * its click handler writes AppSettings, opens a dialog, service or activity, and in several cases
 * calls reloadItems so summaries and radio states match the stored values. Page 0 leads to pages 1
 * to 4 through the SettingHost activity, the sync entry chains SyncManager with the Flutter sync,
 * and ringtone previews share one lazily created MediaPlayer that onDestroy releases.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.h.AppSettings;
import cn.edu.garmero.wordsnet_d.k.SettingHost;
import cn.edu.garmero.wordsnet_d.l.d0.VoicePackManager;
import cn.edu.garmero.wordsnet_d.m.LoginManager;
import cn.edu.garmero.wordsnet_d.m.i0.SyncManager;
import cn.edu.garmero.wordsnet_d.n.a.ChoiceDialog;
import cn.edu.garmero.wordsnet_d.n.a.ConfirmDialog;
import cn.edu.garmero.wordsnet_d.n.a.CustomDialog;
import cn.edu.garmero.wordsnet_d.o.ToastUtil;
import cn.edu.garmero.wordsnet_d.o.SettingItem;
import cn.edu.garmero.wordsnet_d.o.SettingListBinder;
import cn.edu.garmero.wordsnet_d.o.EventTracker;
import cn.edu.garmero.wordsnet_d.o.ThemeUtil;
import cn.edu.garmero.wordsnet_d.o.PermissionHelper;
import cn.edu.garmero.wordsnet_d.o.p3.LifecycleBinder;
import cn.edu.garmero.wordsnet_d.o.p3.ApiObserver;
import cn.edu.garmero.wordsnet_d.o.DateFormatter;
import cn.edu.garmero.wordsnet_d.o.t3.ResourceUpdateManager;
import cn.edu.garmero.wordsnet_d.service.LockService;
import cn.edu.garmero.wordsnet_d.ui.activity.AboutUsActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.CancellactionActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.LockWallpaperSelectActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingPlanActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.VocDownloadActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.WebViewActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.e5.RefreshableActivity;
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseFragment;

import com.zalrotia.wordsnet_flutter_container.FlutterBridge;

import g.a.m_2;
import g.a.x.b.a_2;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends BaseFragment {

    /**
     * Set in bindActivity by casting the activity; only the page 0 entries use it, to switch
     * pages.
     */
    private SettingHost host;
    /**
     * Null until the first ringtone preview; playRingtone creates and then reuses it, and
     * onDestroy releases it.
     */
    private MediaPlayer player;
    /**
     * Found in onActivityCreated before the first reloadItems; every rebuilt item list is bound
     * into it.
     */
    private ListView listView;


    /**
     * Page 1: one item for the familiar-word review mode, whose chosen option index is stored
     * directly as the mode.
     */
    private List<SettingItem> buildReadingModeItems() {
        List<SettingItem> items = new ArrayList<>();

        final SettingItem mode = new SettingItem();
        mode.setPosition(items.size());
        mode.setTitle("修改熟词巩固模式");
        // Shows the second mode only for a stored 1. Any other value, -1 included, shows the first
        // mode, as the review screen and the dialog below treat it.
        mode.setSummary(AppSettings.getFamiliarReviewMode() != 1 ? "选择题模式" : "经典认记模式");
        // The stored mode is read at click time, not at build time, so the dialog preselects the
        // current value even if the list is stale.
        mode.setOnClickListener(v -> {
            int select = AppSettings.getFamiliarReviewMode();
            // A stored -1 preselects option 0; otherwise the stored mode is the index, so 0 and 1
            // map to the first and second option.
            ChoiceDialog dialog = new ChoiceDialog(activity, "修改熟词巩固模式", new String[]{"选择题模式", "经典认记模式"},
                    select == -1 ? 0 : select, (dialog1, which) -> {
                AppSettings.setFamiliarReviewMode(which);
                dialog1.dismiss();
                // Reloading rebuilds the item so its summary reflects the newly stored mode.
                reloadItems();
            });
            dialog.setButton("取消", null);
            dialog.show();

        });
        items.add(mode);

        return items;
    }

    /**
     * Page 5: two radio items for review mode 1 and mode 0, each built from the mode read once at
     * the start.
     */
    private List<SettingItem> buildReviewModeItems() {
        List<SettingItem> items = new ArrayList<>();
        int mode = AppSettings.getReviewMode();

        final SettingItem light = new SettingItem();
        light.setPosition(items.size());
        light.setTitle("轻捷模式");
        light.setSummary("复习某个生词时，如果您选择了【认识】，此单词复习结束，当天不再安排学习");
        // Radio state 1 marks the selected item and -1 the other; a stored mode other than 0 or 1
        // leaves both unselected.
        light.setRadioState(mode == 1 ? 1 : -1);
        light.setOnClickListener(v -> {
            // Re-reading the setting at click time makes a tap on the already selected mode a
            // no-op: no write, no reload and no tracking event.
            if (AppSettings.getReviewMode() != 1) {
                AppSettings.setReviewMode(1);
                reloadItems();
                EventTracker.onReviewModeChanged(activity, "设置-轻捷模式");
            }
        });
        items.add(light);

        final SettingItem enhance = new SettingItem();
        enhance.setPosition(items.size());
        enhance.setTitle("增强模式");
        enhance.setSummary("复习某个生词时，即使您选择了【认识】，此单词会在当天再被安排学习一次，起到巩固作用");
        enhance.setRadioState(mode == 0 ? 1 : -1);
        enhance.setOnClickListener(v -> {
            if (AppSettings.getReviewMode() != 0) {
                AppSettings.setReviewMode(0);
                reloadItems();
                EventTracker.onReviewModeChanged(activity, "设置-增强模式");
            }
        });
        items.add(enhance);

        return items;
    }

    /**
     * Page 2: accent choice, voice-pack download, two auto-pronunciation switches and voice-pack
     * clearing.
     */
    private List<SettingItem> buildPronunciationItems() {
        List<SettingItem> items = new ArrayList<>();

        final SettingItem accent = new SettingItem();
        accent.setPosition(items.size());
        accent.setTitle("默认发音");
        accent.setSummary(AppSettings.isAmericanPronunciation() ? "美音" : "英音");
        accent.setOnClickListener(v -> {
            // Option 0 is American and option 1 British, and the preselected index is derived from
            // the stored flag the same way.
            ChoiceDialog dialog = new ChoiceDialog(activity, "设置默认发音", new String[]{"美音", "英音"},
                    AppSettings.isAmericanPronunciation() ? 0 : 1, (dialog1, which) -> {
                if (which == 0) {
                    AppSettings.setAmericanPronunciation(true);
                } else if (which == 1) {
                    AppSettings.setAmericanPronunciation(false);
                }
                // The Flutter side is notified after every pick, even when the accent did not
                // change; the list itself only reloads when the dialog is dismissed.
                FlutterBridge.notifySettingChanged(new FlutterRefreshCallback(this));
            });
            dialog.setButton("确定", null);
            dialog.setOnDismissListener(dialog1 -> reloadItems());
            dialog.show();
        });
        items.add(accent);

        final SettingItem downloadAudio = new SettingItem();
        downloadAudio.setPosition(items.size());
        downloadAudio.setTitle("下载语音包");
        downloadAudio.setOnClickListener(view -> VocDownloadActivity.launch(activity));
        items.add(downloadAudio);

        final SettingItem autoNetworkAudio = new SettingItem();
        autoNetworkAudio.setPosition(items.size());
        autoNetworkAudio.setTitle("自动获取网络发音");
        // Switch items show the stored state only at build time; their clicks toggle AppSettings
        // and toast without calling reloadItems.
        autoNetworkAudio.setSwitchState(AppSettings.isAutoNetworkPronunciation() ? 1 : -1);
        autoNetworkAudio.setOnClickListener(v -> {
            if (AppSettings.isAutoNetworkPronunciation()) {
                AppSettings.setAutoNetworkPronunciation(false);
                Toast.makeText(activity, "关闭自动网络发音", Toast.LENGTH_SHORT).show();
            } else {
                AppSettings.setAutoNetworkPronunciation(true);
                Toast.makeText(activity, "开启自动网络发音", Toast.LENGTH_SHORT).show();
            }
        });
        items.add(autoNetworkAudio);

        final SettingItem autoSound = new SettingItem();
        autoSound.setPosition(items.size());
        autoSound.setTitle("学习过程中自动发音");
        autoSound.setSwitchState(AppSettings.isAutoPronunciation() ? 1 : -1);
        autoSound.setShowDivider(true);
        autoSound.setOnClickListener(v -> {
            if (AppSettings.isAutoPronunciation()) {
                AppSettings.setAutoPronunciation(false);
                Toast.makeText(activity, "关闭自动发音", Toast.LENGTH_SHORT).show();
            } else {
                AppSettings.setAutoPronunciation(true);
                Toast.makeText(activity, "开启自动发音", Toast.LENGTH_SHORT).show();
            }
        });
        items.add(autoSound);

        final SettingItem clearSound = new SettingItem();
        clearSound.setPosition(items.size());
        clearSound.setTitle("清除语音包");
        clearSound.setOnClickListener(view -> {
            // Confirmation is only asked for when a voice pack exists; confirming runs
            // clearVoicePack.
            if (VoicePackManager.getInstance().hasVoicePack()) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setMessage((CharSequence) "清除语音包后需要重新下载，确认清除吗?");
                dialog.setPositiveText("确认");
                dialog.setPositiveAction(() -> clearVoicePack(), true);
                dialog.setNegativeText("取消");
                dialog.show(activity);
            } else {
                ToastUtil.show("没有需要清除的语音包");
            }
        });

        items.add(clearSound);
        return items;
    }

    /**
     * Runs the voice-pack clear through LifecycleBinder's loading, lifecycle and scheduler
     * transformers in that order, then toasts success or failure from the Boolean result.
     */
    private void clearVoicePack() {
        VoicePackManager.getInstance()
                .clearVoicePacks()
                .a(LifecycleBinder.showLoading(activity, "删除中..."))
                .a(LifecycleBinder.bindLifecycle(this))
                .a(LifecycleBinder.applySchedulers())
                .a(new ApiObserver<Boolean>() {
                    @Override
                    public void onResult(Boolean b) {
                        if (b) {
                            ToastUtil.show("清除成功!");
                        } else {
                            ToastUtil.show("清除失败，请稍后再试");
                        }
                    }
                });
    }

    /**
     * Page 4: lock-screen review switch, review word count and wallpaper choice.
     */
    private List<SettingItem> buildLockScreenItems() {
        List<SettingItem> items = new ArrayList<>();

        final SettingItem lockReview = new SettingItem();
        lockReview.setPosition(items.size());
        lockReview.setTitle("锁屏复习单词");
        lockReview.setSwitchState(AppSettings.isLockScreenReviewEnabled() ? 1 : -1);
        lockReview.setOnClickListener(view -> {
            // Turning review off stops LockService without touching permissions; turning it on
            // starts the service first and only then requests the lock-screen permissions.
            if (AppSettings.isLockScreenReviewEnabled()) {
                AppSettings.setLockScreenReviewEnabled(false);
                LockService.stop(activity);
                Toast.makeText(activity, "关闭锁屏复习", Toast.LENGTH_SHORT).show();
                EventTracker.onLockScreenReviewToggled(activity, false);
            } else {
                AppSettings.setLockScreenReviewEnabled(true);
                LockService.start(activity);
                Toast.makeText(activity, "打开锁屏复习", Toast.LENGTH_SHORT).show();
                EventTracker.onLockScreenReviewToggled(activity, true);
                // The callback keeps this fragment and the tapped view for use once the permission
                // request finishes.
                PermissionHelper.requestLockScreenPermissions(getContext(), new LockPermissionCallback(this, view));
            }
        });
        items.add(lockReview);

        final SettingItem lockNumber = new SettingItem();
        lockNumber.setPosition(items.size());
        lockNumber.setTitle("锁屏复习单词个数");
        lockNumber.setSummary("复习" + AppSettings.getLockScreenReviewCount() + "个单词");
        lockNumber.setOnClickListener(view -> {
            // Counts are the odd numbers 1 to 9, so the preselected index is (count - 1) / 2: a
            // stored 5 gives (5 - 1) / 2 = 2, the third option.
            ChoiceDialog dialog = new ChoiceDialog(activity, "锁屏复习单词个数",
                    new String[]{"复习1个单词","复习3个单词","复习5个单词","复习7个单词","复习9个单词"},
                    (AppSettings.getLockScreenReviewCount()-1)/2,
                    (dialog1, which) -> {
                        // option index to word count: 1, 3, 5, 7, 9
                        int number = 0;
                        if(which == 0)
                            number = 1;
                        else if(which == 1)
                            number = 3;
                        else if(which == 2)
                            number = 5;
                        else if(which == 3)
                            number = 7;
                        else if(which == 4)
                            number = 9;
                        // An unchanged choice skips the write and reload; the dialog is dismissed
                        // either way.
                        if(number != AppSettings.getLockScreenReviewCount()){
                            AppSettings.setLockScreenReviewCount(number);
                            reloadItems();
                        }
                        dialog1.dismiss();
            });
            dialog.setButton("取消", null);
            dialog.show();
        });
        items.add(lockNumber);

        final SettingItem lockWallPaper = new SettingItem();
        lockWallPaper.setPosition(items.size());
        lockWallPaper.setTitle("锁屏壁纸更换");
        lockWallPaper.setOnClickListener(view -> {
            LockWallpaperSelectActivity.launch(activity);
        });
        items.add(lockWallPaper);

        return items;
    }

    /**
     * Maps the stored reminder ringtone URI to the ringtone dialog's option index. The literal
     * string "null" is 0, either of two app resource URIs (one built from R.raw.ring) is 1, the
     * system default notification URI is 2, and anything else, such as a picked ringtone, is 3. A
     * null stored value matches none of the three, so it also gives 3.
     */
    private int getRingtoneType() {
        String currentUri = AppSettings.getReminderRingtone();
        String defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        int type = 3;
        if ("null".equals(currentUri)) {
            type = 0;
        } else if ("android.resource://cn.edu.garmero.wordsnet_d/2131886083".equals(currentUri)
                || ("android.resource://cn.edu.garmero.wordsnet_d/" + R.raw.ring).equals(currentUri)) {
            type = 1;
        } else if (defaultUri.equals(currentUri)) {
            type = 2;
        } else {
            type = 3;
        }
        return type;
    }

    /**
     * Builds the ringtone summary from getRingtoneType: 0 gives the silent label, 2 and 3 append
     * the title from resolveRingtoneTitle, and 1 or any other type keeps the default label. Types
     * 2 and 3 also keep the default label when no URI is stored.
     */
    private String getRingtoneSummary() {
        int type = getRingtoneType();
        String summary = "默认铃声";
        switch (type) {
            case 0:
                summary = "静音";
                break;
            case 3:
                String uriString = AppSettings.getReminderRingtone();
                if (uriString != null) {
                    summary = "自定义铃声" + "  " + resolveRingtoneTitle(uriString);
                }
                break;
            case 2:
                uriString = AppSettings.getReminderRingtone();
                if (uriString != null) {
                    summary = "系统通知铃声" + "  " + resolveRingtoneTitle(uriString);
                }
                break;
            default:
                break;
        }
        return summary;
    }

    /**
     * Page 3: the study reminder switch and the reminder ringtone choice.
     */
    private List<SettingItem> buildReminderItems() {
        List<SettingItem> items = new ArrayList<>();

        final SettingItem remind = new SettingItem();
        remind.setPosition(items.size());
        remind.setTitle("学习提醒");
        remind.setSwitchState(AppSettings.isStudyReminderEnabled() ? 1 : -1);
        remind.setOnClickListener(v -> {
            if (AppSettings.isStudyReminderEnabled()) {
                AppSettings.setStudyReminderEnabled(false);
                Toast.makeText(activity, "关闭学习提醒", Toast.LENGTH_SHORT).show();
            } else {
                AppSettings.setStudyReminderEnabled(true);
                Toast.makeText(activity, "开启学习提醒", Toast.LENGTH_SHORT).show();
                // Permissions are requested only when turning the reminder on, never when turning
                // it off.
                PermissionHelper.requestReminderPermissions(getContext(), new ReminderPermissionCallback(this, v));
            }
        });
        items.add(remind);

        final SettingItem ringtone = new SettingItem();
        ringtone.setPosition(items.size());
        ringtone.setTitle("提醒铃声");
        ringtone.setSummary(getRingtoneSummary());
        ringtone.setOnClickListener(v -> {
            // The dialog preselects getRingtoneType(), so the four options must stay in the same
            // order as types 0 to 3.
            ChoiceDialog dialog = new ChoiceDialog(activity, "设置提醒铃声", new String[]{"静音", "默认铃声", "使用系统默认通知铃声", "选取系统铃声"}, getRingtoneType(), (dialog1, which) -> {
                final String PREVIEW_TITLE = "设置 提醒铃声";
                if (which == 0) {
                    // Silence is stored as the literal string "null", which getRingtoneType
                    // recognises as type 0; any preview still playing is stopped.
                    AppSettings.setReminderRingtone("null");
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        player.stop();
                    }
                } else if (which == 1) {
                    // Stores and previews the bundled sound in the R.raw.ring URI form that
                    // getRingtoneType counts as type 1.
                    AppSettings.setReminderRingtone("android.resource://cn.edu.garmero.wordsnet_d/" + R.raw.ring);
                    playRingtone(Uri.parse("android.resource://cn.edu.garmero.wordsnet_d/" + R.raw.ring));
                } else if (which == 2) {
                    // Stores the system default notification URI, which getRingtoneType counts as
                    // type 2.
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    AppSettings.setReminderRingtone(uri.toString());

                    playRingtone(uri);
                } else if (which == 3) {
                    // 选取通知铃声
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    // The picker hides its own default and silent entries, which options 2 and 0
                    // already cover.
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, PREVIEW_TITLE);
                    // The picked URI arrives in onActivityResult under request code 111; any
                    // preview is stopped after the picker is launched.
                    startActivityForResult(intent, 111);
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        player.stop();
                    }
                }
            });
            dialog.setButton("确定", null);
            // Any dismissal stops a running preview and reloads so the summary shows the stored
            // choice; a ringtone chosen in the picker is only stored when onActivityResult runs.
            dialog.setOnDismissListener(dialog1 -> {
                if (player != null && player.isPlaying()) {
                    player.pause();
                    player.stop();
                }
                reloadItems();
            });
            dialog.show();
        });
        items.add(ringtone);
        return items;
    }


    /**
     * Page 0, the top-level list: study plan, entries for pages 1 to 4, night mode, sync, resource
     * update check, about, the two policy pages and account cancellation.
     */
    private List<SettingItem> buildPlanItems() {
        List<SettingItem> items = new ArrayList<>();

        final SettingItem plan = new SettingItem();
        plan.setPosition(items.size());
        plan.setTitle("修改学习计划");
        plan.setShowDivider(true);
        plan.setOnClickListener(view -> {
            SettingPlanActivity.launch(activity);
        });
        items.add(plan);

        final SettingItem word = new SettingItem();
        word.setPosition(items.size());
        word.setTitle("背单词设置");
        // These four entries pass page numbers 1 to 4, the same numbers reloadItems maps to the
        // word, pronunciation, reminder and lock-screen builders.
        word.setOnClickListener(view -> host.switchPage(0, 1));
        items.add(word);

        final SettingItem pron = new SettingItem();
        pron.setPosition(items.size());
        pron.setTitle("发音设置");
        pron.setOnClickListener(view -> host.switchPage(0, 2));
        items.add(pron);

        final SettingItem notify = new SettingItem();
        notify.setPosition(items.size());
        notify.setTitle("提醒设置");
        notify.setOnClickListener(view -> host.switchPage(0, 3));
        items.add(notify);

        final SettingItem lock = new SettingItem();
        lock.setPosition(items.size());
        lock.setTitle("锁屏设置");
        // Only on API levels above 28 does the lock-screen entry carry a notice summary; otherwise
        // it has none.
        lock.setSummary(Build.VERSION.SDK_INT > 28 ?"Android10系统正在适配中~":null);
        lock.setShowDivider(true);
        lock.setOnClickListener(view -> {
            host.switchPage(0, 4);
        });
        items.add(lock);

        final SettingItem theme = new SettingItem();
        theme.setPosition(items.size());
        theme.setTitle("夜间模式");
        theme.setSummary("可在单词页面右上角修改");
        theme.setShowDivider(true);
        theme.setSwitchState(ThemeUtil.isNightMode() ? 1 : -1);
        theme.setOnClickListener(view -> {
            // Only MODE_NIGHT_YES switches to NO; any other mode, including follow-system,
            // switches to YES.
            if (ThemeUtil.getNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                ThemeUtil.setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else {
                ThemeUtil.setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
            EventTracker.onNightModeToggled(activity, "设置页面");
            ((RefreshableActivity) activity).applyTheme();
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().needsRefresh = true;
            }
        });
        items.add(theme);

        final SettingItem sync = new SettingItem();
        sync.setPosition(items.size());
        sync.setTitle("同步");
        // Logged-out users see a login prompt and a tap opens login; logged-in users see the last
        // sync time and a tap goes through syncWithConfirm.
        sync.setSummary(!LoginManager.getInstance().isLoggedIn() ? "请登录" : "上一次同步时间:" + DateFormatter.formatTime(AppSettings.getLastSyncTime()));
        sync.setShowDivider(true);
        sync.setOnClickListener(view -> {
            if (!LoginManager.getInstance().isLoggedIn()) {
                LoginActivity.launch(activity);
            } else {
                syncWithConfirm();
            }
        });
        items.add(sync);


        final SettingItem resourcePack = new SettingItem();
        resourcePack.setPosition(items.size());
        resourcePack.setTitle("检查资源更新");
        // The "new" badge shows only while the stored has_resource_pack_update flag is true.
        resourcePack.setBadge(AppSettings.getBoolean("has_resource_pack_update", new boolean[]{false}) ? "new" : null);
        resourcePack.setOnClickListener(view -> {
            // The update check receives this fragment, and the tracking event is logged after the
            // check is started.
            ResourceUpdateManager.getInstance().checkUpdate(this);
            EventTracker.onCheckResourceUpdate(activity);
        });
        items.add(resourcePack);

        final SettingItem version = new SettingItem();
        version.setPosition(items.size());
        version.setTitle("关于");
        version.setSummary("4.10.5");
        version.setOnClickListener(view -> startActivity(new Intent(activity, AboutUsActivity.class)));
        items.add(version);

        final SettingItem statute = new SettingItem();
        statute.setPosition(items.size());
        statute.setTitle("用户协议");
        statute.setOnClickListener(view -> WebViewActivity.launch(activity,
                "http://m.vocabapp.example/app/protocol_u.html", "用户协议", false));
        items.add(statute);

        final SettingItem privacy = new SettingItem();
        privacy.setPosition(items.size());
        privacy.setTitle("隐私政策");
        privacy.setShowDivider(true);
        privacy.setOnClickListener(view -> WebViewActivity.launch(activity,
                "http://m.vocabapp.example/app/privacy.html", "隐私政策", false));
        items.add(privacy);

        final SettingItem cancellaction = new SettingItem();
        cancellaction.setPosition(items.size());
        cancellaction.setTitle("注销账号");
        cancellaction.setOnClickListener(view -> {
            startActivity(new Intent(activity,CancellactionActivity.class));
        });
        items.add(cancellaction);

        return items;
    }

    /**
     * Syncs at once when the prompt was turned off earlier; otherwise a confirm dialog is shown,
     * and cancelling it neither syncs nor changes the setting.
     */
    private void syncWithConfirm() {
        if (AppSettings.isSyncConfirmHidden()) {
            performSync();
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.setting_sync_confirm, null);
            CustomDialog dialog = new CustomDialog(activity, view, R.style.SimpleDialog, false);
            TextView yes = view.findViewById(R.id.tv_sync_confirm_yes);
            CheckBox noHint = view.findViewById(R.id.cb_setting_sync_confirm_no_hint);
            yes.setOnClickListener(v -> {
                dialog.dismiss();
                performSync();
                // The "don't show again" choice is saved only on confirmation, after the sync has
                // been started.
                AppSettings.setSyncConfirmHidden(noHint.isChecked());
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * SyncManager.sync runs first, then FlutterCallMapper runs the Flutter container sync whatever
     * that result was and passes it on only if the Flutter sync succeeds, else false. So onResult
     * sees true only when both syncs succeed, and then reloads so the summary shows the new sync
     * time.
     */
    private void performSync() {
        SyncManager.getInstance()
                .sync(activity, SyncManager.SyncSource.FROM_OTHER)
                .a(new FlutterCallMapper())
                .a(LifecycleBinder.bindLifecycle(this))
                .a(LifecycleBinder.showProgress(activity, "同步中..." , true))
                .a(LifecycleBinder.applySchedulers())
                .a(new ApiObserver<Boolean>(true) {
                    @Override
                    public void onResult(@NonNull Boolean aBoolean) {
                        if (aBoolean) {
                            ToastUtil.show("同步成功");
                            reloadItems();
                        } else {
                            ToastUtil.show("同步失败，请稍后再试");
                        }
                    }
                });
    }


    /**
     * Emits the "page" argument, maps it to its builder and binds the items in onResult; only
     * pages 0 to 5 have builders. A missing "page" key reads as 0, while a fragment without
     * arguments throws a NullPointerException here.
     */
    private void reloadItems() {
        Bundle arg = getArguments();

        m_2.c(arg.getInt("page"))
                .b(g.a.g0.b_2.c())
                .a(LifecycleBinder.bindLifecycle(this))
                .b(page -> {
                    List<SettingItem> items = null;
                    switch (page) {
                        case 0:
                            items = buildPlanItems();
                            break;
                        case 1:
                            items = buildReadingModeItems();
                            break;
                        case 2:
                            items = buildPronunciationItems();
                            break;
                        case 3:
                            items = buildReminderItems();
                            break;
                        case 4:
                            items = buildLockScreenItems();
                            break;
                        case 5:
                            items = buildReviewModeItems();
                            break;
                        default:
                            break;
                    }
                    return items;
                })
                .a(a_2.a())
                .a(new ApiObserver<List<SettingItem>>() {
                    @Override
                    public void onResult(List<SettingItem> items) {
                        SettingListBinder.bind(activity, listView, items);

                    }
                });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView must be set before reloadItems, because onResult binds the items into it.
        listView = ((ListView) getView().findViewById(R.id.lv_setting_content));

        reloadItems();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    protected void bindActivity(Context context) {
        super.bindActivity(context);
        host = (SettingHost) activity;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only page 1 rebuilds when shown again; the other pages keep the list bound earlier.
        int page = getArguments().getInt("page");
        if (!hidden && page == 1) {
            reloadItems();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the stored ringtone stays unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only the ringtone picker result is stored; the summary shows it after the next
        // reloadItems.
        if (requestCode == 111) {
            AppSettings.setReminderRingtone(((Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)).toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a player created by an earlier preview needs releasing.
        if (player != null)
            player.release();
    }

    /**
     * Reuses one MediaPlayer: any playing preview is stopped, then the player is reset and the URI
     * is loaded, prepared synchronously and started. Load and play failures are only printed, so a
     * bad URI plays nothing and shows no error.
     */
    private void playRingtone(Uri uri) {
        if (player == null) {
            player = new MediaPlayer();
        } else if (player.isPlaying()) {
            player.pause();
            player.stop();
        }
        try {
            // reset returns the player to the idle state, so setDataSource is allowed whether the
            // player is new, stopped or finished.
            player.reset();

            player.setDataSource(activity, uri);
            player.prepare();
            player.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a display title for the ringtone URI string: null input gives null, and a URI
     * RingtoneManager cannot resolve gives an empty title.
     */
    private String resolveRingtoneTitle(String uriString) {
        if (uriString == null)
            return null;
        Uri uri = Uri.parse(uriString);
        Ringtone r = RingtoneManager.getRingtone(activity, uri);
        return r != null ? r.getTitle(activity) : "";
    }
}
