/*
 * Feeds a HuanboPlayer that plays words on its own schedule instead of serving quiz rounds.
 * loadIds picks its source by huanboType: the review queue, date-based audio lists walked by a
 * StudyCursor, or one fixed page of difficult or searched words. advance hands the whole pending
 * list to the player. The player then pushes each word back through deliverWords and reports
 * progress, which is recorded as a right answer. nextWord and previousWord move the cursor and
 * reload the session for the new date.
 */
package cn.edu.garmero.wordsnet_d.review

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.ReviewType

/**
 * 按照用户指定方案继续播放单词的随身听。
 */
class HuanboReviewQuestions(private val reviewRange: ReviewRange, private val huanboType: ReviewType, private val bookIndex: Int) : QuestionQueue(ReviewMode.HUANBO) {

    /**
     * This is created on the first date-based loadIds and kept afterwards, so the chosen date
     * survives later startSession calls.
     */
    private var pendingWords: StudyCursor? = null
    private val usPronounce: Boolean by lazy { UserPreferences.isUsPronounce() }

    // 数据相关 LiveData
    val wordLiveData = MutableLiveData<WordBean?>()
    private val dateLiveData = MutableLiveData<Triple<String, Boolean, Boolean>>()
    // 播放组件的交互数据
    val pronounceLiveData get() = dateLiveData
    val endLiveData = MutableLiveData<Boolean>()
    val hasMoreLiveData = MutableLiveData<Boolean>()
    // 延迟创建的 HuanboPlayer
    private val helper by lazy {
        // The callbacks are, in order: push the current word (null becomes an empty list, so null
        // is posted); resolve an id through the shared word cache; report a played id with a
        // count; and report the end state.
        HuanboPlayer(
            huanboType,
            { word -> deliverWords(if (word == null) mutableListOf() else mutableListOf(word)) },
            { id -> getWord(id) },
            { id, count ->
                recordAnswer(id, true)
                // Each played id is recorded as right, which removes it from the queues and stores
                // a review for HUANBO. The range then becomes (total, count, 0).
                rangeLiveData.postValue(Triple(totalCount, count, 0))
            },
            { end -> endLiveData.postValue(end) }
        )
    }

    override val liveData: LiveData<out Any?> get() = wordLiveData

    fun restartSession() {
        helper.start()
    }

    fun getCurrentIndex() = helper.intervalSeconds

    fun getRemainingCount() = helper.repeatLimit

    fun resetCardState() {
        helper.setPlaying(false)
    }

    fun clearHelper() {
        helper.loadSettings()
    }

    fun refreshHasMore() {
        val hasMore = helper.toggleFlipped()
        hasMoreLiveData.postValue(hasMore)
    }

    /**
     * 获取下一个单词。
     */
    fun nextWord() {
        resetCardState()
        // moveNext returns false at the newest date, and then nothing reloads. On success,
        // startSession calls loadIds again, and loadIds reads the cursor's new current date.
        pendingWords?.takeIf { it.moveNext() }?.let { startSession() } // 一定重新start会话
    }

    fun previousWord() {
        resetCardState()
        pendingWords?.takeIf { it.movePrevious() }?.let { startSession() }
    }

    /**
     * advance is overridden here and never calls nextQuestion, so this is reached only by outside
     * calls.
     */
    override fun nextQuestion(count: Int) {
        // 单词由 HuanboPlayer 主动推送，不允许外部调用。
        throw IllegalArgumentException("Can't called by user!!!")
    }

    override fun deliverWords(words: MutableList<WordBean>) {
        // Only the first word is posted, and an empty list posts null.
        wordLiveData.postValue(words.firstOrNull())
    }

    override fun loadIds(): List<Int> {
        return when (huanboType) {
            ReviewType.REVIEW -> WordDao.getInstance().getWordIdsForStudy(reviewRange, ReviewMode.HUANBO).first
            // These three types map to a word status. The status selects both the cursor's dates
            // and the audio word ids for the current date.
            ReviewType.UNFAMILIAR, ReviewType.FAMILIAR, ReviewType.TOO_EASY -> {
                val degreeType = when (huanboType) {
                    ReviewType.UNFAMILIAR -> WordBean.WordStatus.TYPE_UNFAMILIAR
                    ReviewType.FAMILIAR -> WordBean.WordStatus.TYPE_FAMILIAR
                    else -> WordBean.WordStatus.TYPE_TOO_EASY
                }
                if (pendingWords == null) {
                    pendingWords = StudyCursor(degreeType, bookIndex, dateLiveData)
                }
                // If there are no study dates, no ids are loaded and the player receives an empty
                // list.
                if (pendingWords!!.hasWords()) {
                    WordDao.getInstance().getWordIdsByAudio(degreeType, pendingWords!!.getCurrentWord(), usPronounce, bookIndex)
                } else {
                    listOf()
                }
            }
            // These two types each use a single DAO call with fixed arguments, and any other type
            // yields no ids.
            ReviewType.DIFFICULTY -> WordDao.getInstance().getDifficultWordIdsPage(0, 500, true)
            ReviewType.SEARCH -> WordDao.getInstance().getSearchedWordIdsPage(0, 500, true)
            else -> listOf()
        }
    }

    override fun advance() {
        // The player gets every pending id at once. The range is posted as (n, n, 0) because
        // nothing has been played yet.
        helper.loadWords(pendingIds)
        rangeLiveData.postValue(Triple(pendingIds.size, pendingIds.size, 0))
    }

    override fun clear() {
        // super.clear stops the audio thread before the player is released.
        super.clear()
        helper.release()
    }
}
