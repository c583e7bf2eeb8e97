package cn.edu.garmero.wordsnet_d.ui.fragment.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.exception.ServerException;

import com.liulishuo.okdownload.c;
import com.liulishuo.okdownload.h.e.a;
import com.liulishuo.okdownload.h.l.b;

class AvatarDownloadListener extends b {
    final n.a.j_2 emitter;
    final String url;

    AvatarDownloadListener(AvatarUploader uploader, n.a.j_2 emitter, String url) {
        super();
        this.emitter = emitter;
        this.url = url;
    }

    @Override
    public void b(@NonNull c task, @NonNull a cause, @Nullable Exception e) {
        // Only a completed download emits the url and completes. Any other end cause fails the
        // stream with ServerException.
        if (cause == a.COMPLETED) {
            emitter.b(url);
            emitter.onComplete();
        } else {
            emitter.onError(new ServerException("download avatar error"));
        }
    }

    @Override
    public void a(@NonNull c task) {}
}
