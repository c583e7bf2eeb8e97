package cn.edu.garmero.wordsnet_d.util.rx;

import android.app.Activity;

import com.trello.rxlifecycle2.LifecycleProvider;

import io.reactivex.ObservableTransformer;

/**
 * The transformers of the older screens under their names there, handing on to RxLifecycle and
 * {@link RxUtils}.
 */
public class RxSchedulers {

    /** Ends the stream when the screen is destroyed (or at the event matching its subscription). */
    public static <T> ObservableTransformer<T, T> bindLifecycle(LifecycleProvider<?> host) {
        return host.bindToLifecycle();
    }

    public static <T> ObservableTransformer<T, T> bindToLifecycle(LifecycleProvider<?> host) {
        return bindLifecycle(host);
    }

    public static <T> ObservableTransformer<T, T> showLoading(Activity activity, String message) {
        return RxUtils.fetchWithCache(activity, message);
    }

    public static <T> ObservableTransformer<T, T> ioToMain() {
        return RxUtils.ioToMainTransformer();
    }

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return RxUtils.applySchedulers();
    }
}
