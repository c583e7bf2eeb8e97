/*
 * Wraps one WordBean for a quiz: construction picks the word's collocation and its QuestionMode
 * from StageConfigs by sense degree. loadMnemonic may then reshape that mode around the user's
 * mnemonic and fill the collocation's detail, and changeQuestionMode may swap in an alternate
 * stage. The answer handlers read correctLevel or wrongLevel from the current mode, set the word's
 * level, update its stats log and persist it through WordDao, then adjust the simplified flag and
 * study state.
 */
package cn.edu.garmero.wordsnet_d.bean.word

import android.text.TextUtils
import cn.edu.garmero.wordsnet_d.database.StatisticsDao
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager
import cn.edu.garmero.wordsnet_d.cache.MnemonicPicCache
import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.enums.VipManager
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor
import cn.edu.garmero.wordsnet_d.util.StageConfigs
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.mnemonic.ImageLoader
import java.util.Random

class WordQuizState(val word: WordBean) {
    var mnemonic: WordDetail? = null
        private set
    /**
     * init assigns this through initQuestionMode, so reads never hit an uninitialized lateinit.
     */
    lateinit var questionMode: QuestionMode
        private set
    var senseInfo: Collocation? = null
        private set

    init {
        initQuestionMode()
    }

    val lemma: String
        get() = word.lemma
    val questionCount: Int
        get() = questionMode.totalCount

    /**
     * Acts only on 20 or 30 for words WordDao marks simplified; any other value, or a null
     * alternate stage, keeps the current mode.
     */
    fun changeQuestionMode(testMode: Int) {
        when (testMode) {
            20, 30 ->
                if (WordDao.getInstance().isSimplified(word.wordId)) {
                    StageConfigs.getAltStage(testMode)?.let { questionMode = it }
                }
        }
    }

    private fun findSenseInfo(word: WordBean): Collocation? {
        val dao = WordDao.getInstance()
        val count = dao.countCollocations(word.wordId)
        if (count == 0) {
            return null
        }
        // The second collocation is used only from degree 30 with at least two stored: degree 30
        // with three collocations gives index 1, and with one it gives 0.
        val index = if (word.senseDegreeFm >= 30 && count > 1) 1 else 0
        return dao.getCollocation(word.wordId, index)
    }

    private fun pickDistractors(id: String, picCache: List<String>): MutableList<String> {
        // A cache under 20 names is handed to MnemonicPicCache to collect more names before
        // sampling.
        if (picCache.size < 20) {
            MnemonicPicCache.getInstance().collectWordNames(picCache)
        }

        val distractors = mutableListOf<String>()
        // 先从已有图片文件中随机选干扰项
        if (picCache.size >= 4) {
            val random = Random()
            while (distractors.size < 3) {
                val f = picCache[random.nextInt(picCache.size)]
                if (f != id && !distractors.contains(f)) {
                    distractors.add(f)
                }
            }
        }
        // Any shortfall is filled online from up to 10 mnemonic ids of the three picture types,
        // keeping only ids whose image prefetch succeeds; offline, the list can come back with
        // fewer than three.
        var gap = 3 - distractors.size
        if (gap > 0 && NetworkMonitor.getInstance().isConnected) {
            // 不足 3 个时从助记图片中补足
            val types = listOf(
                MnemonicType.TYPE_SAMESHAPE.code,
                MnemonicType.TYPE_OLD_PIC.code,
                MnemonicType.TYPE_PIC.code
            )
            val miss = WordDao.getInstance().getMnemonicIds(types, 10)
            for (candidate in miss) {
                if (distractors.contains(candidate.toString()) || id == candidate.toString()) {
                    continue
                }
                if (ImageLoader.prefetch(candidate.toString(), 0)) {
                    distractors.add(candidate.toString())
                    gap--
                    if (gap <= 0) {
                        break
                    }
                }
            }
        }
        return distractors
    }

