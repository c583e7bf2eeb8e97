/*
 * Starts a single download of url into the VocFileManager save directory, reporting to a new
 * VocDownloadListener; being a () -> Unit, it can be passed as a plain callback.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import cn.edu.garmero.wordsnet_d.util.file.VocFileManager

import com.liulishuo.okdownload.c_2

/**
 * des:单词包缓存下载
 */
internal class DownloadStarter(private val url: String, private val fileName: String) : () -> Unit {


    override fun invoke() {
//单任务下载，在下载队列中
        val fileManager = VocFileManager.getInstance()
        val builder = c_2.a(url, fileManager.getSaveDir())
        // The saved name comes from VocFileManager.getFileName(fileName), not fileName itself.
        builder.a(VocFileManager.getInstance().getFileName(fileName))//名字是下载的文件名
        builder.a(30)
        builder.a(true)
        builder.a().a(VocDownloadListener())
    }
}
