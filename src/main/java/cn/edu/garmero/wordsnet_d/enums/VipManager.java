/*
 * Keeps one shared registry of VIP state objects keyed by content-type code and keeps their status
 * in step with the server. The constructor registers the seven VIP kinds, groups the ones that
 * essay categories point to, and starts a status fetch. fetchVipStatus zips the encrypted per-type
 * status response with the free-period list. It fills freeInfos first, then gives each type's part
 * of the response to that VIP's updateFromServer, or reloads every VIP from local storage if the
 * response fails. tryFreeVip asks the server to start trials and applies the returned periods. The
 * isRefreshing flag stops a second fetch from starting through initFetch while one is still
 * running.
 */
package cn.edu.garmero.wordsnet_d.enums;

import android.util.SparseArray;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.VipFreeInfo;
import cn.edu.garmero.wordsnet_d.bean.VipTry;
import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategoryRelevance;
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.url.UrlConstants;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.CryptoHelper;
import cn.edu.garmero.wordsnet_d.util.http.RequestBuilder;
import cn.edu.garmero.wordsnet_d.vip.Cet4Essay;
import cn.edu.garmero.wordsnet_d.vip.Cet6Essay;
import cn.edu.garmero.wordsnet_d.vip.Kaoyan1Essay;
import cn.edu.garmero.wordsnet_d.vip.Kaoyan2Essay;
import cn.edu.garmero.wordsnet_d.vip.KaoyanExpandEssay;
import cn.edu.garmero.wordsnet_d.vip.MnemonicVip;
import cn.edu.garmero.wordsnet_d.vip.PicVip;
import cn.edu.garmero.wordsnet_d.vip.base.AbstractVip;
import cn.edu.garmero.wordsnet_d.vip.event.VipEventBus;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONObject;

import static cn.edu.garmero.wordsnet_d.enums.ContentType.CET4_ESSAY;
import static cn.edu.garmero.wordsnet_d.enums.ContentType.CET6_ESSAY;
import static cn.edu.garmero.wordsnet_d.enums.ContentType.KAOYAN1_ESSAY;
import static cn.edu.garmero.wordsnet_d.enums.ContentType.KAOYAN2_ESSAY;
import static cn.edu.garmero.wordsnet_d.enums.ContentType.KAOYAN_EXPAND;
import static cn.edu.garmero.wordsnet_d.enums.VipStatus.VIP_NOT_OPEN;

public class VipManager {
    private static VipManager instance = new VipManager();

    /**
     * Built once in the constructor. Its keys are exactly the type codes that fetchAll sends and
     * that a status response is matched against.
     */
    public Map<Integer, AbstractVip> vipByType = new HashMap<>();
    /**
     * The VIPs that EssayCategoryRelevance points to, in enum order. isLocked treats them as one
     * group, so opening any one of them unlocks them all.
     */
    private final List<AbstractVip> relevantVips = new ArrayList<>();
    /**
     * Free periods keyed by type code, refilled on each successful free-info response. A type with
     * no entry gives null, and AbstractVip then applies no free period.
     */
    private final SparseArray<VipFreeInfo> freeInfos = new SparseArray<>();

    /**
     * Set by initFetch and cleared when a fetchVipStatus chain ends, either by the early
     * empty-token return or when the zipped request finishes.
     */
    private boolean isRefreshing = false;

    private VipManager() {
        vipByType.put(ContentType.Mnemonic.getCode() , new MnemonicVip());
        vipByType.put(ContentType.PIC.getCode(), new PicVip());

        vipByType.put(KAOYAN1_ESSAY.getCode(), new Kaoyan1Essay());
        vipByType.put(KAOYAN2_ESSAY.getCode(), new Kaoyan2Essay());
        vipByType.put(CET4_ESSAY.getCode(), new Cet4Essay());
        vipByType.put(CET6_ESSAY.getCode(), new Cet6Essay());
        vipByType.put(KAOYAN_EXPAND.getCode(), new KaoyanExpandEssay());

        // Only relevances that name a VIP type are added. Two relevances naming the same type
        // would add the same object twice.
        for (EssayCategoryRelevance relevance : EssayCategoryRelevance.values()) {
            if (relevance.getVipType() != null) {
                relevantVips.add(vipByType.get(relevance.getVipType().getCode()));
            }
        }

        // Building the singleton starts a fetch, so the first getInstance call already sends a
        // network request. Its result is ignored.
        initFetch();
    }

