package cn.edu.garmero.wordsnet_d.util.rx;

import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import io.reactivex.annotations.NonNull;

/**
 * {@link EmptyObserver} whose subclasses handle the values; an error is logged and, when asked for,
 * also shown to the user as a toast.
 */
public class SimpleObserver<T> extends EmptyObserver<T> {

    private final boolean toastError;

    public SimpleObserver() {
        this(false);
    }

    public SimpleObserver(boolean toastError) {
        this.toastError = toastError;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        super.onError(e);
        if (toastError) {
            ToastUtils.showToastAsync(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }
}
