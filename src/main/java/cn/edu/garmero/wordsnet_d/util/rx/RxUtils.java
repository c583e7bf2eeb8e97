package cn.edu.garmero.wordsnet_d.util.rx;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.lang.reflect.Type;

import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import cn.edu.garmero.wordsnet_d.util.LoadingManager;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers shared by the network calls: threading, lifecycle binding, JSON parsing and the
 * loading dialog.
 */
public class RxUtils {

    private static final Gson GSON = new Gson();

    /** Work on the io scheduler, results on the main thread. */
    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return ioToMainTransformer();
    }

    public static <T> ObservableTransformer<T, T> commonTransformer() {
        return ioToMainTransformer();
    }

    /**
     * Ends the stream when the host goes away: through RxLifecycle when the host provides it, else
     * at the ON_DESTROY of an androidx lifecycle owner. Any other host leaves the stream as it is.
     */
    @SuppressWarnings("unchecked")
    public static <T> ObservableTransformer<T, T> bindLifecycle(AdBannerListener host) {
        if (host instanceof LifecycleProvider) {
            return ((LifecycleProvider<Object>) host).bindToLifecycle();
        }
        if (host instanceof LifecycleOwner) {
            LifecycleOwner owner = (LifecycleOwner) host;
            return upstream -> upstream.takeUntil(destroyEvent(owner));
        }
        return upstream -> upstream;
    }

    /** Lifecycle binding plus {@link #ioToMainTransformer()}. */
    public static <T> ObservableTransformer<T, T> bindLifecycleAndParse(AdBannerListener host) {
        return upstream -> upstream.compose(RxUtils.<T>bindLifecycle(host)).compose(RxUtils.<T>ioToMainTransformer());
    }

    public static <T> ObservableTransformer<T, T> io2main(AdBannerListener host) {
        return bindLifecycleAndParse(host);
    }

    /** Parses each JSON string into the given type. */
    public static <T> ObservableTransformer<String, T> parseJson(Type type) {
        return upstream -> upstream.map(json -> GSON.<T>fromJson(json, type));
    }

    /**
     * Shows the loading dialog with the message while the request runs, and removes it when the
     * stream ends or is disposed. A missing or finishing activity shows nothing.
     */
    public static <T> ObservableTransformer<T, T> fetchWithCache(Activity activity, String message) {
        return fetchWithCache(activity, message, false);
    }

    public static <T> ObservableTransformer<T, T> fetchWithCache(Activity activity, String message, boolean outsideCancelable) {
        return upstream -> {
            String key = LoadingManager.randomKey();
            return upstream
                    .doOnSubscribe(d -> AndroidSchedulers.mainThread().scheduleDirect(() -> {
                        if (activity != null && !activity.isFinishing()) {
                            LoadingManager.showLoading(activity, message, key, outsideCancelable);
                        }
                    }))
                    .doFinally(() -> AndroidSchedulers.mainThread().scheduleDirect(() -> LoadingManager.removeLoading(key)));
        };
    }

    public static <T> ObservableTransformer<T, T> loadingDialog(Activity activity, String message) {
        return fetchWithCache(activity, message);
    }

    private static Observable<Lifecycle.Event> destroyEvent(LifecycleOwner owner) {
        return Observable.<Lifecycle.Event>create(emitter -> {
            LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    emitter.onNext(event);
                }
            };
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                emitter.onNext(Lifecycle.Event.ON_DESTROY);
                return;
            }
            owner.getLifecycle().addObserver(observer);
            emitter.setCancellable(() -> AndroidSchedulers.mainThread().scheduleDirect(() -> owner.getLifecycle().removeObserver(observer)));
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