    /**
     * 加载助记
     */
    fun loadMnemonic(allMnemonicPicFiles: List<String>) {
        if (!VipManager.getInstance().getVip2(ContentType.Mnemonic.code).isAvailable()) {
            return
        }

        mnemonic = WordDao.getInstance().getUserMnemonic(word.wordId)
        // Stops when mnemonics are not available, none exists, or it is collapsed or hidden, so
        // questionMode stays as initQuestionMode chose it.
        if (mnemonic == null || !mnemonic!!.isExpanded || mnemonic?.isVisible == false) {
            return
        }

        if (word.senseDegreeFm < 20) {
            val processType = mnemonic!!.processType
            // The whole test reduces to processType 2 at degree exactly 10; only then are picture
            // distractors stored as the mnemonic's tags.
            if ((processType == 1 || processType == 2 || processType == 4) && processType == 2 && word.senseDegreeFm == 10) {
                // 准备随机图片干扰项
                mnemonic!!.tags = pickDistractors(mnemonic!!.id.toString(), allMnemonicPicFiles)
            }
            questionMode = StageConfigs.adjustStage(questionMode, mnemonic)
        }

        // Below degree 30, a mnemonic with both English and Chinese collocation text is applied to
        // senseInfo, if a collocation was found.
        if (word.senseDegreeFm < 30) {
            if (!TextUtils.isEmpty(mnemonic!!.collocEng)) {
                if (!TextUtils.isEmpty(mnemonic!!.collocCn)) {
                    senseInfo?.applyDetail(mnemonic)
                }
            }
        }
    }

    fun initQuestionMode() {
        senseInfo = findSenseInfo(word)
        // Words with a collocation get getStage and others get getRangeStage, both keyed by sense
        // degree; calling this again also resets any mnemonic or alternate-stage change.
        questionMode = if (senseInfo != null) StageConfigs.getStage(word.senseDegreeFm)
        else StageConfigs.getRangeStage(word.senseDegreeFm)
    }

    fun refreshMnemonic() {
        if (!VipManager.getInstance().getVip2(ContentType.Mnemonic.code).isAvailable()) {
            mnemonic = null
            return
        }
        val id = mnemonic?.id
        val tags = mnemonic?.tags
        mnemonic = WordDao.getInstance().getUserMnemonic(word.wordId)
        // mnemonic 对应助记有刷新时，把 tags 数据设置成之前的
        if (id == mnemonic?.id) {
            mnemonic?.tags = tags
        }
    }

    private fun syncStudyState() {
        // Called only when the level changed, dropping the word's stored user factor.
        WordDao.getInstance().deleteUserFactor(word.wordId)
    }

    fun onAnswerCorrect() {
        val oldRank = word.senseDegreeFm
        val newLevel = questionMode.correctLevel
        word.statsLevel = newLevel
        // Reaching 60 sets round 20 and any other level sets round 10. Going from 0 to 20 gives
        // round 10 and marks the word simplified. Going from 40 to 60 gives round 20, moves the
        // word to study and shows a toast, while 20 to 60 skips the toast.
        word.statsRound = if (newLevel == 60) 20 else 10
        word.stats.recordKnow()
        // The degree is read again after statsLevel is set; timeForget is stamped only when that
        // degree is now lower than oldRank and a multiple of 10.
        if (word.senseDegreeFm < oldRank && word.senseDegreeFm % 10 == 0) {
            word.stats.refreshTimeForget()
        }
        // Saved after recordKnow, so the log's counters and times are stored together.
        WordDao.getInstance().updateWordLog(word.stats)
        if (oldRank != newLevel) {
            syncStudyState()
        }

        if (newLevel == 60) {
            //升级为熟词
            StudyPushManager.moveWordToStudy(word)
            if (oldRank != 20) {
                ToastUtils.showToastAsync(word.lemma + "已升级为熟词")
            }
        } else if (oldRank == 0 && newLevel == 20) {
            WordDao.getInstance().markSimplified(word.wordId)
        }
    }

    fun onAnswerWrong() {
        val oldRank = word.senseDegreeFm
        val newLevel = questionMode.wrongLevel
        word.statsLevel = newLevel
        word.statsRound = 10
        word.stats.recordUnknow()
        // A miss stamps timeForget only at degree 20 or above in TEST_MODE_2.
        if (word.senseDegreeFm >= 20 && questionMode.testMode == QuestionMode.TestMode.TEST_MODE_2) {
            word.stats.refreshTimeForget()
        }
        WordDao.getInstance().updateWordLog(word.stats)
        if (oldRank != newLevel) {
            syncStudyState()
        }
        // Any wrong answer clears the simplified mark, whatever the level change.
        WordDao.getInstance().deleteSimplified(word.wordId)
    }

    fun onWordKnown() {
        val oldRank = word.senseDegreeFm
        // Level 1000 with round 20 marks the word as already known; the too-easy total grows only
        // for words still at degree 0.
        word.statsLevel = 1000
        word.statsRound = 20
        word.stats.recordTooEasy()
        WordDao.getInstance().updateWordLog(word.stats)
        if (oldRank == 0) {
            StatisticsDao.getInstance().addWordsTooEasy(1)
        }
    }
}
