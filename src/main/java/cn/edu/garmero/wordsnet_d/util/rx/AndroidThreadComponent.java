/*
 * Hands out the transformer that subscribes on the io scheduler and delivers on the main thread,
 * by delegating to RxUtils.
 */
package cn.edu.garmero.wordsnet_d.util.rx;

import io.reactivex.ObservableTransformer;

/**
 * Provides the io-to-main-thread transformer.
 */
public class AndroidThreadComponent {

    public static <T> ObservableTransformer<T, T> provide() {
        return RxUtils.ioToMainTransformer();
    }
}
