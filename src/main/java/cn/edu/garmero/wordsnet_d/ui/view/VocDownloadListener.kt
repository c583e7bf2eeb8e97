/*
 * Listens to okdownload events for the tasks that DownloadStarter starts. Every callback body is
 * empty, so progress, retries, connection and task end pass without any effect.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist

internal class VocDownloadListener : DownloadListener1() {


    override fun progress(task: DownloadTask, offset: Long, totalLength: Long) {

    }

    override fun retry(task: DownloadTask, cause: ResumeFailedCause) {

    }

    override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {

    }

    override fun connected(task: DownloadTask, index: Int, requestHeaderBlockCount: Long, responseHeaderBlockCount: Long) {
    }

    /**
     * okdownload calls this when the task finishes; cause says how it ended, and realCause holds
     * any accompanying exception.
     */
    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {

    }


}
