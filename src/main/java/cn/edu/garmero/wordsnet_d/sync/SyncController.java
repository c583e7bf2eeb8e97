/*
 * Runs data syncs with the server for words, essays, phrases and mnemonics, and merges overlapping
 * requests into a single run. Callers get the shared instance through getInstance, which clears
 * the per-run flags, then optionally chain setForceSync or setCheckDeviceToken, then call sync.
 * startSync either returns the Observable of a run already in progress or builds a new one. That
 * new run may first ask the server whether this device is behind, and it records success by
 * possibly registering the device token. The syncing flag and pendingSync together say whether a
 * run is in progress.
 */
package cn.edu.garmero.wordsnet_d.sync;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.DeviceToken;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.util.Logger;

import io.reactivex.Observable;

/**
 * 同步控制
 */
public class SyncController {

//------同步来源---------------------------------
    public enum SyncSource {
        /**
         * These constants label the caller. Only FROM_AUTO changes behavior: it syncs words alone,
         * while the others sync every category.
         */
        FROM_LOGIN,
        /* 注册的时候同步 */
        FROM_REGISTER,
        /* 退出 */
        FROM_LOGOUT,
        /* 手动同步 */
        FROM_MANUAL,
        FROM_AUTO,
        FROM_APP_START,
        /* 其他页面发起的同步 */
        FROM_OTHER
    }

//-------字段----------------------------------------

    private static SyncController instance;
    /**
     * When set, the server is asked before syncing whether a sync is needed; onSyncSuccess also
     * skips device-token registration in this case.
     */
    private boolean checkDeviceToken = false;
    private boolean forceSync = false;
    /**
     * Set while doSync's Observable has a subscriber and cleared when it terminates. The field is
     * volatile because sync runs subscribe on io threads while callers check it from elsewhere.
     */
    private volatile boolean syncing = false;
    /**
     * The last built sync Observable; callers that arrive while a sync is running get this same
     * instance instead of starting another.
     */
    private Observable<Boolean> pendingSync;

//---------DeviceToken----------------------------

    private Observable<Boolean> needsDeviceSync(String authToken) {
        // A sync is skipped only when the server call succeeds and reports a last sync time no
        // later than the local one. For example, a server time of 100 against a local time of 120
        // gives false; a missing time, a failed response or any error gives true.
        AppContainer container = AppContainer.getInstance();
        String deviceToken = UserPreferences.getStringPref("device_token");
        return container
                .api
                .getDeviceToken(authToken, deviceToken)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map((api) -> {
                    if (api.success) {
                        DeviceToken token = api.getData();
                        Long lastSyncTIme = token.getLastSyncTime();
                        if (lastSyncTIme != null && lastSyncTIme <= UserPreferences.getSyncTime()) {
                            return false;
                        }
                    }
                    return true;
                })
                .onErrorReturnItem(true);
    }

    /**
     * Every call clears forceSync and checkDeviceToken. Flags must therefore be set on the
     * instance that getInstance just returned, right before sync.
     */
    public static SyncController getInstance() {
        if (instance == null) {
            instance = new SyncController();
        }
        instance.reset();
        return instance;
    }

    private void reset() {
        forceSync = false;
        checkDeviceToken = false;
    }

//---------Observable-----------------------------------

    public Observable<Boolean> getPendingSync() {
        return pendingSync;
    }

    /*
     * 是否正在同步
     **/

    public boolean isSyncing() {
        // A run counts as in progress only while its Observable is subscribed and not yet
        // terminated. A built but unsubscribed pendingSync does not count.
        return syncing && pendingSync != null;
    }

    public SyncController setForceSync(boolean forceSync) {
        this.forceSync = forceSync;
        return this;
    }

    public SyncController setCheckDeviceToken(boolean checkDeviceToken) {
        this.checkDeviceToken = checkDeviceToken;
        return this;
    }

    public Observable<Boolean> sync(SyncSource syncSource) {
        String authToken = UserPreferences.getToken();
        return startSync(syncSource, authToken);
    }

