/*
 * Bridges an okdownload task to an RxJava emitter. When the task ends with a completed cause, it
 * emits the source URL and completes the stream. Any other end cause fails the stream with a
 * ServerException.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.exception.ServerException;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;

import io.reactivex.ObservableEmitter;

class AvatarDownloadListener extends DownloadListener2 {
    final ObservableEmitter<String> emitter;
    final String url;

    AvatarDownloadListener(AvatarUploader uploader, ObservableEmitter<String> emitter, String url) {
        super();
        this.emitter = emitter;
        this.url = url;
    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception e) {
        // Only COMPLETED counts as success. Canceled, error and every other cause become a
        // ServerException, and the exception e is not passed on.
        if (cause == EndCause.COMPLETED) {
            emitter.onNext(url);
            emitter.onComplete();
        } else {
            emitter.onError(new ServerException("download avatar error"));
        }
    }

    @Override
    public void taskStart(@NonNull DownloadTask task) {}
}
