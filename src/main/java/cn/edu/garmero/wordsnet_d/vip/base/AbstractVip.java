/*
 * Base for each content type's VIP state, including status, paid or trial period, day counts and
 * any free period that applied. State is set from a JSON string, either fresh from the server
 * through updateFromServer, which stores the text first, or from storage through refreshFromLocal.
 * Both go through parseVipJson, while startTrial sets a trial directly from a server reply. Each
 * successful parse or trial start saves the status code to preferences and then reports the type
 * and status to the static listeners on the main thread. Subclasses can react to an available
 * trial through onTrialAvailable and control trial toasts through shouldShowToast.
 */
package cn.edu.garmero.wordsnet_d.vip.base;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.bean.VipFreeInfo;
import cn.edu.garmero.wordsnet_d.bean.VipTry;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.listener.PairListener;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.enums.ContentType;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.enums.VipStatus;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

import static cn.edu.garmero.wordsnet_d.enums.VipStatus.VIP_NOT_OPEN;
import static cn.edu.garmero.wordsnet_d.enums.VipStatus.VIP_OPEN;
import static cn.edu.garmero.wordsnet_d.enums.VipStatus.VIP_TIMEOUT;
import static cn.edu.garmero.wordsnet_d.enums.VipStatus.VIP_TRIAL;
import static cn.edu.garmero.wordsnet_d.enums.VipStatus.VIP_UNKNOWN;

public abstract class AbstractVip {
    /**
     * Shared by every VIP object and kept across VipManager resets. Copy-on-write lets listeners
     * be added or removed while a notification is iterating.
     */
    private static final List<PairListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Written only when a free period turns a timed-out status into open. Otherwise it keeps
     * whatever value an earlier parse left.
     */
    private @Nullable
    VipFreeInfo freeInfo;
    protected int remainingDays;
    protected int totalDays;
    protected long startTime;
    protected long endTime;
    /**
     * Stays VIP_UNKNOWN until the first parse, local restore or trial start.
     */
    protected VipStatus status = VIP_UNKNOWN;
    private final ContentType type;

    protected AbstractVip(ContentType type) {
        this.type = type;
    }

    /**
     * Converts milliseconds to whole days, rounding up, with zero or negative spans giving 0. For
     * example, 129600000 ms (36 hours) gives 1.5, which rounds up to 2.
     */
    private int toDays(long times) {
        if (times <= 0) return 0;
        float days = times * 1.0f / (24 * 3600 * 1000);
        return (int) Math.ceil(days);
    }

    /**
     * A null or empty string, or success false, gives VIP_NOT_OPEN without saving or notifying. A
     * missing required key throws JSONException, which the callers turn into a local fallback.
     * When valid is true, isTrying picks trial over open. When valid is false, canTry picks
     * not-open, which also fires onTrialAvailable, over timed-out.
     */
    private void parseVipJson(String response, boolean fromLocal, @Nullable VipFreeInfo freeInfo) throws JSONException {
        if (response == null || response.isEmpty()) {
            status = VIP_NOT_OPEN;
            return;
        }

        JSONObject json = new JSONObject(response);
        if (json.getBoolean("success")) {
            boolean valid = json.getBoolean("valid");
            if (valid) {
                if (json.has("isTrying") && json.getBoolean("isTrying")) {
                    status = VIP_TRIAL;
                } else {
                    status = VIP_OPEN;
                }
            } else {
                boolean canTry = json.getBoolean("canTry");
                if (canTry) {
                    status = VIP_NOT_OPEN;
                    // Runs before the period fields are set and before listeners are told. For
                    // MnemonicVip this sends a trial request.
                    onTrialAvailable();
                } else {
                    status = VIP_TIMEOUT;
                }
            }
            // The device clock is used unless the response carries a period. In that case the
            // server's current time is used.
            long current = System.currentTimeMillis();
            if (json.has("vipend")) {
                current = json.getLong("current");
                long start = json.getLong("vipstart");
                long end = json.getLong("vipend");

                // Stored JSON carries the server time from when it was saved. Taking the later of
                // that and the device clock lets a stored period expire. For example, with a
                // stored end of 1000, a stored current of 500 and a device time of 2000, the
                // current time becomes 2000, which is past the end, so the status becomes
                // timed-out.
                if (fromLocal) {
                    current = Math.max(current, System.currentTimeMillis());
                    if ((status == VIP_TRIAL || status == VIP_OPEN) && (current < start || current > end)) {
                        status = VIP_TIMEOUT;
                    }
                }

                // The period is recorded for every status, including not-open and timed-out.
                setVipPeriod(start, end, current);
            }

            // Only a timed-out status is lifted by a free period, and only when the current time
            // falls within it. The status then becomes open and the day counts are measured
            // against the free window instead.
            if (status == VIP_TIMEOUT && freeInfo != null && current >= freeInfo.getStartTime() && current <= freeInfo.getEndTime()) {
                status = VIP_OPEN;
                this.freeInfo = freeInfo;
                setVipPeriod(freeInfo.getStartTime(), freeInfo.getEndTime(), current);
            }

            notifyListeners();
        } else {
            status = VIP_NOT_OPEN;
        }
    }

