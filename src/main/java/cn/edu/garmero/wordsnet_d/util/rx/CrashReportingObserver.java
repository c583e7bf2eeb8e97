package cn.edu.garmero.wordsnet_d.util.rx;

import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * Observer whose result callbacks cannot crash the app: an exception thrown while handling a value
 * is caught and reported like a stream error. Subclasses override one of the result hooks
 * ({@link #onSafeNext}, {@link #onResult}, {@link #onSuccess}, {@link #handleSuccess} or
 * {@link #onResponse}); each one forwards to the next.
 * With showErrorToast, a failed stream also tells the user.
 */
public abstract class CrashReportingObserver<T> implements Observer<T> {

    private final boolean showErrorToast;
    protected Disposable disposable;

    public CrashReportingObserver() {
        this(false);
    }

    public CrashReportingObserver(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(@NonNull T t) {
        try {
            onSafeNext(t);
        } catch (Throwable e) {
            report(e);
        }
    }

    public void onSafeNext(@NonNull T t) {
        onResult(t);
    }

    public void onResult(@NonNull T t) {
        onSuccess(t);
    }

    public void onSuccess(@NonNull T t) {
        handleSuccess(t);
    }

    public void handleSuccess(@NonNull T t) {
        onResponse(t);
    }

    public void onResponse(@NonNull T t) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        report(e);
        if (showErrorToast) {
            ToastUtils.showToastAsync("请确认网络是否连接");
        }
    }

    @Override
    public void onComplete() {
    }

    protected void report(Throwable e) {
        e.printStackTrace();
        Logger.logError(getClass().getName() + ": " + e);
    }
}
