package cn.edu.garmero.wordsnet_d.util.rx;

import cn.edu.garmero.wordsnet_d.util.Logger;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * Subscribes a stream for its side effects only: values are ignored and errors are logged.
 */
public class EmptyObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onNext(@NonNull T t) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        e.printStackTrace();
        Logger.logError(String.valueOf(e));
    }

    @Override
    public void onComplete() {
    }
}
