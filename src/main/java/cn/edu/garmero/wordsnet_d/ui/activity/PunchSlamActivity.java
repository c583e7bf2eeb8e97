/*
 * Shows progress toward a punch goal of 25 in a PunchSlamProgressView. onCreate binds the view and
 * starts a single load through loadRewardStatus. PunchUtil.fetchPunchStatus yields a pair of
 * replies, reward status and supplement cards; when both succeed,
 * PunchUtil.countContinuousPunchDays turns them into a day count for the view. A failed reply or a
 * stream error shows zero days.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.util.Pair;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi;
import cn.edu.garmero.wordsnet_d.bean.json.PunchRewardStatusBean;
import cn.edu.garmero.wordsnet_d.bean.json.PunchSupplementCardBean;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.ui.view.PunchSlamProgressView;
import cn.edu.garmero.wordsnet_d.util.PunchUtil;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;

import org.jetbrains.annotations.NotNull;

public class PunchSlamActivity extends BaseToolbarActivity {

    private PunchSlamProgressView progressView;

    private void loadRewardStatus() {
        PunchUtil.fetchPunchStatus()
                .compose(RxUtils.bindLifecycle(this))
                .compose(RxUtils.fetchWithCache(this, ""))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new CrashReportingObserver<Pair<BaseApi<PunchRewardStatusBean>, BaseApi<PunchSupplementCardBean>>>(true) {
                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull Pair<BaseApi<PunchRewardStatusBean>, BaseApi<PunchSupplementCardBean>> pair) {
                        // Both replies must succeed because the day count needs data from each;
                        // the first is checked through isSuccess() and the second through its
                        // success field.
                        if (pair.first.isSuccess() && pair.second.success) {
                            int punchDays = PunchUtil.countContinuousPunchDays(pair.first.getData(), pair.second.getData());
                            // 25 is passed on every path; only the day count changes.
                            progressView.updateProgress(25, punchDays);
                        } else {
                            // One failed reply is enough to reset the view to zero days rather
                            // than leave it unset.
                            progressView.updateProgress(25, 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        progressView.updateProgress(25, 0);
                    }
                });
    }

    private void initView() {
        loadRewardStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_slam);
        getIntent().getBooleanExtra("key_from_calendar", false);

        // Bound before initView, because the load's callbacks write to this view.
        progressView = findViewById(R.id.v_progress);

        initView();
    }

    @NotNull
    @Override
    public BarStyle getBarStyle() {
        return BarStyle.PRIMARY;
    }
}
