/*
 * Tracks reading time. On the first start, today's stored total is read; from then on a Timer adds
 * the elapsed time to that total every minute and posts it, formatted, to timeLiveData. stop adds
 * the time since the last start to totalMillis, records it in StatisticsDao under the minute start
 * was called, then cancels the timer. Calls to start and stop are expected to alternate.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.database.StatisticsDao
import java.util.Timer
import java.util.TimerTask

internal class ReadingTimer(val timeLiveData: MutableLiveData<String>) {

    private var running = false
    private var startTime = 0L
    private var lastTick = 0L
    var totalMillis = 0L
        private set
    private var timer: Timer? = null
    /**
     * -1 means not loaded yet; only the first start reads the total from the DAO, and after that
     * the ticks keep it current.
     */
    private var savedTime = -1L
    /**
     * Minutes since the epoch, taken at each start; time added by stop is recorded under this minute.
     */
    private var currentMinute = System.currentTimeMillis() / 1000 / 60

    /**
     * @param duration 时长（毫秒）
     * @return 格式化后的时间字符串
     */
    private fun formatDuration(duration: Long): String {
        val totalSec = duration / 1000
        val totalMin = totalSec / 60
        val totalHour = totalMin / 60
        val minutes = totalMin % 60
        val hourText = if (totalHour > 0) "${totalHour}h" else ""
        // For example, 3,720,000 ms gives 62 minutes, which formats as "1h2min"; anything under a
        // minute gives "0min".
        return "$hourText${minutes}min"
    }

    private fun accumulateTime() {
        // startTime is 0 only before the first start, so a stop without a prior start records
        // nothing.
        if (running && startTime != 0L) {
            val duration = System.currentTimeMillis() - startTime
            totalMillis += duration
            StatisticsDao.getInstance().addStudyTime(currentMinute, duration)
        }
    }

    fun start() {
        if (savedTime < 0) {
            savedTime = StatisticsDao.getInstance().getTodayTimeTotal()
        }

        running = true
        startTime = System.currentTimeMillis()
        currentMinute = startTime / 1000 / 60
        lastTick = startTime

        val task = object : TimerTask() {
            override fun run() {
                val now = System.currentTimeMillis()
                savedTime += now - lastTick
                lastTick = now
                timeLiveData.postValue(formatDuration(savedTime))
            }
        }
        // The delay of 0 posts the total immediately; after that the task runs every 60 seconds.
        timer = Timer().apply { schedule(task, 0L, 60_000L) }
    }

    fun stop() {
        accumulateTime()
        running = false
        timer?.cancel()
        timer = null
    }
}
