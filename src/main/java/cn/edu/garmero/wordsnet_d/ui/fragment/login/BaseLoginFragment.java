/*
 * Shared completion path for the login screens. startLogin records the login type and sync source,
 * then syncs user data from the server. On a true result, finishLogin resets and syncs Flutter
 * state, refreshes account data, opens the book picker or the main screen, sets the login flags
 * and closes the activity. Subclasses supply onLoginPrepare, which runs first in finishLogin, and
 * may override onInputChanged, which textWatcher calls on every text change.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.PunchManager;
import cn.edu.garmero.wordsnet_d.account.PurchaseRepository;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.sync.SyncController;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.EmptyObserver;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.UserConfigUtil;

import flutter.container.FlutterContainerPlugin;

import io.flutter.plugin.common.MethodChannel;
import io.reactivex.annotations.NonNull;

import java.net.ConnectException;

public abstract class BaseLoginFragment extends BaseFragment {
    public static boolean sLoginFlag = false;
    private SyncController.SyncSource fromSource;
    private LoginType loginType;
    /**
     * Attach this watcher to input fields so that any edit triggers onInputChanged.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            BaseLoginFragment.this.onInputChanged();
        }
        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * value is the numeric code that isThirdPartyLogin checks.
     */
    public static enum LoginType {
        LOGIN(0, "login"), REGISTER(1, "register"), WECHAT(2, "wechat"), LOGIN_PHONE(3, "phone"), HUAWEI(4, "huawei");

        public int value;

        private LoginType(int v, String key) {
            value = v;
        }

        public boolean isThirdPartyLogin() {
            // Codes 2 and 4 are WECHAT and HUAWEI, so only those two types count as third-party.
            return value == 2 || value == 4;
        }
    }

    // A third-party login that created a new account is synced like a registration
    private SyncController.SyncSource resolveSource(LoginType type, boolean isThirdPartRegister) {
        // REGISTER always maps to FROM_REGISTER. LOGIN_PHONE with isThirdPartRegister true still
        // maps to FROM_LOGIN because it is not third-party.
        return type == LoginType.REGISTER ? SyncController.SyncSource.FROM_REGISTER : (type.isThirdPartyLogin() && isThirdPartRegister) ? SyncController.SyncSource.FROM_REGISTER : SyncController.SyncSource.FROM_LOGIN;
    }

    /**
     * Refreshes punch info, balance and user config in the background, and the results are
     * discarded through EmptyObserver.
     */
    private void resetUserData() {
        PunchManager.getInstance().refreshPunchInfo().compose(RxUtils.ioToMainTransformer()).subscribe(new EmptyObserver<>());
        PurchaseRepository.getInstance().fetchZmdBalance().subscribe(new EmptyObserver<>());
        UserConfigUtil.INSTANCE.fetchUserConfig();
    }

    private void syncUserData(String accountId) {
        // fromSource must already be set by startLogin. The chain is bound to this fragment's
        // lifecycle and delivered through ioToMainTransformer before the toast and navigation run.
        SyncController.getInstance().startSync(fromSource, accountId).compose(RxUtils.fetchWithCache(requireActivity(), "正在同步用户数据...")).compose(RxUtils.bindLifecycle(this)).compose(RxUtils.ioToMainTransformer())
                .subscribe(
                        new CrashReportingObserver<Boolean>() {
                            @Override
                            public void onResult(@NonNull Boolean result) {
                                // Only a true result finishes login. A false result leaves the
                                // user on this screen with a sync-failed toast.
                                if (result) {
                                    ToastUtils.showToastAsync("登录成功");
                                    BaseLoginFragment.this.finishLogin();
                                } else {
                                    ToastUtils.showToastAsync("同步失败");
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                // A ConnectException shows the bad-network message, and any other
                                // error shows the generic request-failed message, after the base
                                // handler has run.
                                if (t instanceof ConnectException) {
                                    ToastUtils.showToastAsync(BaseLoginFragment.this.getString(R.string.bad_network));
                                } else {
                                    ToastUtils.showToastAsync(BaseLoginFragment.this.getString(R.string.request_api_failed));
                                }
                            }
                        }
                );
    }

    private void finishLogin() {
        // The subclass hook runs before any preference, Flutter or navigation state changes.
        onLoginPrepare();
        UserPreferences.setContextBoolean(requireActivity(), false);
        // Clearing Flutter props is best effort: callback outcomes and thrown exceptions are only
        // logged, so login continues regardless.
        try {
            FlutterContainerPlugin.clearNativeProps(new MethodChannel.Result() {
                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    Logger.logError(">>> Clear Flutter props failed");
                }
                @Override
                public void notImplemented() {
                    Logger.logError(">>> Clear Flutter props failed");
                }
                @Override
                public void success(Object result) {
                    Logger.logError(">>> Clear Flutter props success");
                }
            });
        } catch (Exception e) {
            Logger.logError(">>> Clear Flutter props failed");
            e.printStackTrace();
        }
        // The sync result is ignored, and login proceeds without waiting for it.
        FlutterContainerPlugin.sync(new MethodChannel.Result() {
            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {}
            @Override
            public void notImplemented() {}
            @Override
            public void success(Object result) {}
        });
        // Only a plain registration skips the data refresh. Every other type refreshes, including
        // a third-party login that registered.
        if (loginType != LoginType.REGISTER) {
            resetUserData();
        }
        // Without a selected book, the user first goes to SelectBookActivity with startMode 0 and
        // bookType 1. Otherwise the user goes straight to the main screen.
        if (!UserPreferences.hasSelectedBook()) {
            Intent intent = new Intent(requireActivity(), SelectBookActivity.class);
            intent.putExtra("startMode", 0);
            intent.putExtra("bookType", 1);
            startActivity(intent);
        } else {
            MainActivity.Companion.start(requireActivity());
        }
        VipManager.getInstance().refresh();
        UserPreferences.setRelogin(true);
        UserPreferences.setLogin(true);
        UserAccount.AppConfigHolder.onLoginFinish();
        // The activity closes with result code 100 only after the login flags are set.
        requireActivity().setResult(100);
        requireActivity().finish();
    }

    /**
     * Sets fromSource and loginType before syncing, because the sync callback and finishLogin read
     * both fields.
     */
    protected void startLogin(String acount, String accountId, LoginType type, boolean isThirdPartRegister) {
        UserAccount.AppConfigHolder.onLoginStart();
        fromSource = resolveSource(type, isThirdPartRegister);
        loginType = type;

        syncUserData(accountId);
    }

    protected abstract void onLoginPrepare();

    protected void onInputChanged() {}
}
