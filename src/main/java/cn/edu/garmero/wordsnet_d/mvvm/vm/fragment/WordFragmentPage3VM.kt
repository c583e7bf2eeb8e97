/*
 * View model for a study-camp course page: it loads the camp's course detail, picks which screen
 * state to post from the course status, and saves or finishes the day's study statistics. Most
 * loads first fetch the server clock and go on only when it matches the device clock, so
 * device-time mismatches stop the flow with a message and a retry. The fields campId, courseDetail
 * and todayStatistics are shared state: setId must supply the id before anything loads, loadCourse
 * fills courseDetail and todayStatistics, and onOpen, saveTask and checkSyncTime depend on those
 * values being present. Every network result reaches the view only through the posted LiveData
 * values or the status text and retry callbacks.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.fragment

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseDetail
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseStatistics
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseStatisticsContent
import cn.edu.garmero.wordsnet_d.bean.json.CampCourseStatus
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseTask
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampReturnMoney
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.vm.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.util.CampTaskManager
import cn.edu.garmero.wordsnet_d.util.DateFormatter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class WordFragmentPage3VM(application: Application) : BaseViewModel(application) {

    private val guideLiveData = MutableLiveData<Boolean>()
    private val unlockLiveData = MutableLiveData<Boolean>()
    private val moneyLiveData = MutableLiveData<CampReturnMoney>()
    private val detailAndDayLiveData = MutableLiveData<Pair<CampCourseDetail, Int>>()
    private val taskLiveData = MutableLiveData<CampCourseTask>()
    private val finishLiveData = MutableLiveData<Boolean>()
    private val reviewLiveData = MutableLiveData<Boolean>()
    private val startTimeLiveData = MutableLiveData<Pair<Long, String>>()
    private val todayDoneLiveData = MutableLiveData<Boolean>()
    /**
     * Today's entry from the course statistics, found or created in loadCourse; while it is null,
     * saveTask sends nothing.
     */
    private var todayStatistics: CampCourseStatistics? = null

    /**
     * Camp id from setId; the network calls use it with !!, so they need it set first.
     */
    private var campId: Int? = null
    private var courseDetail: CampCourseDetail? = null
    private var dayId: Int? = null


    fun getTimeLiveData(): MutableLiveData<Pair<Long, String>> {
        return startTimeLiveData
    }

    fun setId(id: Int?) {
        campId = id
    }

    fun getId(): Int? {
        return campId
    }

    fun getDetailAndDay(): MutableLiveData<Pair<CampCourseDetail, Int>> {
        return detailAndDayLiveData
    }

    fun getTaskLive(): MutableLiveData<CampCourseTask> {
        return taskLiveData
    }

    fun getFinishLive(): MutableLiveData<Boolean> {
        return finishLiveData
    }

    fun getRefundLive(): MutableLiveData<Boolean> {
        return reviewLiveData
    }

    /**
     * Runs on each ON_RESUME of the observed lifecycle and reloads the course, but only once setId
     * has given a non-null id.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (campId != null) {
            loadCourse()
        }
    }

    fun getTodayDoneLive(): MutableLiveData<Boolean> {
        return todayDoneLiveData
    }

    fun getUnlockLive(): MutableLiveData<Boolean> {
        return unlockLiveData
    }

    fun getGuideLive(): MutableLiveData<Boolean> {
        return guideLiveData
    }

    fun getMoneyLive(): MutableLiveData<CampReturnMoney> {
        return moneyLiveData
    }

    // 将课程状态更新为已开营，然后显示今日任务
    fun onOpen() {
        // Uses courseDetail!! inside the callback, so a course must already have loaded
        // successfully through loadCourse.
        requestStatus(CampCourseStatus.OPEN.status) {
            todayDoneLiveData.postValue(true)
            taskLiveData.postValue(courseDetail!!.task)
            guideLiveData.postValue(true)
        }
    }



    /**
     * Fetches the return-money info and posts it only when the response reports success; a failed
     * response is ignored and an error is just printed, with no message or retry.
     */
    private fun saveRefreshTodayDone() {
        val disposable = AppContainer.getInstance().api
            .getCampReturnMoney(UserPreferences.getToken(), campId!!)
            .subscribeOn(Schedulers.io())
            .compose(loading())
            .subscribe(Consumer { base ->
                if (base.success) {
                    moneyLiveData.postValue(base.data)
                }
            }, Consumer<Throwable> { throwable ->
                throwable.printStackTrace()
            })

        disposables.add(disposable)
    }

    /**
     * The server time passed to the callback is unused; the clock check only gates a final save.
     * On a mismatch or error, the retry shown calls loadCourse, not this method.
     */
    fun checkSyncTime() {
        fetchServerTime {
            saveTask(true)
        }

    }

    fun onGuide() {
        requestStatus(CampCourseStatus.GUIDE.status) {
            loadCourse()
        }
    }

    /**
     * Asks for a refund and, on success, posts the caller's flag unchanged. A failed response and
     * a thrown error both show the network-error text.
     */
    fun queryReturnState(flag: Boolean) {
        val disposable = AppContainer.getInstance().api
                .requestCampRefund(UserPreferences.getToken(), campId!!)
                .subscribeOn(Schedulers.io())
                .compose(loading())
                .subscribe(Consumer { base ->
                        if (base.success) {
                            reviewLiveData.postValue(flag)
                        } else {
                            val msg = getApplication<Application>().getString(R.string.bad_network)
                            setStatusText(msg)
                        }
                }, Consumer<Throwable> { throwable ->
                    throwable.printStackTrace()
                    val msg = getApplication<Application>().getString(R.string.bad_network)
                    setStatusText(msg)
                })

        disposables.add(disposable)
    }

    /**
     * With finish false this is a silent background save: no loading overlay and no messages on
     * failure. With finish true it shows the loading overlay and reports both success and failure.
     */
    fun saveTask(finish: Boolean) {

        // Nothing can be saved before loadCourse has found or built today's entry; only a
        // finishing save tells the user.
        if (todayStatistics == null) {
            if (finish) {
                setStatusText(getApplication<Application>().getString(R.string.bad_network))
            }
            return
        }

        val api = AppContainer.getInstance().api
        // Sends the token, camp id, today's date id, the JSON form of today's content and the
        // finish flag.
        val observable = api.saveCampCourseStatistics(
            UserPreferences.getToken(), campId!!, DateFormatter.getTodayDateId(),
                AppContainer.getInstance().gson.toJson(todayStatistics?.content ?: "") ?: ""
                , finish).subscribeOn(Schedulers.io())

        val disposable = (if (finish) {
                observable.compose(loading())
        } else {
                observable
        }).subscribe(Consumer { base ->
                if (base.success) {
                    if (finish) {
                        setStatusText("恭喜完成今日任务！")
                        // The local entry is marked finished right away, so later saves and checks
                        // see it as done without reloading.
                        todayStatistics?.haveFinish = true
                        finishLiveData.postValue(true)

                        todayStatistics?.let {
                            // Only when today's date id equals the date id of the course end time,
                            // that is on the last day, does finishing also load the return money.
                            if (it.dateId == DateFormatter.toDateId(courseDetail!!.endTime)) {
                                // 最后一天完成后获取返现信息
                                saveRefreshTodayDone()
                            }
                        }
                    }
                } else {
                    if (finish) {
                        val msg = getApplication<Application>().getString(R.string.bad_network)
                        setStatusText(msg)
                    }
                }
        }, Consumer<Throwable> { throwable ->
                throwable.printStackTrace()
                if (finish) {
                    val msg = getApplication<Application>().getString(R.string.bad_network)
                    setStatusText(msg)
                }
        })

        disposables.add(disposable)
    }

    fun onOath() {
        requestStatus(CampCourseStatus.OATH.status) {
            unlockLiveData.postValue(true)
        }
    }

    private fun loadCourse() {
        if (campId == null) return
        // The course detail is requested only after the server time is checked. That time is then
        // compared with endTime to detect a course that has run out.
        fetchServerTime { time ->
            val api = AppContainer.getInstance().api
            val disposable = api.getCampCourseDetail(UserPreferences.getToken(), campId!!)
                    .compose(loading())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer { base ->
                        if (base.success && base.data != null) {
                            // 获取数据成功处理
                            courseDetail = base.data
                            //未开始
                            if (courseDetail!!.status == CampCourseStatus.NOT_START.status) {
                                // A course that has not started only gets its start time and
                                // wechat value posted; none of the later steps run.
                                startTimeLiveData.postValue(Pair<Long, String>(courseDetail!!.startTime, courseDetail!!.wechat))
                                return@Consumer //跳过后面逻辑
                            }

                            // These two values are posted for every started course, before any of
                            // the end, oath or guide branches below return.
                            todayDoneLiveData.postValue(true)
                            taskLiveData.postValue(courseDetail!!.task)

                            // The course is past its end by server time but not marked finished.
                            // The return money is loaded and daily setup is skipped.
                            if (courseDetail?.status != CampCourseStatus.FINISH.status
                                && time > courseDetail!!.endTime ) {
                                //未标记结营但已超过结束时间，获取返现信息
                                saveRefreshTodayDone()
                                return@Consumer
                            }

                            //没点立志
                            if (courseDetail!!.status < CampCourseStatus.OATH.status) {
                                guideLiveData.postValue(true)
                                return@Consumer
                            }

                            //没看引导
                            if (courseDetail!!.status < CampCourseStatus.GUIDE.status) {
                                unlockLiveData.postValue(true)
                                return@Consumer
                            }

                            val statics = courseDetail!!.statics

                            // 给所有数据排序
                            if (statics.size > 1) {
                                // Sorts in place by ascending dateId, for example date ids 5, 3, 4
                                // become 3, 4, 5, so the last element is the latest day.
                                statics.sortWith(compareBy { it.dateId })
                            }

                            // statics is read again here. This is the latest day only if it
                            // returns the same list that was just sorted in place.
                            val lastStatics = courseDetail!!.statics.lastOrNull()
                            // 最后一天学习情况如果已经完成，就走已经进行完成任务的流程
                            if (lastStatics != null &&
                                lastStatics.dateId == (DateFormatter.toDateId(courseDetail!!.endTime)) &&
                                    lastStatics.haveFinish) {
                                saveRefreshTodayDone()
                                return@Consumer
                            }

                            // 应用到所有数据上
                            courseDetail?.statics?.forEach { statistics ->
                                statistics.apply {
                                    wordLearn = CampTaskManager.getWordLearn(dateId)
                                    wordHasReview = CampTaskManager.getWordHasReview(dateId)
                                    readArticle = CampTaskManager.getReadArticle(dateId)
                                }
                            }

                            // 今天的数据
                            val today = DateFormatter.getTodayDateId()
                            // Picks today's entry by exact date id; when the server has none, one
                            // is created below.
                            todayStatistics = courseDetail!!.statics.firstOrNull { it.dateId == today }

                            // 初始化今日课程
                            if (todayStatistics == null) {
                                // The article task is derived from the review task, so the review
                                // task must be fetched first.
                                val wordLearn = CampTaskManager.getWordLearnTask()
                                val wordReview = CampTaskManager.getWordReviewTask()
                                val articles = CampTaskManager.getArticleTask(wordReview)
                                val readTimeTask = CampTaskManager.getReadTimeTask()
                                val content = CampCourseStatisticsContent(articles)

                                todayStatistics =
                                    CampCourseStatistics(
                                        campId!!, today, content,
                                            wordReview, wordLearn, readTimeTask, false
                                    )
                                // The new entry is appended after sorting, so the list stays
                                // ordered only if today is later than every stored day.
                                courseDetail!!.statics.add(todayStatistics!!)
                                // Starts CampTaskManager's statistics sync for this camp; nothing
                                // here observes its result.
                                CampTaskManager.syncCampStatistics(campId!!, false).subscribe()
                            }

                            // 计算今天是第几天
                            dayId = DateFormatter.getDayCount(courseDetail!!.startTime, System.currentTimeMillis())
                            // 刷新视图数据
                            detailAndDayLiveData.postValue(Pair<CampCourseDetail, Int>(courseDetail!!, dayId!! - 1))
                        } else {
                            // A failed response or missing data offers a retry that reruns the
                            // whole load, including the server-time check.
                            showRetry(null) {
                                loadCourse()
                            }
                        }
                    }, Consumer<Throwable> { throwable ->
                        throwable.printStackTrace()
                        showRetry(null) {
                            loadCourse()
                        }
                    })

            disposables.add(disposable)
        }
    }

    /**
     * Runs the callback only when the server replies with success and a time that DateFormatter
     * accepts as matching the device clock. A reply with success false does nothing at all: no
     * callback, message or retry.
     */
    private fun fetchServerTime(function: (Long) -> Unit) {
        val api = AppContainer.getInstance().api
        val disposable = api.getServerTime()
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<String>{ string ->
                val `object` = JSONObject(string)
                if ((`object`.getBoolean("success"))) {
                    val time = `object`.getLong("time")
                    if (DateFormatter.isTimeMatched(
                            time,
                            System.currentTimeMillis()
                        )
                    ) {
                        function(time)
                    } else {
                        setStatusText("请将手机时间调为正确时间")
                        // Whatever the caller was, the retry always reruns loadCourse.
                        showRetry(null) { loadCourse() }
                    }
                }
            }, Consumer<Throwable> { throwable ->
                throwable.printStackTrace()
                val msg = getApplication<Application>().getString(R.string.bad_network)
                setStatusText(msg)
                showRetry(null) { loadCourse() }
            })

        disposables.add(disposable)
    }


    /**
     * Sends the new course status and runs the callback only on a successful response. Any failure
     * shows the network-error text with no retry, and the local courseDetail status is not changed
     * here.
     */
    private fun requestStatus(status: Int, function: () -> Unit) {
        val api = AppContainer.getInstance().api
        val disposable = api.updateCampCourseStatus(UserPreferences.getToken(), campId!!, status)
                .subscribeOn(Schedulers.io())
                .compose(loading())
                .subscribe(Consumer { base ->
                        if (base.success) {
                            function()
                        } else {
                            val msg = getApplication<Application>().getString(R.string.bad_network)
                            setStatusText(msg)
                        }
                }, Consumer<Throwable> { throwable ->
                    throwable.printStackTrace()
                    val msg = getApplication<Application>().getString(R.string.bad_network)
                    setStatusText(msg)
                })

        disposables.add(disposable)
    }

}
