package cn.edu.garmero.wordsnet_d.util;

import java.lang.reflect.Type;

import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;
import io.reactivex.ObservableTransformer;

/**
 * The Rx helpers gathered in one place: the observers and transformers of
 * {@code cn.edu.garmero.wordsnet_d.util.rx}, as nested classes, plus shortcuts to the most used
 * transformers.
 */
public final class RxHelpers {

    private RxHelpers() {
    }

    public static <T> ObservableTransformer<String, T> parseJson(Type type) {
        return cn.edu.garmero.wordsnet_d.util.rx.RxUtils.parseJson(type);
    }

    public static <T> ObservableTransformer<T, T> bindLifecycle(AdBannerListener host) {
        return cn.edu.garmero.wordsnet_d.util.rx.RxUtils.bindLifecycle(host);
    }

    public static class RxUtils extends cn.edu.garmero.wordsnet_d.util.rx.RxUtils {
    }

    public abstract static class CrashReportingObserver<T> extends cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver<T> {

        public CrashReportingObserver() {
            super();
        }

        public CrashReportingObserver(boolean showErrorToast) {
            super(showErrorToast);
        }
    }

    public static class EmptyObserver<T> extends cn.edu.garmero.wordsnet_d.util.rx.EmptyObserver<T> {
    }
}
