package cn.edu.garmero.wordsnet_d.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.c;
import com.liulishuo.okdownload.h.e.a;
import com.liulishuo.okdownload.h.l.b;

/**
 * Given to every audio cache download. All callbacks are empty, and the PlayerManager argument is
 * not kept.
 */
class VoiceDownloadListener extends b {
    VoiceDownloadListener(PlayerManager playerManager) {
    }

    @Override
    public void a(@NonNull c task) {
    }

    @Override
    public void b(@NonNull c task, @NonNull a cause, @Nullable Exception realCause) {
    }
}
