package cn.edu.garmero.wordsnet_d.util.rx;

import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import io.reactivex.SingleObserver;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * Single observer that shows the error to the user as a toast. Subclasses handle the value in
 * {@link #onSuccess}.
 */
public abstract class ErrorToastObserver<T> implements SingleObserver<T> {

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        e.printStackTrace();
        ToastUtils.showToastAsync(e.getMessage() != null ? e.getMessage() : e.toString());
    }
}
