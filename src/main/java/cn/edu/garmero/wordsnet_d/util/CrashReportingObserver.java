package cn.edu.garmero.wordsnet_d.util;

/**
 * {@link cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver} under the name this package's
 * callers import.
 */
public abstract class CrashReportingObserver<T> extends cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver<T> {

    public CrashReportingObserver() {
        super();
    }

    public CrashReportingObserver(boolean showErrorToast) {
        super(showErrorToast);
    }
}