    /**
     * Returns early while a fetch is marked running. The flag is cleared when the fetchVipStatus
     * chain terminates, with or without a token.
     */
    private void initFetch() {
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        fetchAll().subscribe(new CrashReportingObserver<Boolean>() {
            @Override
            public void onSafeNext(@NonNull Boolean aBoolean) {

            }
        });
    }

    /**
     * Fallback when the server response is refused or cannot be read. Each VIP re-parses its
     * stored JSON against the free period currently held for its type.
     */
    private void refreshAllLocal() {
        for (AbstractVip vip : vipByType.values()) {
            vip.refreshFromLocal(freeInfos.get(vip.getType().getCode()));
        }
    }

    /**
     * The next getInstance builds a new manager with new VIP objects and starts another fetch.
     * AbstractVip listeners are static, so they carry over to the new objects.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Checks for null before locking and again inside the lock, so only one caller builds the
     * instance after a reset.
     */
    public static VipManager getInstance() {
        if (null == instance) {
            synchronized (VipManager.class) {
                if (null == instance) {
                    instance = new VipManager();
                }
            }
        }
        return instance;
    }

    private void toastIf(boolean flag, String str) {
        if (flag) {
            ToastUtils.showToastAsync(str);
        }
    }

    /**
     * For an essay type, the answer covers the whole group: it is unlocked as soon as any essay
     * VIP has a status other than VIP_NOT_OPEN, and VIP_TIMEOUT or VIP_UNKNOWN count as well. For
     * example, with Cet4 timed out and the rest not open, every essay type reports unlocked. Any
     * other type is judged only by its own status.
     */
    public boolean isLocked(int type) {
        AbstractVip v = vipByType.get(type);
        if (relevantVips.contains(v)) {
            boolean anyOpen = false;
            for (AbstractVip relevantVip : relevantVips) {
                if (relevantVip.getStatus() != VIP_NOT_OPEN) {
                    anyOpen = true;
                    break;
                }
            }
            return !anyOpen;
        } else {
            return v.getStatus() == VIP_NOT_OPEN;
        }
    }

