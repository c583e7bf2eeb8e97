/*
 * Entry screen. On first launch it requires acceptance of a privacy dialog, then runs two
 * permission prompts before binding to the application's backend stream. Once that stream emits
 * and at least 1.5 seconds have passed, navigation goes to login, book selection or the main
 * screen and this activity finishes. Word book sync and plan refresh start as soon as the stream
 * emits. If a prompt sends the user to system settings, pendingStart lets onResume continue the
 * flow on return. A random splash image loads alongside.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.sync.SyncController;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.logic.StudyPlanManager;
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SimpleWebViewActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.util.ColorUtils;
import cn.edu.garmero.wordsnet_d.util.NotificationPermissions;
import cn.edu.garmero.wordsnet_d.util.glide.ImageLoader;
import cn.edu.garmero.wordsnet_d.util.rx.EmptyObserver;

import com.google.common.base.Strings;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observables.ConnectableObservable;

import org.jetbrains.annotations.NotNull;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseToolbarActivity {

    /**
     * loadSplashImage picks one of these at random.
     */
    final private String[] adUrls = {
            "http://cdn-common-pic.studyapp.example/app_ads/app_android_ad1.jpg",
            "http://cdn-common-pic.studyapp.example/app_ads/app_android_ad2.jpg",
            "http://cdn-common-pic.studyapp.example/app_ads/app_android_ad3.jpg",
    };
    /**
     * Set when a permission prompt opens settings. onResume clears it and calls bindAppContext
     * once.
     */
    private boolean pendingStart = false;

    private void startFlow() {
        showFirstDialog();
    }

    /**
     * The application's backend stream. scheduleNavigation waits for its emission before routing.
     */
    private ConnectableObservable<Context> contextSubject;
    private CenteredDialog privacyDialog;

    @NotNull
    @Override
    public BarStyle getBarStyle() {
        return BarStyle.NONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已同意隐私政策时，避免重复打开欢迎界面
        if (UserPreferences.isShowPrivacyDialog()) {
            // After acceptance, an instance that is not the task root closes immediately, but only
            // when the application's crashLogEnabled flag is set.
            if (!isTaskRoot() && ((ZMApplication) getApplication()).crashLogEnabled) {
                finish();
                return;
            }
            // Also closes when launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT, so the splash flow
            // does not run again over an existing task.
            if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_welcome);

        showPrivacyDialog();


        //加载广告
        loadSplashImage();
    }

    private void bindAppContext() {
        // If the application has no appBackend yet, initForProcess runs and the field is read
        // again before navigation is scheduled.
        contextSubject = ((ZMApplication) getApplication()).appBackend;
        if (contextSubject == null) {
            ((ZMApplication) getApplication()).initForProcess();
            contextSubject = ((ZMApplication) getApplication()).appBackend;
        }
        scheduleNavigation();
    }

    private void startSync() {
        // The plan refresh runs only when a stored book id other than -1 exists.
        if (UserPreferences.getDybookId() != -1) {
            StudyPlanManager.getInstance().refreshPlan();
        }
    }

    private void navigateNext() {
        String loginId = UserPreferences.getLoginId();
        // Counts as signed in only with a non-empty login id other than "guest" and a non-empty
        // token. Otherwise login opens with isAfterLogout set to true.
        if (loginId != null && !loginId.equals("") && !loginId.equals("guest") && !Strings.isNullOrEmpty(UserPreferences.getToken())) {
            // A signed-in user without a selected book goes to book selection first, with
            // startMode 0 and bookType 1.
            if (!UserPreferences.hasSelectedBook()) {
                Intent intent = new Intent(this, SelectBookActivity.class);
                intent.putExtra("startMode", 0);
                intent.putExtra("bookType", 1);
                startActivity(intent);
            } else {
                MainActivity.Companion.start(this);
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isAfterLogout", true);
            startActivity(intent);
        }
        // Finishing in every branch removes the splash from the back stack.
        finish();
    }

    private void showPrivacyDialog() {
        // If privacy was already accepted, the permission prompts start directly.
        if (UserPreferences.isShowPrivacyDialog()) {
            startFlow();
        } else {
            View privatePolicyView = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_policy, null);
            privacyDialog = new CenteredDialog(this, privatePolicyView, R.style.DialogTransparent, false);
            privacyDialog.setCanceledOnTouchOutside(false);

            TextView contentText = privatePolicyView.findViewById(R.id.content);
            // LinkMovementMethod is needed for the clickable spans set below to receive taps.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString privatePolicyState = new SpannableString(contentText.getText());
            setLinkSpan(privatePolicyState, "《用户协议》", view -> {
                Intent intent = new Intent(WelcomeActivity.this, SimpleWebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "http://m.studyapp.example/app/protocol_u.html");
                startActivity(intent);
            });
            setLinkSpan(privatePolicyState, "《隐私政策》", view -> {
                Intent intent = new Intent(WelcomeActivity.this, SimpleWebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "http://article.studyapp.example/d0a6775ab32c84bc1914a6b47e1da7b9/80");
                startActivity(intent);
            });
            contentText.setText(privatePolicyState);

            View pp_a = privatePolicyView.findViewById(R.id.pp_a);
            View pp_b = privatePolicyView.findViewById(R.id.pp_b);

            pp_a.setOnClickListener(v -> {
                // Acceptance is saved before continuing. contextSubject is only set in
                // bindAppContext, which has not run yet, so initForProcess runs here.
                UserPreferences.setShowPrivacyDialog(true);
                if (contextSubject == null) {
                    ((ZMApplication) ZMApplication.instance).initForProcess();
                }
                privacyDialog.dismiss();
                startFlow();
            });
            // Declining closes both the dialog and the activity without saving anything.
            pp_b.setOnClickListener(v -> {
                privacyDialog.dismiss();
                finish();
            });

            // Swallowing the back key's down event keeps the dialog open when back is pressed.
            privacyDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN);
            privacyDialog.show();
        }
    }

    private void syncWordBook() {
        // Runs only with a selected book. doOnTerminate refreshes study progress whether the start
        // sync completes or errors.
        if (UserPreferences.hasSelectedBook()) {
            buildStartObservable().doOnTerminate(() -> {
                StudyPushManager.INSTANCE.refreshStudyProgress(this);
            }).subscribe();
        }
    }

    private void scheduleNavigation() {
        // zip pairs the single 1500 ms main-thread timer with the backend's emission, so routing
        // waits for whichever comes later. For example, a backend ready at 400 ms still routes at
        // 1500 ms. Sync work in doOnNext starts as soon as the backend emits.
        Observable.zip(
                Observable.timer(1500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()),
                contextSubject.doOnNext(context -> {
                    syncWordBook();
                    startSync();
                }),
                (unused, context) -> {
                    navigateNext();
                    VipManager.getInstance().refresh();
                    return context;
                })
                .subscribe(new EmptyObserver<>());
    }

    /**
     * 权限提示dialog 2
     */
    private void showSecondDialog() {
        // Every outcome except opening settings leads to bindAppContext. Cancel also turns the
        // lock-screen preference off.
        NotificationPermissions.requestOverlayPermission(this, false, new NotificationPermissions.PermissionCallback() {

            @Override
            public void onSettingsOpen() {
                pendingStart = true;
            }

            @Override
            public void cancel() {
                UserPreferences.setLockScreen(false);
                bindAppContext();
            }

            @Override
            public void onAllowed() {
                bindAppContext();
            }

            @Override
            public void onDenied() {
                bindAppContext();
            }
        });
    }

    /**
     * 权限提示dialog 1
     */
    private void showFirstDialog() {

        // Allowed, denied and cancel all lead to the overlay prompt, and cancel also turns study
        // notifications off. Opening settings stops here; on return, onResume goes straight to
        // bindAppContext and skips the second prompt.
        NotificationPermissions.requestStudyPermission(this, new NotificationPermissions.PermissionCallback() {

            @Override
            public void onSettingsOpen() {
                pendingStart = true;
            }

            @Override
            public void onAllowed() {
                showSecondDialog();
            }

            @Override
            public void onDenied() {
                showSecondDialog();
            }

            @Override
            public void cancel() {
                UserPreferences.setStudyNotification(false);
                showSecondDialog();
            }
        });
    }

    private void setLinkSpan(SpannableString content, String linkText, View.OnClickListener listener) {
        // linkText must appear in content, because the span range starts at its first index; only
        // that first occurrence is colored and made clickable.
        int targetIndex = content.toString().indexOf(linkText);
        int infoIndex = targetIndex;
        content.setSpan(new ForegroundColorSpan(ColorUtils.INSTANCE.resolveThemeColor(this, R.attr.colorPrimary, R.color.colorPrimary)),
                infoIndex, infoIndex + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new android.text.style.ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onClick(widget);
            }
        };
        content.setSpan(clickableSpan, infoIndex, infoIndex + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void loadSplashImage() {
        if (ImageLoader.canLoadImage(this)) {
            // Math.random() lies in [0, 1), so the index runs from 0 to length - 1. With three
            // URLs, 0.7 gives index 2.
            ImageLoader.load(this, adUrls[(int) (Math.random() * adUrls.length)])
                    .into((ImageView) findViewById(R.id.splash_imageView));

        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a showing dialog before super avoids leaking its window when the activity is
        // destroyed.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Continues only after privacy acceptance and a return from settings. Clearing the flag
        // first keeps bindAppContext from running again on later resumes.
        if (UserPreferences.isShowPrivacyDialog() && pendingStart) {
            pendingStart = false;
            bindAppContext();
        }
    }

    private Observable<Boolean> buildStartObservable() {
        Observable<Boolean> dummy = Observable.just(true);
        // Signed-in users get the sync stream tagged FROM_APP_START. Others get a single true, so
        // syncWordBook's progress refresh still runs at once.
        return UserAccount.AppConfigHolder.isLoggedIn()
                ? SyncController.getInstance().sync(SyncController.SyncSource.FROM_APP_START)
                : dummy;
    }

}
