package cn.edu.garmero.wordsnet_d.util;

/**
 * The transformers of {@link cn.edu.garmero.wordsnet_d.util.rx.RxUtils}, under the name this
 * package's callers import.
 */
public class RxUtils extends cn.edu.garmero.wordsnet_d.util.rx.RxUtils {
}
