/*
 * Receives okdownload's start and end events for each word-audio download that PlayerManager
 * queues; both handlers return without acting, so a download's outcome does not affect playback.
 */
package cn.edu.garmero.wordsnet_d.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;

class VoiceDownloadListener extends DownloadListener2 {
    VoiceDownloadListener(PlayerManager playerManager) {
    }

    @Override
    public void taskStart(@NonNull DownloadTask task) {
    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
    }
}
