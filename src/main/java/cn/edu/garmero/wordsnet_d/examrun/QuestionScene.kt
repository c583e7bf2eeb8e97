/*
 * Bundles one quiz step: the question, the word log before and after a change, earlier daily
 * statistics, finish flag, gained experience and progress.
 */
package cn.edu.garmero.wordsnet_d.examrun

import cn.edu.garmero.wordsnet_d.bean.sync.StatDailyDataTf
import cn.edu.garmero.wordsnet_d.bean.word.UserWordLog
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState

data class QuestionScene(
    val question: WordQuizState?,
    val beforeChangeWordLog: UserWordLog?,
    val afterChangeWordLog: UserWordLog?,
    val oldStatistics: StatDailyDataTf?,
    val isFinish: Boolean?,
    val addExp:Int?,
    val addMiddleProgress: ProgressCounter?,
    val hasSimplyFlag: Boolean? = false
)