    public Observable<Boolean> tryFreeVip(boolean isToast, List<Integer> types, String name) {
        // When offline, returns false at once without sending a request, showing the network toast
        // only if isToast is set.
        if (!NetworkMonitor.getInstance().isConnected()) {
            toastIf(isToast, "网络不好,请稍后重试");
            return Observable.just(false);
        }
        Map<String, String> params = new HashMap<>();
        params.put("t", UserPreferences.getToken());

        // The codes go out as one comma-joined string: a list [3, 5] is sent as "3,5".
        String typeString = StringUtils.join(types, ",");
        params.put("types", typeString);
        params.put("version", "1");
        return AppContainer.getInstance().api.tryVip(params)
                .subscribeOn(Schedulers.io())
                .map(bytes -> {
                    try {
                        String json = CryptoHelper.getInstance().decrypt(bytes);
                        // The decrypted text is parsed into the generic BaseApi<VipTry> shape
                        // through VipTryTypeToken.
                        BaseApi<VipTry> bean = AppContainer.getInstance().gson.fromJson(json, new VipTryTypeToken(VipManager.this).getType());
                        if (bean.success) {
                            for (VipTry.VipTryDetail detail : bean.getData().getVip()) {
                                AbstractVip vip = vipByType.get(detail.getType());
                                if (null != vip) {
                                    // Details for codes that are not registered are skipped. Each
                                    // trial's remaining days are measured from the server's
                                    // current time, not the device clock.
                                    vip.startTrial(detail, bean.getData().getCurrent());
                                }
                            }
                            toastIf(isToast, name + "功能试用已开通");
                            return true;
                        } else {
                            toastIf(isToast, "你已经试用过或者已经开通该功能");
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached when decrypting or parsing fails. The caller gets false and no toast
                    // is shown. Network errors become false through onErrorReturnItem.
                    return false;
                }).onErrorReturnItem(false);
    }

    public List<AbstractVip> getRelevantVips() {
        return relevantVips;
    }

    /**
     * The essay VIPs, i.e. the ones linked from EssayCategoryRelevance: the same list as
     * getRelevantVips.
     */
    public List<AbstractVip> getEssayVips() {
        return relevantVips;
    }

    /**
     * Fetches the status of every registered type at once: the same request as fetchAll.
     */
    public Observable<Boolean> getMultiVip() {
        return fetchAll();
    }

    public Observable<Boolean> fetchAll() {
        return fetchVipStatus(vipByType.keySet());
    }

    /**
     * Emits false for an empty token or a stream error. Otherwise it emits true, even when the
     * VIPs were only reloaded from local storage.
     */
    public Observable<Boolean> fetchVipStatus(Iterable<Integer> types) {
        String token = UserPreferences.getToken();
        if (token.isEmpty()) {
            // Without a token no request is sent, but the refreshing flag is still cleared after
            // the single false item.
            return Observable.just(false).doAfterTerminate(() -> isRefreshing = false);
        }

        String typeString = StringUtils.join(types, ",");
        Map<String, String> params = new HashMap<>();
        params.put("t", token);
        params.put("type", typeString);
        params.put("isOldUser", "" + UserPreferences.isMnemonicOld());
        params.put("version", "1");

        return AppContainer.getInstance().api.getVipInfo(params)
                .zipWith(AppContainer.getInstance().api.getVipFreeInfo(), (vipBytes, vipFreeInfoBaseApi) -> {
                    if (vipFreeInfoBaseApi.success) {
                        freeInfos.clear();
                        for (VipFreeInfo freeInfo : vipFreeInfoBaseApi.getData()) {
                            freeInfos.put(freeInfo.getType(), freeInfo);
                        }
                    }
                    return vipBytes;
                })
                .subscribeOn(Schedulers.io())
                .doAfterTerminate(() -> {
                    isRefreshing = false;
                })
                .map(bytes -> {
                    try {
                        String response = CryptoHelper.getInstance().decrypt(bytes);
                        JSONObject json = new JSONObject(response);
                        if (json.getBoolean("success")) {
                            for (Map.Entry<Integer, AbstractVip> entry : vipByType.entrySet()) {
                                int type = entry.getKey();
                                AbstractVip vip = entry.getValue();
                                // Each type's status is looked up under its code as a string key,
                                // so code 3 reads key "3". Registered types missing from the
                                // response keep their current state.
                                if (json.has("" + type)) {
                                    vip.updateFromServer(json.getString("" + type), freeInfos.get(type));
                                }
                            }
                        } else {
                            refreshAllLocal();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshAllLocal();
                    }
                    return true;
                }).onErrorReturnItem(false);
    }

    public AbstractVip getVip(int type) {
        return vipByType.get(type);
    }

    /**
     * The same lookup as getVip.
     */
    public AbstractVip getVip2(int type) {
        return getVip(type);
    }

    /**
     * Goes through initFetch, so it does nothing while a fetch is already running.
     */
    public void refresh() {
        initFetch();
    }

    /**
     * Orders the arena's VIP, paid with the user's beans (the server takes its price from the
     * balance, or refuses). The end goes out on VipEventBus (a failed request as a bad network); on
     * success the balance left is stored.
     */
    public void openVip() {
        new RequestBuilder().url(UrlConstants.ARENA_OPEN_VIP).param("t", UserPreferences.getToken())
                .listener(response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getBoolean("success")) {
                            // The success path returns here, so the error event below is posted
                            // only for a refused order or a response that cannot be parsed.
                            WordDao.getInstance().saveWealth(json.getInt("zmd"));
                            VipEventBus.postOpenVipSuccess(VipEventBus.OpenType.GAME);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    VipEventBus.postOpenVipError(VipEventBus.OpenType.GAME);
                })
                .errorListener(error -> VipEventBus.postBadNetwork())
                .send();
    }

}
