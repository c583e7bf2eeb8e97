/*
 * Works out which day a check-in (a "punch") counts for, counts the current run of consecutive
 * punch days, and claims streak rewards from the server. fetchNotPunchDate and syncPunchDate
 * prefer the server's time and fall back to device time, and both turn a time into a yyMMdd day
 * through getPunchDateForTime, where a moment before 3 AM counts for yesterday if yesterday has no
 * punch. checkContinuousPunchDays zips reward status and supplement-card data from
 * fetchPunchStatus and hands them to countContinuousPunchDays. On the main thread it then requests
 * the 15-day and/or 25-day reward, or shows only the local reward dialog. When both rewards are
 * due, the 15-day request finishes before the 25-day one starts.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.format.DateUtils;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.PunchManager;
import cn.edu.garmero.wordsnet_d.account.WealthEarnHelper;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.enums.UserWealthEarnEnum;
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi;
import cn.edu.garmero.wordsnet_d.bean.json.PunchRewardStatusBean;
import cn.edu.garmero.wordsnet_d.bean.json.PunchSupplementCardBean;
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean;
import cn.edu.garmero.wordsnet_d.bean.json.SupplementDetail;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.PunchCalendarActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.PunchSlamActivity;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import cn.edu.garmero.wordsnet_d.ui.view.ScatterFlowerView;
import cn.edu.garmero.wordsnet_d.util.CrashReportingObserver;
import cn.edu.garmero.wordsnet_d.util.EmptyObserver;
import cn.edu.garmero.wordsnet_d.util.RxUtils;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;

import io.reactivex.annotations.NonNull;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡工具类
 */
public class PunchUtil {

