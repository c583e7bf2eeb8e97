package cn.edu.garmero.wordsnet_d.ui.view

import com.liulishuo.okdownload.c_2
import com.liulishuo.okdownload.h.e.b_2
import com.liulishuo.okdownload.h.l.a

/**
 * Every override has an empty body, so no download event is acted on by this listener.
 */
internal class VocDownloadListener : a() {


    override fun a(task: c_2, offset: Long, totalLength: Long) {

    }

    override fun a(task: c_2, cause: b_2) {

    }

    override fun a(task: c_2, model: com.liulishuo.okdownload.h.l.c.a.b_2) {

    }

    override fun a(task: c_2, index: Int, requestHeaderBlockCount: Long, responseHeaderBlockCount: Long) {
    }

    override fun a(task: c_2, cause: com.liulishuo.okdownload.h.e.a, realCause: Exception?, model: com.liulishuo.okdownload.h.l.c.a.b_2) {

    }


}
