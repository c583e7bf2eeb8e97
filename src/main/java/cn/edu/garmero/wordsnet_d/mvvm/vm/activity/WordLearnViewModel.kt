/*
 * Runs a word-learning session by wrapping an ExamRunViewModel created from the saved "mode" value
 * and re-exposing its LiveData to the screen. Each new question from currentWord allows one answer
 * submission again and resets isReady, testModeState, difficultState and mnemonicTip. Calls into
 * learnModel run in viewModelScope on Dispatchers.IO and report back through postValue. A
 * ReadingTimer runs between resume or reset and pause or finish, and saveState packs counts, time
 * and experience into a Bundle. The VIP listener is registered in init and removed in onCleared.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.mvvm.common.Clearable
import cn.edu.garmero.wordsnet_d.examrun.AnswerResult
import cn.edu.garmero.wordsnet_d.examrun.ExamRunViewModel
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.bean.word.QuestionMode
import cn.edu.garmero.wordsnet_d.listener.NoOpPairListener
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.vip.base.AbstractVip
import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.enums.VipStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WordLearnViewModel(application: Application, state: SavedStateHandle) : BaseViewModel(application) {

    /**
     * Set by startStudy and cleared by resetStudy; it picks the onContinue branch and stops
     * onPause from touching the timer after finishing.
     */
    private var finished = false
    /**
     * Missing key falls back to 0; saveState writes this same value back under "mode".
     */
    private val mode: Int = state["mode"] ?: 0
    private val learnModel = ExamRunViewModel(mode)

    /** 每道题只提交一次答题结果 */
    @Volatile
    private var resultPending = true

    /** 当前需要背的单词*/
    val currentWord = learnModel.questionLive.map {
        // Side effect on each question emission: re-arms onResult so it accepts one result per
        // question.
        resultPending = true
        it
    }

    /** 学习情况变化*/
    val learnInfo = learnModel.rightLive
    val reviewInfo = learnModel.wrongLive
    /** 经验值变化*/
    private val experience = learnModel.pointsLive

    val mnemonicFlag = learnModel.needSettingLive

    val message = MutableLiveData<String>()
    /** 用于弹窗的 */
    val showFinish = MutableLiveData<Boolean>()
    val showReview = MutableLiveData<Boolean>()
    val wordList = learnModel.wordListLive
    val vipMnemonicTip = MutableLiveData<Boolean>()

    /** 刷新用的 */
    private val refreshTrigger = MutableLiveData<Boolean>()
    /** 学习计时器 */
    private val learnTimer =
            ReadingTimer(message)
    /**
     * False as soon as a new word arrives, true only after requestRefresh.
     */
    val isReady = MediatorLiveData<Boolean>()

    val reviewMode = MutableLiveData<Boolean>()
    /** 当前题型是否为 TEST_MODE_2 */
    val testModeState = MediatorLiveData<Pair<Boolean, Boolean>>()
    /** 重难点流程的 flag */
    val difficultState = MediatorLiveData<Pair<Boolean, Boolean>>()

    /** 当前的学习状态 */
    val canContinue = learnModel.hasResultLive
    val canReview = learnModel.hintLive
    val hasLearnedAll = learnModel.tipLive

    val wordCount get() = learnModel.position
    val mnemonicTip = MediatorLiveData<Boolean>()
    /**
     * Lazy but reused, so removeListener gets the same instance that addListener received.
     */
    private val vipListener by lazy { VipStatusListener() }

    inner class VipStatusListener : NoOpPairListener() {
        override fun onPair(vipType: ContentType, vipStatusEnum: VipStatus) {
            // Only Mnemonic events react; they record a hint update with isTimeout true and raise
            // the VIP tip via postValue.
            if (vipType == ContentType.Mnemonic) {
                this@WordLearnViewModel.recordAnswer(true)
                this@WordLearnViewModel.vipMnemonicTip.postValue(true)
            }
        }
    }

    init {
        isReady.addSource(currentWord) { isReady.value = false }
        isReady.addSource(refreshTrigger) { isReady.value = true }
        // First is true only for TEST_MODE_2; the second is always false from this source.
        testModeState.addSource(currentWord) { testModeState.value = (it?.questionMode?.testMode == QuestionMode.TestMode.TEST_MODE_2) to false }
        difficultState.addSource(currentWord) {
            // Typing mode with a starred word gives (true, true); typing mode unstarred gives
            // (true, false); any other mode gives (false, false).
            val pending = it?.questionMode?.testMode?.isTypingMode == true
            difficultState.value = (pending to (pending && it?.word?.isWordStarred == true))
        }
        mnemonicTip.addSource(currentWord) {
            mnemonicTip.value = false
        }
        // reviewMode stays unset until startExam returns on the IO thread.
        viewModelScope.launch(Dispatchers.IO) {
            learnModel.startExam()
            reviewMode.postValue(learnModel.isReviewOnly)
        }
        AbstractVip.addListener(vipListener)
    }

    /**
     * Hands learnModel to the base class cleanup.
     */
    override fun getCleanupTasks(): List<Clearable> = listOf(learnModel)

    override fun onCleared() {
        super.onCleared()
        AbstractVip.removeListener(vipListener)
    }

    private fun postMessage(message: CharSequence) {
        showError(message)
    }

    private fun startTimer() {
        learnTimer.start()
    }

    private fun pauseTimer() {
        learnTimer.stop()
    }

    /**
     * Ends the session: a user-started finish records the date and shows review if word ids
     * remain, otherwise the finish dialog shows; experience upload and word sync run in every
     * case.
     */
    fun startStudy(isByUser: Boolean) {
        finished = true
        pauseTimer()
        if (isByUser)
            learnModel.recordNotPunchDate()
        if (isByUser && learnModel.hasWordIds()) {
            showReview.postValue(true)
        } else {
            showFinish.postValue(true)
        }
        learnModel.uploadExp()
        learnModel.syncLocalWords()

    }

    fun onContinue() {
        if (!finished) {
            // First call finishes as not by user, so showFinish is posted; later calls show the
            // empty state.
            startStudy(false)
        } else {
            showEmpty()
        }
    }

    fun resetStudy() {
        finished = false
        startTimer()
        showFinish.postValue(false)
        // Re-posting the current pairs makes observers redraw after the reset.
        difficultState.postValue(difficultState.value)
        testModeState.postValue(testModeState.value)
    }

    fun saveState(): Bundle {
        // Counts default to 0 when no progress has been emitted yet.
        val hasReviewNum = reviewInfo.value?.secondCount ?: 0
        val hasLearnNum = learnInfo.value?.secondCount ?: 0
        // Review mode needs only the review target; otherwise both are needed, so review reached
        // but learning not gives false.
        val isFinish = if (reviewMode.value == true) {
            reviewInfo.value?.isTargetReached() ?: false
        } else {
            (reviewInfo.value?.isTargetReached() ?: false) && (learnInfo.value?.isTargetReached()
                    ?: false)
        }
        return Bundle().apply {
            putInt("mode", mode)
            putLong("learnTime", learnTimer.totalMillis)
            putInt("hasReviewNum", hasReviewNum)
            putInt("hasLearnNum", hasLearnNum)
            putBoolean("isFinish", isFinish)
            putInt("exp", experience.value ?: 0)
        }
    }

    /**
     * Logs the text as an analytics event through AnalyticsEvents.
     */
    fun showToast(content: String) {
        AnalyticsEvents.logBackWords(getApplication<Application>(), content)
    }

    fun resetLearnData() {
        viewModelScope.launch(Dispatchers.IO) {
            learnModel.undoLast()
        }
    }

    fun loadNextWord() {
        viewModelScope.launch(Dispatchers.IO) {
            runWithLoading { learnModel.loadWordList() }
        }
    }

    fun recordAnswer(isTimeout: Boolean) {
        viewModelScope.launch(Dispatchers.IO) { learnModel.updateHintState(isTimeout) }
    }

    fun onResult(result: AnswerResult) {
        // Checked and cleared on the calling thread before launching, so a second result for the
        // same question is dropped until currentWord emits again.
        if (resultPending) {
            resultPending = false
            viewModelScope.launch(Dispatchers.IO) {
                if (result == AnswerResult.RIGHT) {
                    learnModel.markKnown()
                } else {
                    learnModel.markUnknown()
                }
            }
        }
    }

    fun toggleMnemonic(checked: Boolean) {
        viewModelScope.launch(Dispatchers.IO) { learnModel.saveReviewSetting(checked) }
    }

    fun requestRefresh() {
        refreshTrigger.postValue(true)
    }

    fun toggleDifficult() {
        viewModelScope.launch(Dispatchers.IO) {
            // A null result counts as not marked, posting (true, false) and the removal message;
            // analytics is logged only when marking.
            val willMark = learnModel.toggleMarked()
            difficultState.postValue(true to (willMark == true))
            postMessage(if (willMark == true) "已标注为重难单词" else "已取消重难单词标注")
            if (willMark == true) {
                showToast("标记为重难单词")
            }
        }
    }

    fun markMastered() {
        viewModelScope.launch(Dispatchers.IO) {
            // Read before markTooEasy, so the label matches the question that was marked.
            val mode = currentWord.value?.questionMode?.testMode
            learnModel.markTooEasy()
            if (mode == QuestionMode.TestMode.TEST_MODE_1) {
                showToast("单词初学 点击“无需再学")
            } else {
                showToast("标记为无需再学")
            }
        }
    }

    fun showFinishDialog() {
        showFinish.postValue(true)
    }

    fun onResume() {
        startTimer()
    }

    fun onPause() {
        // After startStudy the timer is already stopped, so pausing is skipped.
        if (!finished) pauseTimer()
    }
}