    /**
     * For screens that take the outcome on a Handler: sets both flags for this run, then sends what 1 when the sync
     * succeeded and -1 when it failed.
     */
    public void sync(android.os.Handler handler, boolean forceSync, boolean checkDeviceToken, SyncSource syncSource) {
        // The flags are set after getInstance's reset, so they apply to this run. Errors that
        // escape the chain are also reported as -1.
        setForceSync(forceSync).setCheckDeviceToken(checkDeviceToken).sync(syncSource).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(ok -> handler.obtainMessage(ok ? 1 : -1).sendToTarget(), e -> handler.obtainMessage(-1).sendToTarget());
    }

    public Observable<Boolean> startSync(SyncSource syncSource, String authToken) {
        // An empty auth token means no signed-in user, so the run reports false without any
        // network call.
        if (authToken.isEmpty()) {
            return Observable.just(false);
        }
        if (isSyncing()) {
            return pendingSync;
        }

        // 先向服务器确认是否需要同步，不需要时直接视为成功
        if (checkDeviceToken) {
            // The flatMap result is shared so that callers who receive pendingSync during this run
            // subscribe to one upstream run and do not trigger a second device-token query.
            pendingSync = needsDeviceSync(authToken).flatMap((needsSync) -> {
                if (needsSync) {
                    return doSync(syncSource, authToken);
                } else {
                    return Observable.just(true);
                }
            }).share();
        } else {
            pendingSync = doSync(syncSource, authToken);
        }
        return pendingSync;
    }

    /*
     * 真正的同步操作
     * */

    private Observable<Boolean> doSync(SyncSource syncSource, String authToken) {
        Observable<Boolean> observable;
        // An automatic sync covers words only and, unlike the other sources, does not call
        // saveSyncRecord.
        if (syncSource == SyncSource.FROM_AUTO) {
            observable = WordSync.INSTANCE
                    .syncWords(forceSync, syncSource, authToken).doOnNext(r -> {
                        if (r) {
                            onSyncSuccess();
                        }
                    });
        } else {
            observable = fetchAndApply(syncSource, authToken).doOnNext(r -> {
                if (r) {
                    saveSyncRecord(syncSource, authToken);
                    onSyncSuccess();
                }
            }).doOnError(e -> Logger.logSync("同步失败," + e.getMessage()));
        }
        // The Observable is shared before errors are turned into false, so all subscribers see one
        // run and a plain false on failure. The syncing flag tracks this stage, which means it
        // stays false during the device-token check before it.
        return observable.share().onErrorReturnItem(false).doOnSubscribe(r -> syncing = true).doOnTerminate(() -> syncing = false);
    }

    /*
     * 同步所有数据
     * */

    private Observable<Boolean> fetchAndApply(SyncSource syncSource, String authToken) {
        // The three categories run in order: words, then essays, then phrases. The first false
        // stops the chain, and that false becomes the result.
        return WordSync.INSTANCE
                .syncWords(forceSync, syncSource, authToken)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap((r) -> {
                    if (r) {
                        return EssaySync.INSTANCE.syncEssays(syncSource, authToken);
                    } else {
                        return Observable.just(false);
                    }
                })
                .flatMap((r) -> {
                    if (r) {
                        return PhraseSync.INSTANCE.syncPhrases(authToken);
                    } else {
                        return Observable.just(false);
                    }
                });
    }

    /* 同步成功之后调用
     * */

    private void onSyncSuccess() {
        Logger.logSync("同步成功");
        // A device token is registered only when the server check was not used for this run and
        // the multi-device setting is off.
        if (!checkDeviceToken && !UserPreferences.getBooleanSetting("is_multi_device")) {
            UserAccount.INSTANCE.registerDeviceToken();
        }
    }

    private void saveSyncRecord(SyncSource syncSource, String token) {
        // The mnemonic sync is subscribed to and then left to finish on its own; its result and
        // errors do not affect the Boolean returned by the main sync.
        MnemonicSync.INSTANCE.syncMnemonic(token, syncSource).subscribe();
    }
}
