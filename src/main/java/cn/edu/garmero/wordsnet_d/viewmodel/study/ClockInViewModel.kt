/*
 * Runs the clock-in screen after a study session. handleStudyState works on an IO coroutine and
 * takes one of two paths: it checks today's punch record and loads the stats summary if the user
 * has not punched yet, or it turns the elapsed time into a rest tip. It then may request an ad.
 * punchCard starts a punch when the device is online, and the outcome reaches punchResult only
 * through mCallback. handleStudyState registers mCallback with PunchManager and onCleared removes
 * it.
 */
package cn.edu.garmero.wordsnet_d.viewmodel.study

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.account.PunchManager
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd
import cn.edu.garmero.wordsnet_d.callback.ActionListener
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.examrun.ClockInStatsViewModel
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor
import cn.edu.garmero.wordsnet_d.util.PunchUtil
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils
import cn.edu.garmero.wordsnet_d.util.ad.AdManager
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 打卡页：上报打卡结果，并根据学习时长展示鼓励文案、按需拉取广告。
 */
class ClockInViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Source of the stats summary; timeText mirrors its summaryText, which is filled when
     * handleStudyState calls loadSummary.
     */
    private val repo = ClockInStatsViewModel()

    /** 打卡统计摘要文本 */
    val timeText: LiveData<CharSequence> = repo.summaryText.let {
        MediatorXFactor(it)
    }

    /** 当日是否已打卡 */
    val checkedState = MutableLiveData<Boolean>()

    /** 鼓励文案（标题、正文、学习时长是否已达 20 分钟） */
    val restTip = MutableLiveData<Triple<String, String, Boolean>>()

    /** 广告数据 */
    val adData = MutableLiveData<CustomAd>()

    /** 打卡结果 */
    val punchResult = MutableLiveData<Boolean>()

    /** 连续学习分钟数对应的鼓励文案 */
    private val restMessages = mapOf(
        20 to ("您已经连续学习了20分钟" to "每天的学习任务，分多次进行效果更佳"),
        40 to ("您已经连续学习了40分钟" to "适当休息，学习更轻松"),
        60 to ("您已经连续学习了1个小时" to "让您的眼睛休息一会吧"),
        80 to ("您已经连续学习了80分钟" to "逆天的学霸，我们做朋友吧")
    )

    /**
     * Fetches one random text-position ad, subscribes on IO, delivers it on the main thread and
     * publishes it to adData; the request is only built inside the block handed to
     * AdManager.showIfAllowed.
     */
    private fun requestAd() {
        AdManager.showIfAllowed {
            AdManager.getRandomAd(AdConstants.POSITION_TEXT)
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(object : CrashReportingObserver<CustomAd>() {
                    override fun onResult(customAd: CustomAd) {
                        adData.postValue(customAd)
                    }
                })
        }
    }

    /**
     * Splits milliseconds into whole minutes m and leftover seconds s; e.g. 150000 ms gives sec
     * 150, m 2 and s 30 (150 % 120), and since 2 is not a key the tip reads 您刚才学习了2分30秒 with flag
     * false.
     */
    private fun updateRestTip(duration: Long) {
        val sec = duration / 1000
        val m = (sec / 60).toInt()
        val s = if (m > 0) sec % (m * 60) else sec

        // Only exact minute counts 20, 40, 60 or 80 pick a canned message; 25 minutes falls to the
        // else branch but still sets the flag true because m >= 20.
        if (restMessages.containsKey(m)) {
            val (title, content) = restMessages[m]!!
            restTip.postValue(Triple(title, content, true))
        } else {
            val time = if (m == 0) "${s}秒" else "${m}分${s}秒"
            val content = "您刚才学习了$time"
            restTip.postValue(Triple(content, "", m >= 20))
        }
    }

    /**
     * 根据是完成学习还是中途休息，更新打卡状态与鼓励文案。
     * @param isStudy true: 完成学习, false: 中途休息
     * @param duration 学习时长 (毫秒)
     */
    fun handleStudyState(isStudy: Boolean, duration: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            // Lets punch outcomes from PunchManager reach punchResult via mCallback.
            PunchManager.getInstance().addListener(mCallback)

            // Ads are requested by default; only the not-yet-punched study path turns this off, so
            // the punch prompt appears without an ad.
            var needRequestAd = true

            if (isStudy) {
                UserPreferences.setFirstTimeStudyNewBook(false)

                // Already punched today logs a rest event; otherwise the summary is loaded for the
                // punch prompt.
                val isChecked = WordDao.getInstance().hasPunchedToday()
                if (isChecked) {
                    AnalyticsEvents.logStudyRest(getApplication<Application>(), "完成页")
                } else {
                    repo.loadSummary()
                    AnalyticsEvents.logPunchEvent("show")
                    needRequestAd = false
                }
                checkedState.postValue(isChecked)
            } else {
                updateRestTip(duration)
                AnalyticsEvents.logStudyRest(getApplication<Application>(), "休息一会")
            }

            if (needRequestAd) {
                requestAd()
            }
        }
    }

    /**
     * 触发打卡
     */
    fun punchCard(form: Int) {
        // Offline, the punch fails at once with an error and punchResult false; online, nothing is
        // posted here and the result arrives later only via mCallback.
        if (NetworkMonitor.getInstance().isConnected()) {
            showLoading("正在打卡...")
            PunchUtil.syncPunchDate(form)
        } else {
            showError("打卡失败，请确认网络是否连接")
            punchResult.postValue(false)
        }
        AnalyticsEvents.logPunchEvent("click")
    }

    /**
     * onSelect reports success and onCancel reports failure, each clearing the loading message
     * first.
     */
    private val mCallback = object : ActionListener {
        override fun onConfirm() {
            showLoading("正在打卡...")
        }

        override fun onSelect(name: String?) {
            clearLoadingMessage()
            punchResult.postValue(true)
        }

        override fun onCancel() {
            clearLoadingMessage()
            punchResult.postValue(false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        PunchManager.getInstance().removeListener(mCallback)
    }
}

/** 将 [ClockInStatsViewModel] 的摘要文本映射为 CharSequence */
private fun MediatorXFactor(source: LiveData<CharSequence>): LiveData<CharSequence> {
    // Passes each summary through unchanged; the mapped LiveData only follows the source while it
    // has an active observer.
    return Transformations.map(source) { it as CharSequence }
}
