package cn.edu.garmero.wordsnet_d.util.rx;

/**
 * The transformers of {@link RxUtils}, under the name some callers import.
 */
public class RxUtil extends RxUtils {
}