    /**
     * For example, a period from 0 to 3 days, with the current time at 1.2 days, gives a total of
     * 3 days and ceil(1.8) = 2 remaining days.
     */
    private void setVipPeriod(long start, long end, long current) {
        startTime = start;
        endTime = end;
        totalDays = toDays(end - start);
        remainingDays = toDays(end - current);
    }

    public static void addListener(PairListener listener) {
        // Adding a listener that is already registered (by equals) does nothing.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * refreshFromLocal reads this saved code back when the stored JSON gives not-open or fails to
     * parse.
     */
    private void saveStatus() {
        UserPreferences.setLastVipStatus(getType(), status.getCode());
    }

    public static void removeListener(PairListener listener) {
        listeners.remove(listener);
    }

    public boolean isVipActive() {
        return status == VIP_OPEN || status == VIP_TRIAL;
    }

    /**
     * Whether the paid content may be used now: the same as isVipActive.
     */
    public boolean isAvailable() {
        return isVipActive();
    }

    /**
     * Whether the VIP features are switched on for the user: the same as isVipActive.
     */
    public boolean getEnabled() {
        return isVipActive();
    }

    /**
     * Parsed as local data, so the device clock can expire a stored period. If the result is
     * not-open, including when nothing is stored, or the text cannot be parsed, the last saved
     * status code replaces it. That restored status is not checked against the clock and no
     * listener is told.
     */
    public void refreshFromLocal(@Nullable VipFreeInfo freeInfo) {
        String json = UserPreferences.getVipInfo(getType());
        try {
            parseVipJson(json, true, freeInfo);
            if (status == VIP_NOT_OPEN) {
                status = VipStatus.Lookup.fromCode(UserPreferences.getLastVipStatus(getType()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            status = VipStatus.Lookup.fromCode(UserPreferences.getLastVipStatus(getType()));
        }
    }

    public void updateFromServer(String json, @Nullable VipFreeInfo freeInfo) {
        try {
            // The raw server text is saved before parsing. If parsing throws, the state is rebuilt
            // from local storage with the same free period.
            UserPreferences.setVipEncrypted(getType(), json);
            parseVipJson(json, false, freeInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            refreshFromLocal(freeInfo);
        }
    }

    protected void onTrialAvailable() {
    }

    /**
     * Requests a trial for this type alone and shows its enum name in any toast. The subscription
     * ignores the result, and failures end as false inside tryFreeVip.
     */
    protected void reportToServer() {
        List<Integer> types = new ArrayList<>();
        types.add(getType().getCode());
        VipManager.getInstance().tryFreeVip(shouldShowToast(), types, getType().name()).subscribe();
    }

    protected boolean shouldShowToast() {
        return true;
    }

    /**
     * Compares status, type, period and day counts. freeInfo is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractVip that = (AbstractVip) o;
        return remainingDays == that.remainingDays &&
                totalDays == that.totalDays &&
                startTime == that.startTime &&
                endTime == that.endTime &&
                status == that.status && type == that.type;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public int getTotalDays() {
        return totalDays;
    }

    @Override
    public int hashCode() {
        return Objects.hash(remainingDays, totalDays, startTime, endTime, status, getType());
    }

    public @Nullable
    VipFreeInfo getFreeInfo() {
        return freeInfo;
    }

    public VipStatus getStatus() {
        return status;
    }

    /**
     * The same as getStatus, under the name Kotlin callers read as vipStatus.
     */
    public VipStatus getVipStatus() {
        return status;
    }

    public ContentType getType() {
        return type;
    }

    /**
     * Judged only from totalDays, so it follows whatever period was set last, including a
     * free-period window.
     */
    public boolean isLifetime() {
        return totalDays >= 7440;
    }

    protected void notifyListeners() {
        // Saving happens on the calling thread before delivery. The status is read when each
        // callback runs on the main thread, not when notification starts.
        saveStatus();
        Observable.fromIterable(listeners)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashReportingObserver<PairListener>() {
                    @Override
                    public void onSafeNext(@NonNull PairListener pairListener) {
                        pairListener.onPair(getType(), status);
                    }
                });
    }

    /**
     * Sets trial status with no checks. The period comes from the server detail, and the days left
     * are measured from the server time passed in.
     */
    public void startTrial(VipTry.VipTryDetail detail, long current) {
        status = VIP_TRIAL;
        setVipPeriod(detail.getVipStart(), detail.getVipEnd(), current);
        notifyListeners();
    }
}
