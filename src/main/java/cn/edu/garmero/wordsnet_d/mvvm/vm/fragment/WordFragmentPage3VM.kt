package cn.edu.garmero.wordsnet_d.mvvm.vm.fragment

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.t
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppHolder
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseDetail
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseStatistics
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseStatisticsContent
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseStatus
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseTask
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampReturnMoney
import cn.edu.garmero.wordsnet_d.db.AppConfig
import cn.edu.garmero.wordsnet_d.db.essay.EssayFactory
import cn.edu.garmero.wordsnet_d.mvvm.vm.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.util.CampTaskManager
import cn.edu.garmero.wordsnet_d.util.TimeUtil
import g.a.v.d_2
import org.json.JSONObject

class WordFragmentPage3VM(application: Application) : BaseViewModel(application) {

    private val guideLiveData = t<Boolean>()
    private val unlockLiveData = t<Boolean>()
    private val moneyLiveData = t<CampReturnMoney>()
    private val detailAndDayLiveData = t<Pair<CampCourseDetail, Int>>()
    private val taskLiveData = t<CampCourseTask>()
    private val finishLiveData = t<Boolean>()
    private val reviewLiveData = t<Boolean>()
    private val startTimeLiveData = t<Pair<Long, String>>()
    private val todayDoneLiveData = t<Boolean>()
    private var todayStatistics: CampCourseStatistics? = null

    private var campId: Int? = null
    private var courseDetail: CampCourseDetail? = null
    private var dayId: Int? = null


    fun getTimeLiveData(): t<Pair<Long, String>> {
        return startTimeLiveData
    }

    fun setId(id: Int?) {
        campId = id
    }

    fun getId(): Int? {
        return campId
    }

    fun getDetailAndDay(): t<Pair<CampCourseDetail, Int>> {
        return detailAndDayLiveData
    }

    fun getTaskLive(): t<CampCourseTask> {
        return taskLiveData
    }

    fun getFinishLive(): t<Boolean> {
        return finishLiveData
    }

    fun getRefundLive(): t<Boolean> {
        return reviewLiveData
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // The course reloads on every resume, but only once setId has given a campId.
        if (campId != null) {
            loadCourse()
        }
    }

    fun getTodayDoneLive(): t<Boolean> {
        return todayDoneLiveData
    }

    fun getUnlockLive(): t<Boolean> {
        return unlockLiveData
    }

    fun getGuideLive(): t<Boolean> {
        return guideLiveData
    }

    fun getMoneyLive(): t<CampReturnMoney> {
        return moneyLiveData
    }

    // 将课程状态更新为已开营，然后显示今日任务
    fun onOpen() {
        // This shows the task from the courseDetail cached by loadCourse without reloading, so
        // loadCourse must have succeeded first.
        requestStatus(CampCourseStatus.OPEN.status) {
            todayDoneLiveData.a(true)
            taskLiveData.a(courseDetail!!.task)
            guideLiveData.a(true)
        }
    }



    private fun saveRefreshTodayDone() {
        val disposable = AppHolder.getInstance().commonService
            .getCampReturnMoney(AppConfig.getToken(), campId!!)
            .b(g.a.b0.a.b())
            .a(loadingTransformer())
            .a(d_2 { base ->
                if (base.success) {
                    // Refund info is published only on success. Failures are just logged.
                    moneyLiveData.a(base.data)
                }
            }, d_2<Throwable> { throwable ->
                throwable.printStackTrace()
            })

        g.a.a0.a.a(disposable, disposables)
    }

    fun checkSyncTime() {
        // The final save is sent only once the device clock matches server time.
        fetchServerTime {
            saveTask(true)
        }

    }

    fun onGuide() {
        // The course is reloaded so the next stage is picked from the updated status.
        requestStatus(CampCourseStatus.GUIDE.status) {
            loadCourse()
        }
    }

    fun queryReturnState(flag: Boolean) {
        val disposable = AppHolder.getInstance().commonService
                .requestCampRefund(AppConfig.getToken(), campId!!)
                .b(g.a.b0.a.b())
                .a(loadingTransformer())
                .a(d_2 { base ->
                        if (base.success) {
                            // The stored value is the caller's flag, not anything taken from the
                            // response.
                            reviewLiveData.a(flag)
                        } else {
                            val msg = getApplication<Application>().getString(R.string.bad_network)
                            showTitle(msg)
                        }
                }, d_2<Throwable> { throwable ->
                    throwable.printStackTrace()
                    val msg = getApplication<Application>().getString(R.string.bad_network)
                    showTitle(msg)
                })

        g.a.a0.a.a(disposable, disposables)
    }

