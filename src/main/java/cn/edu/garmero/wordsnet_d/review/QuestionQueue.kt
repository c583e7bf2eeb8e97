/*
 * Base ViewModel for every review mode. startSession clears state, fills pendingIds from the
 * subclass's loadIds and records the total. It then either runs a one-time audio check (HUANBO and
 * LISTEN_CHECK_MEAN only) or calls advance. nextQuestion takes ids from pendingIds first and then
 * from answeredQuestions, and it hands the matching words to deliverWords. recordAnswer drops an
 * id once it is answered right, or moves it to the end of answeredQuestions when it is wrong, so
 * missed words come back after the fresh ones.
 */
package cn.edu.garmero.wordsnet_d.review

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.cache.VoiceCache
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.viewmodel.BaseViewModel
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor

abstract class QuestionQueue(private val mode: ReviewMode): BaseViewModel() {

    /**
     * 各种type的问题实体类
     */
    abstract val liveData: LiveData<out Any?>

    protected val totalCount get() = questionCount
    /**
     * This is set only by startSession and reset, so it stays fixed while ids are consumed.
     */
    private var questionCount = 0

    protected val pendingIds = mutableListOf<Int>()
    /**
     * Ids answered wrong wait here and are served only after pendingIds is empty.
     */
    private val answeredQuestions = mutableListOf<Int>()
    /**
     * Words answered wrong in this session. As a set, a word missed twice is kept once.
     */
    protected val currentWords = mutableSetOf<WordBean>()
    private val wordDataSource = WordCache()

    /**
     * This becomes true when the audio check starts and reset does not clear it, so later sessions
     * of the same instance skip the check.
     */
    private var started = false

    private var audioThread: HandlerThread? = null

    val rangeLiveData = MutableLiveData<Triple<Int, Int, Int>>()

    /** 和 Helper / Model 间的协作 LiveData **/
    /*
     * 考试的 handler，用于和子线程之间交互
     */
    val handlerLiveData = MutableLiveData<Handler>()

    /*
     * 用于 ViewModel 向 activity 传递消息
     */
    val messageLiveData = MutableLiveData<String>()

    /**
     * 传递复习到的words，可能为空。
     */
    protected abstract fun deliverWords(words: MutableList<WordBean>)

    protected open fun advance() {
        nextQuestion()
    }

    private fun startAudioDownload() {
        val thread = HandlerThread(Thread.currentThread().name)
        audioThread = thread
        thread.start()
        // The handler runs on the new background thread and is published through handlerLiveData
        // so another component can send it result codes. Each listed code quits the thread after
        // acting, and unlisted codes leave it running.
        val voiceBagHandler = object: Handler(thread.looper){
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // 继续出题
                    114, 121 -> {
                        advance()
                        thread.quitSafely()
                    }
                    // 下载失败
                    -121, -111 -> {
                        messageLiveData.postValue("下载失败")
                        thread.quitSafely()
                    }
                    // 视设置决定继续出题或提示下载语音包
                    -110 -> {
                        if (UserPreferences.isAutoPlayVoiceOnline())
                            advance()
                        else
                            messageLiveData.postValue("请下载语音包")
                        thread.quitSafely()
                    }
                }
            }
        }
        handlerLiveData.postValue(voiceBagHandler)
    }

    private fun startFromAudioCheck() {
        started = true
        // When online, the flow waits for codes on the handler. When offline, it checks the local
        // voice cache right away.
        if (NetworkMonitor.getInstance().isConnected()) {    // 判断有网时检查是否有语音包
            startAudioDownload()
        } else {                                        // 没网则检查本地是否有音频
            checkAudioAvailability()
        }
    }

    private fun checkAudioAvailability() {
        // Example: 3 of 9 words without voice gives 0.33333334f, which is not greater, so
        // questions start; 4 of 9 gives 0.444 and shows the message without advancing. With no
        // pending ids, 0/0 is NaN, and the comparison is false, so advance runs.
        pendingIds.filter { !VoiceCache.getInstance().hasVocForWord(getWord(it)) }.size.let { misc ->
            // 判断是否有语音包，如果有33.3%单词没资源，提示无网络。
            if (misc.toFloat() / pendingIds.size > 0.33333334f) {
                messageLiveData.postValue("部分单词没有音频，请确认网络是否连接")
            } else {
                advance()
            }
        }
    }

    protected abstract fun loadIds(): List<Int>

    private fun removeId(id: Int) {
        when {
            // Only the first matching occurrence is removed, and answeredQuestions is checked
            // first, so an id in both lists leaves pendingIds untouched.
            answeredQuestions.contains(id) -> answeredQuestions.remove(id)
            pendingIds.contains(id) -> pendingIds.remove(id)
        }
    }

    fun restart() {
        // Stored reviews for this mode are deleted before reloading, so loadIds sees the queue
        // without them.
        WordDao.getInstance().deleteUserReviews(mode)
        startSession()
    }

    open fun getWord(id: Int): WordBean = wordDataSource.getWord(id)

    open fun recordAnswer(id: Int, right: Boolean) {
        // Ids of zero or below are ignored.
        if (id <= 0) return
        if (right) {
            removeId(id)
            WordDao.getInstance().insertUserReview(id, mode)
        } else {
            removeId(id)
            // A wrong id goes to the end of the retry list, behind any earlier misses.
            answeredQuestions.add(id)
            currentWords.add(wordDataSource.getWord(id))
        }
    }

    /**
     * 重新加载题目并开始。
     */
    fun startSession() {
        // The lists are cleared first, so ids from an earlier session never mix with the new load.
        reset()
        pendingIds += loadIds()
        questionCount = pendingIds.size
        if (!started && (mode == ReviewMode.HUANBO || mode == ReviewMode.LISTEN_CHECK_MEAN)) { // 尚未检查过音频时才走这个。
            startFromAudioCheck()
        } else {
            advance()
        }
    }

    open fun nextQuestion(count: Int = 1) {
        // Progress is posted before drawing, so the counts describe the state before this round.
        rangeLiveData.postValue(Triple(totalCount, pendingIds.size, answeredQuestions.size))
        val currentWords = mutableListOf<WordBean>()
        // Example: with count 3, 2 pending ids and 5 retries, both pending ids are used and then 1
        // retry.
        while (pendingIds.isNotEmpty() && currentWords.size < count) {
            currentWords.add(getWord(pendingIds.removeAt(0)))
        }
        while (answeredQuestions.isNotEmpty() && currentWords.size < count) {
            currentWords.add(getWord(answeredQuestions.removeAt(0)))
        }
        // The list is empty once both queues are exhausted, and each subclass handles that as the
        // end.
        deliverWords(currentWords)
    }

    open fun reset() {
        pendingIds.clear()
        answeredQuestions.clear()
        currentWords.clear()
        questionCount = 0
    }

    override fun clear() {
        // The handler thread quits if it is still waiting for a code.
        audioThread?.quitSafely()
        audioThread = null
        super.clear()
    }
}
