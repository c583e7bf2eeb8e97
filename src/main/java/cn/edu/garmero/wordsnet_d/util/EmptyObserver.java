package cn.edu.garmero.wordsnet_d.util;

/**
 * {@link cn.edu.garmero.wordsnet_d.util.rx.EmptyObserver} under the name this package's callers
 * import.
 */
public class EmptyObserver<T> extends cn.edu.garmero.wordsnet_d.util.rx.EmptyObserver<T> {
}