    fun saveTask(finish: Boolean) {

        // Today's entry exists only after a full loadCourse. Without it nothing is sent, and only
        // a finishing save reports the problem.
        if (todayStatistics == null) {
            if (finish) {
                showTitle(getApplication<Application>().getString(R.string.bad_network))
            }
            return
        }

        val api = AppHolder.getInstance().commonService
        val observable = api.saveCampCourseStatistics(
            AppConfig.getToken(), campId!!, TimeUtil.getTodayDateId(),
                AppHolder.getInstance().gson.toJson(todayStatistics?.content ?: "") ?: ""
                , finish).b(g.a.b0.a.b())

        // Only finishing saves show loading and error messages. Progress saves stay silent.
        val disposable = (if (finish) {
                observable.a(loadingTransformer())
        } else {
                observable
        }).a(d_2 { base ->
                if (base.success) {
                    if (finish) {
                        showTitle("恭喜完成今日任务！")
                        todayStatistics?.haveFinish = true
                        finishLiveData.a(true)

                        todayStatistics?.let {
                            // Finishing the final course day triggers a fetch of the refund info.
                            if (it.dateId == TimeUtil.getDateId(courseDetail!!.endTime)) {
                                // 最后一天完成后获取返现信息
                                saveRefreshTodayDone()
                            }
                        }
                    }
                } else {
                    if (finish) {
                        val msg = getApplication<Application>().getString(R.string.bad_network)
                        showTitle(msg)
                    }
                }
        }, d_2<Throwable> { throwable ->
                throwable.printStackTrace()
                if (finish) {
                    val msg = getApplication<Application>().getString(R.string.bad_network)
                    showTitle(msg)
                }
        })

        g.a.a0.a.a(disposable, disposables)
    }

    fun onOath() {
        requestStatus(CampCourseStatus.OATH.status) {
            unlockLiveData.a(true)
        }
    }

