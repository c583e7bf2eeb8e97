/*
 * Uploads study statistics to the server and stores the daily statistics it sends back.
 * `uploadStat` builds a map of study-plan settings, word counts by state, a start date id and, if
 * requested, a Thrift-encoded payload of recent daily data. It then posts the map on the io
 * scheduler. When a sync other than logout succeeds, the sync time is recorded and the decoded
 * daily data from the reply is saved through `StatisticsDao`.
 */
package cn.edu.garmero.wordsnet_d.account;

import cn.edu.garmero.wordsnet_d.sync.SyncController;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi;
import cn.edu.garmero.wordsnet_d.bean.sync.StatDailyDataTf;
import cn.edu.garmero.wordsnet_d.bean.sync.StatSyncTf;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.StatisticsDao;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil;
import cn.edu.garmero.wordsnet_d.util.sync.ThriftStringCodec;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

import org.apache.thrift.TException;

/**
 * 上传统计数据的工具类
 */
public class StatSyncUploader {

    /**
     * If encoding fails, the stack trace is printed and an empty string is returned, so the upload
     * still goes ahead without the statistics.
     */
    private String buildStatPayload() {
        List<StatDailyDataTf> stats = StatisticsDao.getInstance().getRecentStatistics();
        StatSyncTf tf = new StatSyncTf(stats);
        String dataStr = "";
        try {
            dataStr = ThriftStringCodec.encode(tf);
        } catch (TException | IOException e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    private Map<String, String> buildStatParams(String t, SyncController.SyncSource source, boolean syncStats) {
        // `wordCount` is the sum of the too-easy, familiar and learning counts, while the
        // unlearned count `n4` is reported but not added. For example, 5 + 10 + 3 gives 18,
        // whatever `n4` is.
        int n1 = WordDao.getInstance().getWordCountLimit(),
                n2 = WordDao.getInstance().getWordCountFromDb(),
                n3 = WordDao.getInstance().countUnfamiliarSenseLow(),
                n4 = WordDao.getInstance().getDbCountN(),
                wordCount = n1 + n2 + n3;
        Map<String, String> params = new HashMap<>();
        params.put("t", t);

        // When this plan is inactive, a fixed book id value and a daily number of 0 are sent in
        // place of the stored settings. The phrase plan below follows the same rule.
        if (StudyPlanUtil.INSTANCE.isFirstLearning()) {
            params.put("wordBookId", "" + UserPreferences.getWordBookIndex());
            params.put("wordEverydayNum", "" + UserPreferences.getWordEveryDayNumber());
        } else {
            params.put("wordBookId", "-23980754");
            params.put("wordEverydayNum", "0");
        }

        if (StudyPlanUtil.INSTANCE.isSecondLearning()) {
            params.put("phraseBookId", "" + UserPreferences.getPhraseBookIndex());
            params.put("phraseEverydayNum", "" + UserPreferences.getPhraseEveryDayNumber());
        } else {
            params.put("phraseBookId", "-23980754");
            params.put("phraseEverydayNum", "0");
        }
        params.put("wordCount", "" + wordCount);
        params.put("wordTooEasyCount", "" + n1);
        params.put("wordFamiliarCount", "" + n2);
        params.put("wordLearningCount", "" + n3);
        params.put("wordUnlearnCount", "" + n4);
        params.put("wordReviewType", "" + UserPreferences.getUnfamiliarWordReviewMode());
        // Login and registration send a start date id of 0, and every other source sends the
        // highest date id stored locally.
        params.put("startDateId", source == SyncController.SyncSource.FROM_LOGIN || source == SyncController.SyncSource.FROM_REGISTER
                ? "0" : "" + StatisticsDao.getInstance().getMaxDateId());
        // The Thrift payload is built, and the database read for it is done, only when `syncStats`
        // is true. Otherwise an empty string is sent.
        params.put("statSyncTfData", syncStats ? buildStatPayload() : "");
        return params;
    }


    /**
     * The parameters, with all their database reads, are built on the caller's thread before the
     * request moves to io. Nothing is returned to the caller.
     */
    public void uploadStat(String t, SyncController.SyncSource source, boolean syncStats) {
        Map<String, String> params = buildStatParams(t, source, syncStats);
        AppContainer.getInstance().api.uploadStatData(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new CrashReportingObserver<BaseApi<String>>() {
                    @Override
                    public void onSuccess(@NonNull BaseApi<String> stringBaseApi) {
                        if (stringBaseApi.isSuccess()) {
                            // A logout sync stops here: no sync time is recorded and nothing is
                            // saved locally.
                            if (source == SyncController.SyncSource.FROM_LOGOUT) {
                                return;
                            }
                            UserPreferences.setLastSyncStatisticsDataTime(System.currentTimeMillis());
                            StatSyncTf tf = new StatSyncTf();
                            try {
                                // A decode failure is only printed, and `saveStatistics` is still
                                // called with whatever `tf` holds.
                                ThriftStringCodec.decode(stringBaseApi.getData(), tf);
                            } catch (IOException | TException e) {
                                e.printStackTrace();
                            }
                            StatisticsDao.getInstance().saveStatistics(tf.dailyData);
                        }
                    }

                });
    }


}
