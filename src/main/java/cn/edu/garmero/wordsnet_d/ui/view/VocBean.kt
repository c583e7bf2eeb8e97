/*
 * Holds the settings for one pronunciation request. OfflineVoicePlayer reads word and
 * OnlineVoicePlayer reads sentence, and each returns early when its field is null. The callbacks
 * let the caller react to completion, download prompts and failure toasts.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.callback2.DoneListener

internal data class VocBean(
        /**
         * 例句？例词？
         */
        val vocType: Int,

        /**
         * 单词内容
         */
        val word: WordBean? = null,

        /**
         * 例词内容
         */
        val sentence: String? = null,

        /**
         * 是否自动播放
         */
        val isAutoPlay: Boolean,

        /**
         * 发音回调
         */
        val onPronounceListener: DoneListener? = null,

        /**
         * 弹出下载对话框
         */
        val showDownloadDialog: (() -> Unit)? = null,

        /**
         * 是否展示Toast
         */
        val showToast: Boolean = false
)
