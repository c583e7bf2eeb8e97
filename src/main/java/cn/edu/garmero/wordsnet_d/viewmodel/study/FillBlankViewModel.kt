/*
 * Holds per-question state for a fill-in-the-blank quiz. setQuestion stores the quiz and resets
 * answered and attemptCount. It then posts the mnemonic detail with its mode to result, unless the
 * mode is TEST_MODE_2 or there is no mnemonic. incrementAttempt ends dictation mode, and fillBlank
 * blanks out the marked words.
 */
package cn.edu.garmero.wordsnet_d.viewmodel.study

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.bean.word.QuestionMode.TestMode
import cn.edu.garmero.wordsnet_d.bean.word.WordDetail
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import java.util.regex.Pattern

/**
 * 填空题状态容器。管理 [mode]、[attemptCount] 的变化，
 * 以及构造填空文本的公共逻辑。
 */
class FillBlankViewModel(application: Application) : BaseViewModel(application) {

    var question: WordQuizState? = null
        private set

    /** 当前题目的测试模式 */
    private var mode: TestMode? = null

    /** 当前答题尝试次数 */
    var attemptCount = 0
        private set

    /** 是否已作答 */
    var answered = false

    /**
     * Matches #^word^# markers; the body is the shortest run without '#', so two markers in one
     * sentence are replaced separately.
     */
    private val blankPattern = Pattern.compile("(#\\^([^#]+?)\\^#)")

    private val resultData = MutableLiveData<Pair<TestMode, WordDetail>>()
    val result: LiveData<Pair<TestMode, WordDetail>> get() = resultData

    fun incrementAttempt() {
        attemptCount++
    }

    /** 是否为 TEST_MODE_10 且尚未作答 */
    fun isDictationMode(): Boolean = mode == TestMode.TEST_MODE_10 && attemptCount == 0

    /**
     * 将文本中的 `#^...^#` 替换为填空占位符 ` ____ `。
     */
    fun fillBlank(content: String?): CharSequence? {
        val matcher = blankPattern.matcher(content)
        // groupCount counts the pattern's groups, not matches, so this branch runs for every
        // input; e.g. "a #^cat^# b" becomes "a  ____  b", and text without markers is copied whole
        // by appendTail.
        val sb = if (matcher.groupCount() != 0) {
            val buffer = StringBuffer()
            while (matcher.find()) {
                matcher.appendReplacement(buffer, " ____ ")
            }
            matcher.appendTail(buffer)
            buffer
        } else null
        return sb ?: content
    }

    fun setQuestion(quiz: WordQuizState) {
        question = quiz
        mode = quiz.questionMode.testMode
        answered = false
        attemptCount = 0

        quiz.mnemonic
            ?.takeIf { mode != TestMode.TEST_MODE_2 }
            ?.let {
                resultData.postValue(quiz.questionMode.testMode to it)
            }
    }
}