    /**
     * 记录需要补签的这一天。
     */
    public static Observable<Integer> fetchNotPunchDate() {
        Logger.logPunch("recordNotPunchDate");
        // Offline, the day is taken from device time on an io thread; the -1 seed is thrown away
        // by the map.
        if (!NetworkMonitor.getInstance().isConnected()) {
            return Observable.just(-1)
                    .subscribeOn(Schedulers.io())
                    .map(integer -> getNotPunchDateLocal());
        } else {
            // Online, the server's "time" field picks the day. A false "success", a missing field
            // or bad JSON, and any error in the stream all fall back to the device-time path.
            return AppContainer.getInstance().api.getServerTime()
                    .subscribeOn(Schedulers.io())
                    .map(responseJsonStr -> {
                        int result;
                        try {
                            JSONObject jsonObj = new JSONObject(responseJsonStr);
                            boolean success = jsonObj.getBoolean("success");
                            long serverTimeMillis = jsonObj.getLong("time");
                            if (!success) {
                                result = getNotPunchDateLocal();
                            } else {
                                int newPunchDate = getPunchDateForTime(serverTimeMillis);
                                // A day without a punch is stored in preferences as pending and
                                // returned. An already-punched day yields -1, which means there is
                                // nothing to make up.
                                if (!WordDao.getInstance().hasPunchOutOn(newPunchDate)) {
                                    UserPreferences.addNoPunchDate(newPunchDate + "");
                                    result = newPunchDate;
                                } else {
                                    Logger.logPunch(newPunchDate + "已打卡");
                                    result = -1;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result = getNotPunchDateLocal();
                        }
                        return result;
                    })
                    .onErrorReturn(throwable -> getNotPunchDateLocal());
        }
    }

    /**
     * Same decision as the online branch but driven by device time. It first refuses (-1) when the
     * device clock looks moved back.
     */
    private static int getNotPunchDateLocal() {
        // 获取今日日期
        Logger.logPunch("recordNotPunchDateByLocalTime");
        // yyMMdd ints sort in calendar order because the year leads, so a plain < comparison
        // detects an earlier day.
        int curDate = DateUtil.getCurrentShortDateInt();
        // 返回打卡日期：3点前且昨天未打卡则是昨天，否则是今日的日期
        int newPunchDate = getPunchDateForTime(System.currentTimeMillis());
        // 获取最后一次打卡的日期
        int lastPunchDate = WordDao.getInstance().getLastPunchDate();
        // 同步时间
        int syncDateInt = DateUtil.toShortDateInt(UserPreferences.getSyncTime());
        // The clock counts as moved back when today is earlier than the last punch day or than the
        // last sync day. Each check is skipped while its stored value is 0, so a fresh install
        // passes.
        if ((lastPunchDate != 0 && curDate < lastPunchDate)
                || (UserPreferences.getSyncTime() != 0 && curDate < syncDateInt)) {
            Logger.logPunch("调过时间,need:" + newPunchDate + ",cur:" + curDate + ",last:" + lastPunchDate + ",sync:" + syncDateInt);
            return -1;
        }
        if (!WordDao.getInstance().hasPunchOutOn(newPunchDate)) {
            UserPreferences.addNoPunchDate(newPunchDate + "");
            return newPunchDate;
        } else {
            Logger.logPunch(newPunchDate + "已打卡");
            return -1;
        }
    }

    /**
     * 打卡奖励对话框
     * @param continuousPunchDays 连续打卡天数
     */
    private static void showPunchRewardDialog(Context context, int continuousPunchDays) {
        // 根据上下文加载弹窗布局
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_sheet_reward, null);
        // 初始化布局的每一个控件
        ScatterFlowerView scatter = contentView.findViewById(R.id.scatter);
        ImageView ivSuccess = contentView.findViewById(R.id.iv_success);
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        TextView tvContent = contentView.findViewById(R.id.tv_content);
        TextView tvSubmit = contentView.findViewById(R.id.tv_submit);

        // Full screen width with the bottom-sheet theme; tapping outside dismisses it.
        CenteredDialog dialog = new CenteredDialog(context, contentView, R.style.Theme_Dialog_BottomSheet, ScreenUtil.getScreenWidth());
        dialog.setCanceledOnTouchOutside(true);

        // 点击标题关闭弹窗并跳转到打卡大满贯页面
        tvTitle.setOnClickListener(v -> {
            dialog.dismiss();
            ActivityUtil.startActivity(context, PunchSlamActivity.class);
        });

        // 点击撒花视图关闭弹窗
        scatter.setOnClickListener(v -> dialog.dismiss());

        // 不同的打卡阶段，做个判断，然后来进行不同的布局代码的提交
        if (continuousPunchDays >= 25) {
            // Any streak of 25 or more shows the fixed number 25, and the button opens the punch
            // calendar screen.
            scatter.start();
            ivSuccess.setImageResource(R.drawable.icon_achievement2);
            tvTitle.setText("打卡大满贯成功!");
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("坚持连续打卡已有");
            ssb.append(makeHighlightSpan("25"));
            ssb.append("天，恭喜获得\n补签卡奖励");
            tvContent.setText(ssb);
            tvSubmit.setText("马上使用");
            tvSubmit.setOnClickListener(v -> {
                context.startActivity(new Intent(context, PunchCalendarActivity.class));
                dialog.dismiss();
            });
        } else if (continuousPunchDays >= 15) {
            // Streaks of 15 to 24 show the fixed number 15, and the button only closes the dialog.
            scatter.start();
            ivSuccess.setImageResource(R.drawable.icon_achievement1);
            tvTitle.setText("打卡大满贯");
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("坚持连续打卡已有");
            ssb.append(makeHighlightSpan("15"));
            ssb.append("天，恭喜获得\n50知米豆");
            tvContent.setText(ssb);
            tvSubmit.setText("知道了");
            tvSubmit.setOnClickListener(v -> dialog.dismiss());
        } else if (continuousPunchDays >= 3 && !UserPreferences.hasShowPunch3DaysDialog()) {
            ivSuccess.setImageResource(R.drawable.icon_achievement_punch);
            tvTitle.setText("打卡大满贯");
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("连续打卡第");
            ssb.append(makeHighlightSpan(continuousPunchDays + ""));
            ssb.append("天呦\n坚持连续打卡25天，获大礼包");
            tvContent.setText(ssb);
            tvSubmit.setText("知道了");
            tvSubmit.setOnClickListener(v -> dialog.dismiss());
            AnalyticsEvents.logPunchSlam(context, "3天提醒");
        }
        dialog.show();
        // 弹窗关闭时停止撒花动画
        dialog.setOnDismissListener(dialog1 -> {
            scatter.stop();
        });
        // Set after every call, including the 15 and 25 tiers, so once any reward dialog has
        // appeared the 3-day prompt stays off.
        UserPreferences.setHasShowPunch3DaysDialog(true);
    }

    /**
     * Acts only when both responses report success. At 25 or more, it claims both rewards if the
     * 15-day one (getRewardOne() == 1) is not yet taken, otherwise only the 25-day one. At 15 to
     * 24, it claims the 15-day reward only if not taken, and does nothing if taken. At 3 to 14, it
     * only shows the local dialog and makes no server call.
     */
    public static void checkContinuousPunchDays(AdBannerListener adBannerListener) {
        Logger.logPunch("PunchUtil.checkContinuousPunchDays()");
        fetchPunchStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashReportingObserver<Pair<BaseApi<PunchRewardStatusBean>, BaseApi<PunchSupplementCardBean>>>() {
                    @Override
                    public void onResult(@NonNull Pair<BaseApi<PunchRewardStatusBean>, BaseApi<PunchSupplementCardBean>> pair) {
                        Logger.logPunch("first.success:" + pair.first.success + ",second.success:" + pair.second.success);
                        if (pair.first.success && pair.second.success) {
                            Context context = ContextUtils.toContext(adBannerListener);
                            PunchRewardStatusBean punchRewardStatusBean = pair.first.getData();
                            // A null status bean counts as the 15-day reward not yet taken.
                            boolean hasGet15DaysReward = (punchRewardStatusBean != null && punchRewardStatusBean.getRewardOne() == 1);
                            int continuousPunchDays = PunchUtil.countContinuousPunchDays(pair.first.getData(), pair.second.getData());
                            if (continuousPunchDays >= 25) {
                                if (!hasGet15DaysReward) {
                                    PunchUtil.punchRewardBothMilestones(adBannerListener, punchRewardStatusBean);
                                } else {
                                    PunchUtil.punchRewardByDays(adBannerListener, 25, true, punchRewardStatusBean);
                                }
                            } else if (continuousPunchDays >= 15) {
                                if (!hasGet15DaysReward) {
                                    PunchUtil.punchRewardByDays(adBannerListener, 15, true, punchRewardStatusBean);
                                }
                            } else if (continuousPunchDays >= 3 && !UserPreferences.hasShowPunch3DaysDialog()) {
                                PunchUtil.showPunchRewardDialog(context, continuousPunchDays);
                            }
                        } else {
                            Logger.logPunch("first.message:" + pair.first.message + ",second.message:" + pair.second.message);
                        }
                    }
                });
    }