    /**
     * Reloads only after the server clock check passes. Each branch below returns early, so their
     * order decides which single screen state a course lands in.
     */
    private fun loadCourse() {
        if (campId == null) return
        fetchServerTime { time ->
            val api = AppHolder.getInstance().commonService
            val disposable = api.getCampCourseDetail(AppConfig.getToken(), campId!!)
                    .a(loadingTransformer())
                    .b(g.a.b0.a.b())
                    .a(d_2 { base ->
                        if (base.success && base.data != null) {
                            // 获取数据成功处理
                            courseDetail = base.data
                            //未开始
                            if (courseDetail!!.status == CampCourseStatus.NOT_START.getStatus()) {
                                startTimeLiveData.a(Pair<Long, String>(courseDetail!!.startTime, courseDetail!!.wechat))
                                return@d_2 //跳过后面逻辑
                            }

                            todayDoneLiveData.a(true)
                            taskLiveData.a(courseDetail!!.task)

                            // This compares against the server time passed in, not the device
                            // clock. An overdue course that is not marked FINISH goes straight to
                            // the refund info and never reaches the task setup below.
                            if (courseDetail?.status != CampCourseStatus.FINISH.getStatus()
                                && time > courseDetail!!.endTime ) {
                                //未标记结营但已超过结束时间，获取返现信息
                                saveRefreshTodayDone()
                                return@d_2
                            }

                            //没点立志
                            if (courseDetail!!.status < CampCourseStatus.OATH.getStatus()) {
                                guideLiveData.a(true)
                                return@d_2
                            }

                            //没看引导
                            if (courseDetail!!.status < CampCourseStatus.GUIDE.getStatus()) {
                                unlockLiveData.a(true)
                                return@d_2
                            }

                            val statics = courseDetail!!.getStatics()

                            // 给所有数据排序
                            if (statics.size > 1) {
                                statics.sortWith(compareBy { it.dateId })
                            }

                            // getStatics() is read again here. This is the latest day only if it
                            // returns the same list that was just sorted in place.
                            val lastStatics = courseDetail!!.getStatics().lastOrNull()
                            // 最后一天学习情况如果已经完成，就走已经进行完成任务的流程
                            if (lastStatics != null &&
                                lastStatics.dateId == (TimeUtil.getDateId(courseDetail!!.endTime)) &&
                                    lastStatics.haveFinish) {
                                saveRefreshTodayDone()
                                return@d_2
                            }

                            // 应用到所有数据上
                            courseDetail?.getStatics()?.forEach { statistics ->
                                statistics.apply {
                                    // Progress counters come from CampTaskManager for each day's
                                    // dateId, so the values the server sent are overwritten
                                    // locally.
                                    wordLearn = CampTaskManager.getWordLearn(dateId)
                                    wordHasReview = CampTaskManager.getWordHasReview(dateId)
                                    readArticle = CampTaskManager.getReadArticle(dateId)
                                }
                            }

                            // 今天的数据
                            val today = TimeUtil.getTodayDateId()
                            todayStatistics = courseDetail!!.getStatics().firstOrNull { it.dateId == today }

                            // 初始化今日课程
                            if (todayStatistics == null) {
                                val wordLearn = CampTaskManager.getWordLearnTask()
                                val wordReview = CampTaskManager.getWordReviewTask()
                                val articles = CampTaskManager.getArticleTask(wordReview)
                                val readTimeTask = EssayFactory.getInstance().getReadTimeTask()
                                val content = CampCourseStatisticsContent(articles)

                                todayStatistics =
                                    CampCourseStatistics(
                                        campId!!, today, content,
                                            wordReview, wordLearn, readTimeTask, false
                                    )
                                courseDetail!!.getStatics().add(todayStatistics!!)
                                CampTaskManager.syncCampStatistics(campId!!, false).i()
                            }

                            // 计算今天是第几天
                            dayId = TimeUtil.getDayCount(courseDetail!!.startTime, System.currentTimeMillis())
                            // 刷新视图数据
                            detailAndDayLiveData.a(Pair<CampCourseDetail, Int>(courseDetail!!, dayId!! - 1))
                        } else {
                            setRetryListener(null) {
                                loadCourse()
                            }
                        }
                    }, d_2<Throwable> { throwable ->
                        throwable.printStackTrace()
                        setRetryListener(null) {
                            loadCourse()
                        }
                    })

            g.a.a0.a.a(disposable, disposables)
        }
    }

    /**
     * The callback runs only when the response reports success and the clock check passes. When
     * success is false, no message and no retry follow.
     */
    private fun fetchServerTime(function: (Long) -> Unit) {
        val api = AppHolder.getInstance().commonService
        val disposable = api.getServerTime()
            .b(g.a.b0.a.b())
            .a(d_2<String>{ string ->
                val `object` = JSONObject(string)
                if ((`object`.getBoolean("success"))) {
                    val time = `object`.getLong("time")
                    if (TimeUtil.isTimeMatched(
                            time,
                            System.currentTimeMillis()
                        )
                    ) {
                        function(time)
                    } else {
                        showTitle("请将手机时间调为正确时间")
                        // Retry always reloads the course, even when the caller was checkSyncTime.
                        setRetryListener(null) { loadCourse() }
                    }
                }
            }, d_2<Throwable> { throwable ->
                throwable.printStackTrace()
                val msg = getApplication<Application>().getString(R.string.bad_network)
                showTitle(msg)
                setRetryListener(null) { loadCourse() }
            })

        g.a.a0.a.a(disposable, disposables)
    }


    /**
     * The callback runs only on a successful response. Both failure paths show bad_network and
     * nothing else. campId must already be set.
     */
    private fun requestStatus(status: Int, function: () -> Unit) {
        val api = AppHolder.getInstance().commonService
        val disposable = api.updateCampCourseStatus(AppConfig.getToken(), campId!!, status)
                .b(g.a.b0.a.b())
                .a(loadingTransformer())
                .a(d_2 { base ->
                        if (base.success) {
                            function()
                        } else {
                            val msg = getApplication<Application>().getString(R.string.bad_network)
                            showTitle(msg)
                        }
                }, d_2<Throwable> { throwable ->
                    throwable.printStackTrace()
                    val msg = getApplication<Application>().getString(R.string.bad_network)
                    showTitle(msg)
                })

        g.a.a0.a.a(disposable, disposables)
    }

}
