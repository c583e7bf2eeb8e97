/*
 * Drives a looping, word-by-word audio playback on its own handler thread. The queue holds
 * HuanboItem entries, and its head is the word now playing. Each playNext call reorders or drops
 * that head before it plays the new head. When playback ends, the callbacks schedule the next
 * playNext after intervalSeconds, so the loop runs as a chain of posted tasks that pause() breaks
 * by clearing the handler. Per-word counters decide how often a word repeats and where it is put
 * back, and audio focus changes pause and resume the chain.
 */
package cn.edu.garmero.wordsnet_d.review

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.callback.Navigator
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.ReviewType
import cn.edu.garmero.wordsnet_d.util.DateUtil
import cn.edu.garmero.wordsnet_d.util.PlayerManager

/**
 * 环播操作器：管理环播循环（播放逻辑），不持有 UI 状态（viewModel）。
 *
 * @param huanboType 环播类型，为 REVIEW 时结束的单词交给 endPlayWord 处理
 * @param setWordData 当前单词变化回调，null 表示队列已空
 * @param wordPool 根据单词 id 取单词
 * @param endPlayWord 单词结束播放时回调（单词 id，当前队列长度）
 * @param focusChanged 焦点变化回调，true=获得焦点，false=失去焦点
 */
class HuanboPlayer(
    private val huanboType: ReviewType,
    private val setWordData: (WordBean?) -> Unit,
    private val wordPool: (Int) -> WordBean,
    private val endPlayWord: (Int, Int) -> Unit,
    private val focusChanged: (Boolean) -> Unit
) {
    /**
     * Play order. playNext removes index 0 as the word that just finished, then plays whatever is
     * at index 0 next.
     */
    private val queue = mutableListOf<HuanboItem>()
    /**
     * Gives one HuanboItem per word id, so duplicate ids passed to loadWords share one item and
     * its counters.
     */
    private val itemPool = WordPool()

    private var currentItem: HuanboItem? = null
    /**
     * Holds the item that was current before the last change of word, so restorePending can bring
     * it back to the head.
     */
    private var pendingItem: HuanboItem? = null

    /** 是否暂停播放 */
    private var paused = false

    /** 为 true 时停留在当前单词上循环播放，不更新其状态 */
    private var flipped = false

    /** 上次开始播放单词的时间 */
    private var lastPlayTime = 0L

    /** 焦点变化监听器 */
    private lateinit var audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener

    // region 内部操作
    private val audioManager = ZMApplication.instance.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /** 单词间隔时间（秒）*/
    var intervalSeconds: Int = 2
        private set
    /** 单词重复次数 */
    var repeatLimit: Int = 1
        private set
    /**
     * Bound in init to the "huanbo" HandlerThread, so playNext, restorePending and the delayed
     * focus check all run on that one thread.
     */
    private var handler: Handler
    private val advanceTask = Runnable { playNext() }
    private fun pause() {
        paused = true
        // Clearing every callback and message also drops any queued restorePending or
        // reportFocusLoss, so nothing posted before the pause runs afterwards.
        handler.removeCallbacks(advanceTask)
        handler.removeCallbacksAndMessages(null)
        PlayerManager.getInstance().stop()
    }

    private fun recordStudy(item: HuanboItem) {
        // Writes the accumulated degree together with today's date value, then zeroes it so the
        // next cycle counts from scratch.
        WordDao.getInstance().updateVoiceDegree(item.wordId, item.degree, sessionMode)
        item.degree = 0
    }

    /**
     * Changes degree, not count: playNext subtracts 1 for each finished play, and toggleFlipped
     * adds 4 when flipped mode is left.
     */
    private fun addCount(item: HuanboItem, length: Int) {
        item.degree += length
    }

    /**
     * pendingRepeats 2 sends the word to index 4 and any other value to index 8. playNext calls
     * this only while pendingRepeats is above 0.
     */
    private fun getInsertIndex(pendingRepeats: Int): Int =
        if (pendingRepeats == 2) 4 else 8


    /**
     * An index past the end appends instead, so index 8 in a queue of 3 items puts the item last.
     */
    private fun insertItem(index: Int, item: HuanboItem) {
        if (index < queue.size) {
            queue.add(index, item)
        } else {
            queue.add(item)
        }
    }

    // endregion

    /**
     * 加载设置项
     */
    fun loadSettings() {
        intervalSeconds = UserPreferences.getHuanboIntervalTime()
        repeatLimit = UserPreferences.getHuanboRepeatCount()
    }

    /**
     * 加载单词队列，重置状态
     */
    fun loadWords(wordIds: List<Int>) {
        // Pausing first stops the audio and clears posted advances, so an old chain cannot run
        // against the new queue.
        pause()
        itemPool.clear()
        queue.clear()
        queue.addAll(wordIds.map { itemPool.getOrCreate(it) })
        currentItem = null
        pendingItem = null
        paused = false
        flipped = false
        // With currentItem null, the posted playNext skips the reorder step and just plays the
        // first word.
        resume()
    }

    // region 暂停，继续，切换，【初始化】
    init {
        // intervalSeconds and repeatLimit are declared above this block, so their defaults are
        // already set when loadSettings overwrites them.
        loadSettings()
        val thread = HandlerThread("huanbo")
        thread.start()
        handler = Handler(thread.looper)

        // 焦点变化监听必须在 setAudioFocus 之前初始化，setAudioFocus 会用到它
        initFocusListener()
        setAudioFocus(true)
    }

    /**
     * 释放资源
     */
    fun release() {
        pause()
        handler.looper.quitSafely()
        setAudioFocus(false)
    }

    /**
     * 开始播放
     */
    fun start() {
        // Focus is requested again before resuming because release abandons it.
        setAudioFocus(true)
        setPlaying(true)
    }

    /**
     * 继续播放
     */
    private fun resume() {
        paused = false
        handler.post(advanceTask)
    }

    /**
     * 播放或暂停
     */
    fun setPlaying(playing: Boolean) {
        if (playing) resume() else pause()
    }

    /**
     * 切换是否停留在当前单词上，返回切换后的状态
     */
    fun toggleFlipped(): Boolean {
        flipped = !flipped
        if (flipped) {
            // Turning flipped mode on within 1000 ms of lastPlayTime restores the previous word,
            // so a flip right after a change holds the earlier word.
            if (System.currentTimeMillis() - lastPlayTime <= 1000) {
                handler.post { restorePending() }
            }
        } else {
            // Leaving flipped mode schedules extra rounds. pendingRepeats 2 makes playNext put the
            // word back at index 4 and then at index 8, and degree gains 4.
            val item = currentItem
            if (item != null) {
                item.pendingRepeats = 2
                item.cycles += 1
                item.count += 1
                addCount(item, 4)
            }
        }
        return flipped
    }
    // endregion

    private val sessionMode = DateUtil.getTodayDateInt()


    // region 播放移动到下一个元素
    /**
     * 单词播放回调：记录开始播放时间，播放结束后延时播放下一个
     */
    private val playbackCallback = object : Navigator {
        // Sets lastPlayTime, which toggleFlipped compares against its 1000 ms window.
        override fun onPrevious() {
            lastPlayTime = System.currentTimeMillis()
        }

        override fun onNext() {
            if (!paused) {
                // Chains the next advance; with intervalSeconds 2 it waits 2000 ms. Nothing is
                // posted while paused, which ends the chain.
                handler.postDelayed(advanceTask, intervalSeconds * 1000L)
            }
        }

        override fun onClose() {
            if (!paused) {
                handler.postDelayed(advanceTask, intervalSeconds * 1000L)
            }
        }

    }
    /**
     * 更新当前单词的状态和位置，然后播放队首单词
     */
    private fun playNext() {
        val cur = currentItem
        if (cur != null && queue.isNotEmpty()) {
            // 移出队首的当前单词
            queue.removeAt(0)
            // 停留模式下，不更新状态，当前单词留在队首
            if (flipped) {
                // Flipped mode puts the word back unchanged, so it replays until flipped mode is
                // turned off.
                queue.add(0, cur)
            } else {
                // 根据重复情况更新状况和次数
                addCount(cur, -1)
                // Replays counted from 0: with repeatLimit 3 the word replays at count 0 and 1 and
                // leaves at count 2, giving three plays in a row.
                if (cur.count < repeatLimit - 1) {
                    queue.add(0, cur)
                    cur.count++
                } else {
                    cur.count = 0
                    // After toggleFlipped sets pendingRepeats to 2, the word goes to index 4, then
                    // to index 8, then takes the normal end-of-cycle branch.
                    if (cur.pendingRepeats > 0) {
                        insertItem(getInsertIndex(cur.pendingRepeats), cur)
                        cur.pendingRepeats--
                    } else {
                        cur.cycles++
                        if (huanboType != ReviewType.REVIEW) {
                            insertItem(queue.size, cur)
                        } else {
                            // 回调词结束学习
                            endPlayWord(cur.wordId, queue.size)
                        }
                        // Runs in both branches, after the word's final play of this cycle.
                        recordStudy(cur)
                    }
                }
            }
        }

        // An empty queue clears the UI and plays nothing, so no callback fires and the loop stops
        // until loadWords runs again.
        if (queue.isEmpty()) {
            setWordData(null)
            return
        }
        val next = queue[0]
        val nextWord = wordPool(next.wordId)
        val cur1 = currentItem
        // Only a change of word id moves currentItem into pendingItem and notifies the UI. Repeats
        // of the same word leave both alone, so pendingItem keeps the word before it.
        if (cur1 == null || cur1.wordId != next.wordId) {
            pendingItem = currentItem
            currentItem = next
            setWordData(nextWord)
        }
        playWord(nextWord)
    }


    /**
     * 播放指定单词声音，播放不成功则改用 playOnline 播放
     */
    private fun playWord(word: WordBean) {
        val success = PlayerManager.getInstance().playWordWithListener(word, playbackCallback)
        // On failure, playOnline gets the same callback, so the chain still advances.
        if (!success) {
            PlayerManager.getInstance().playOnline(word, playbackCallback)
        }
    }

    /**
     * 恢复上一个单词为当前单词，并移到队首
     */
    private fun restorePending() {
        // Needs at least two entries, so the current word stays in the queue behind the restored
        // one.
        if (queue.size <= 1) return
        val cand = pendingItem ?: return
        pendingItem = null
        currentItem = cand
        setWordData(wordPool(cand.wordId))
        // The restored word is removed before it is inserted at the head, so only one copy
        // remains, and the former current word moves to index 1.
        queue.remove(cand)
        insertItem(0, cand)
    }


    /** 设置音频焦点 */
    private fun setAudioFocus(required: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).run {
                setAudioAttributes(AudioAttributes.Builder().run {
                    setUsage(AudioAttributes.USAGE_MEDIA)
                    setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    build()
                })
                setAcceptsDelayedFocusGain(true)
                // Focus changes for this request are delivered on the player's handler thread.
                setOnAudioFocusChangeListener(audioFocusChangeListener, handler)
                setWillPauseWhenDucked(false)
                build()
            }
            if (required) audioManager.requestAudioFocus(audioFocusRequest) else audioManager.abandonAudioFocusRequest(audioFocusRequest)
        } else {
            if (required) {
                audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            } else {
                audioManager.abandonAudioFocus(audioFocusChangeListener)
            }
        }
    }

    /** 初始化音频焦点变化监听 */
    private fun initFocusListener() {
        audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { onFocusChange(it) }
    }

    private fun onFocusChange(focusChange: Int) {
        // Other focus values, such as ducking, match no branch and change nothing.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                // 失去焦点，立即暂停
                setPlaying(false)
                // The delayed check is posted after pause, so pause's clearing of the handler does
                // not remove it.
                handler.postDelayed({ reportFocusLoss() }, 300)
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // 暂时失去焦点， 立即暂停
                setPlaying(false)
                handler.postDelayed({ reportFocusLoss() }, 300)
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                focusChanged(true)
                // Resuming sets paused to false, which also makes a pending reportFocusLoss skip
                // its callback.
                if (paused) {
                    paused = false
                    setPlaying(true)
                }
            }
        }
    }

    /** 延迟后检查：如果仍处于暂停状态则确认焦点丢失 */
    private fun reportFocusLoss() {
        // Skipped when focus returns within the 300 ms delay, so a brief loss never reaches
        // focusChanged(false).
        if (paused) {
            focusChanged(false)
        }
    }

    // endregion
}