    /**
     * Requests the punch-type earning and subscribes with an empty observer, so the outcome is not
     * handled here.
     */
    public static void earnPunchWealth(AdBannerListener adBannerListener, boolean isNeedAnimation) {
        Logger.logPunch("punch checkEarnZmd");
        WealthEarnHelper.getInstance().earnWealth(adBannerListener, UserWealthEarnEnum.punch.type, isNeedAnimation)
                .subscribe(new EmptyObserver<>());
    }

    /**
     * 计算连续打卡的天数
     */
    public static int countContinuousPunchDays(PunchRewardStatusBean punchRewardStatusBean, PunchSupplementCardBean punchSupplementCardBean) {
        // The cutoff is a yyMMdd int, and only days after it count. It is the later of the day the
        // second reward was taken and the latest supplement-card day, so the streak restarts after
        // either. It stays 0, meaning no cutoff, when neither applies.
        int returnDateWhenRewardGet = 0;
        // 如果奖励状态不为空，且第二个奖励比0大，就获取领取第二个奖励的日期
        if (punchRewardStatusBean != null && punchRewardStatusBean.getRewardTwo() > 0) {
            returnDateWhenRewardGet = DateUtil.toShortDateInt(punchRewardStatusBean.getRewardTwoGetTime());
        }

        // 补签卡不为空，且补签卡的补签记录不为空
        if (punchSupplementCardBean != null && !punchSupplementCardBean.getSupplementDetail().isEmpty()) {
            try {
                // 对补签卡的补签时间进行倒序排序
                Collections.sort(punchSupplementCardBean.getSupplementDetail(), (o1, o2) -> -o1.getDateId().compareTo(o2.getDateId()));
                SupplementDetail d = punchSupplementCardBean.getSupplementDetail().get(0);
                if (d.getDateId() != null) {
                    String[] dateSplits = d.getDateId().split("T");
                    // 如果等于2的话，就转int类型，且补签卡的日期比领取第二个奖励的日期要晚的话，就用补签卡的日期来替换
                    if (dateSplits.length == 2) {
                        // Only an id with exactly one "T" is used; the part before it is parsed as
                        // the date int, and a non-number throws into the catch.
                        int n = Integer.parseInt(dateSplits[0]);
                        if (returnDateWhenRewardGet < n) {
                            returnDateWhenRewardGet = n;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure here keeps the cutoff from the reward time alone.
                e.printStackTrace();
            }
        }

        // 获取打卡日期
        List<Integer> punchDates = WordDao.getInstance().getPunchDates();
        // 对日期进行排序
        Collections.sort(punchDates);
        // 获取当前日期
        Calendar cal = Calendar.getInstance();
        // 今日未打卡则从昨天开始计算
        if (!WordDao.getInstance().hasPunchedToday()) {
            // An unpunched today does not break the streak; counting starts from yesterday
            // instead.
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        int date = DateUtil.toShortDateInt(cal.getTimeInMillis());
        // 逐天向前统计连续打卡天数
        int continuousPunchDays = 0;
        // Steps back one calendar day at a time while the day is punched and after the cutoff.
        // Example: today punched, yesterday punched, the day before missing gives 2. The same
        // history with today unpunched gives 1.
        while (punchDates.contains(date) && date > returnDateWhenRewardGet) {
            continuousPunchDays += 1;
            cal.add(Calendar.DAY_OF_MONTH, -1);
            date = DateUtil.toShortDateInt(cal.getTimeInMillis());
        }
        return continuousPunchDays;
    }

    /**
     * 生成高亮的文字样式
     */
    private static SpannableString makeHighlightSpan(String content) {
        // Both spans cover the whole text: a fixed foreground color and 1.1 times the surrounding
        // text size.
        SpannableString sp = new SpannableString(content);
        // 指定一个前景色
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FFDA4D")), 0, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // 1.1倍文字大小
        sp.setSpan(new RelativeSizeSpan(1.1f), 0, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * 获取打卡日期，是今天还是昨天
     */
    public static int getPunchDateForTime(long timeMillis) {
        // The three calendars and both day ints are built from timeMillis itself, not the current
        // clock, so passing server time gives server-relative days.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        Calendar calendar3 = DateUtil.getCalendarAt3AM(timeMillis);
        Calendar calendarEveryDayStart = DateUtil.getDayStartCalendar(timeMillis);
        int yesterday = DateUtil.getYesterdayShortInt(timeMillis);
        int today = DateUtil.toShortDateInt(timeMillis);
        // Both comparison calendars come from the same instant in the device zone; the 3 AM one
        // keeps its seconds and milliseconds.
        if (calendar.before(calendarEveryDayStart)) { // 表示时间在当天0点整之前
            Logger.logPunch("<0:yesterday");
            return yesterday;
        } else if (calendar.before(calendar3)) { // 表示时间是在今天0~3点
            // This branch reads local punch records, so before 3 AM the result depends on the
            // database as well as the clock. Example: at 01:30 with no punch yesterday it returns
            // yesterday's yyMMdd, and with a punch it returns today's.
            if (!WordDao.getInstance().hasPunchOutOn(yesterday)) {
                Logger.logPunch("0~3,yesterday no punch");
                return yesterday;
            } else {
                Logger.logPunch("0~3,yesterday has punch");
                return today;
            }
        } else { // 表示时间是在今天3~24点
            Logger.logPunch(">3:today");
            return today;
        }
    }

    /**
     * 依次领取15天和25天的打卡奖励
     * @param adBannerListener 广告监听器
     */
    private static void punchRewardBothMilestones(AdBannerListener adBannerListener, PunchRewardStatusBean punchRewardStatusBean) {
        // flatMap starts the 25-day request only after the 15-day response arrives, whatever its
        // success flag. An error in the first request ends the chain, and the dialog depends only
        // on the 25-day response.
        requestPunchReward(adBannerListener, 15, punchRewardStatusBean)
                .flatMap(simpleBean -> requestPunchReward(adBannerListener, 25, punchRewardStatusBean))
                .subscribe(new CrashReportingObserver<SimpleBean>() {
            @Override
            public void onResult(@NonNull SimpleBean simpleBean) {
                if (simpleBean.success) {
                    PunchUtil.showPunchRewardDialog(ContextUtils.toContext(adBannerListener), 25);
                }
            }
        });
    }

    /**
     * 同时请求打卡奖励状态和补签卡信息，并合并为一个结果
     */
    public static Observable<Pair<BaseApi<PunchRewardStatusBean>, BaseApi<PunchSupplementCardBean>>> fetchPunchStatus() {
        // 获取token
        String token = UserPreferences.getToken();
        // 获取打卡状态
        return AppContainer.getInstance().api.getPunchRewardStatus(token)
                .zipWith( // 获取补签卡信息
                        AppContainer.getInstance().api.getSupplementCard(token),
                        Pair::create
                ).subscribeOn(Schedulers.io());
    }

    /**
     * -1 means no day was given, so the day is resolved from server time and then punched. A false
     * "success" or bad JSON uses device time, and a failed time request punches by device time in
     * onError. Any other value is punched as given. Punch results go to empty observers.
     */
    public static void syncPunchDate(int notPunchDate) {
        if (notPunchDate == -1) { // 未指定日期时，从服务器获取时间来计算打卡日期
            AppContainer.getInstance().api.getServerTime()
                    .subscribeOn(Schedulers.io())
                    .map(responseJsonStr -> {
                        int result;
                        try { // 以JSON的形式解析服务器返回的文本
                            JSONObject jsonObj = new JSONObject(responseJsonStr);
                            // 获取请求是否成功
                            boolean success = jsonObj.getBoolean("success");
                            // 获取时间属性
                            long serverTimeMillis = jsonObj.getLong("time");
                            if (!success) {
                                // 按本地时间获取打卡日期
                                result = getPunchDateForTime(System.currentTimeMillis());
                            } else {
                                // 按服务器时间获取打卡日期
                                result = getPunchDateForTime(serverTimeMillis);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result = getPunchDateForTime(System.currentTimeMillis());
                        }
                        return result;
                    })
                    .subscribe(new CrashReportingObserver<Integer>() {
                        @Override
                        public void onResult(Integer integer) {
                            PunchManager.getInstance().punch(integer + "", 0).subscribe(new EmptyObserver<>());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Falls back after the parent handler runs, so a failed time request
                            // still records a punch.
                            super.onError(e);
                            // 按本地时间获取打卡日期
                            String result = getPunchDateForTime(System.currentTimeMillis()) + "";
                            PunchManager.getInstance().punch(result, 0).subscribe(new EmptyObserver<>());
                        }
                    });
        } else {
            // 上报指定日期的打卡
            PunchManager.getInstance().punch(notPunchDate + "", 0).subscribe(new EmptyObserver<>());
        }
    }

    /**
     * 请求打卡奖励
     * @param adBannerListener 广告
     * @param daysReward 奖励的天数
     */
    private static Observable<SimpleBean> requestPunchReward(AdBannerListener adBannerListener, int daysReward, PunchRewardStatusBean status) {
        // The date sent is the yyMMdd day in GMT+8, whatever the device zone. The response passes
        // through the RxUtils transformers before delivery, and analytics are logged only for a
        // successful 15 or 25 request.
        return AppContainer.getInstance().api.rewardPunch(
                UserPreferences.getToken(),
                DateUtil.getBeijingShortDateInt() + "",
                daysReward)
                .compose(RxUtils.bindLifecycle(adBannerListener))
                .compose(RxUtils.fetchWithCache(ContextUtils.toActivity(adBannerListener), ""))
                .compose(RxUtils.ioToMainTransformer())
                .doOnNext(simpleBean -> {
                    if (simpleBean.success) {
                        if (daysReward == 15) {
                            AnalyticsEvents.logPunchSlam(ContextUtils.toContext(adBannerListener), "获取15天奖励");
                        } else if (daysReward == 25) {
                            AnalyticsEvents.logPunchSlam(ContextUtils.toContext(adBannerListener), "获取25天奖励");
                        }

                    }
                });
    }

    /**
     * A single reward request; the dialog for that day count appears only when it succeeds and
     * showDialog is true.
     */
    private static void punchRewardByDays(AdBannerListener adBannerListener, int day, boolean showDialog, PunchRewardStatusBean punchRewardStatusBean) {
        requestPunchReward(adBannerListener, day, punchRewardStatusBean)
                .subscribe(new CrashReportingObserver<SimpleBean>() {
                    @Override
                    public void onResult(@NonNull SimpleBean simpleBean) {
                        Logger.logPunch("punchRewardByDays()," + "day:" + day + ",s:" + simpleBean.success + ",msg:" + simpleBean.message);
                        if (simpleBean.success && showDialog) {
                            PunchUtil.showPunchRewardDialog(ContextUtils.toContext(adBannerListener), day);
                        }
                    }
                });
    }

    /**
     * The longest run of consecutive days among the punch dates (yyMMdd ints, sorted ascending,
     * each once).
     */
    public static int calcMaxStreak(List<Integer> punchDays) {
        // Each date becomes a whole-day number, and a run grows only when a day is exactly one
        // more than the previous one. Any gap or repeated date resets the run to 1. An empty list
        // gives 0. Example: day numbers N, N+1, N+3 give runs 1, 2, 1, so the result is 2.
        int max = 0;
        int run = 0;
        // Long.MIN_VALUE + 1 can match no real day number, so the first date always starts a run
        // of 1.
        long previousDay = Long.MIN_VALUE;
        // UTC has no daylight-saving shifts, so every midnight divides exactly by DAY_IN_MILLIS
        // and month or year boundaries still differ by 1.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        for (int date : punchDays) {
            calendar.clear();
            // yy maps to 2000 + yy; the month is zero-based, hence the - 1.
            calendar.set(2000 + date / 10000, date / 100 % 100 - 1, date % 100);
            long day = calendar.getTimeInMillis() / DateUtils.DAY_IN_MILLIS;
            run = day == previousDay + 1 ? run + 1 : 1;
            previousDay = day;
            max = Math.max(max, run);
        }
        return max;
    }
}
