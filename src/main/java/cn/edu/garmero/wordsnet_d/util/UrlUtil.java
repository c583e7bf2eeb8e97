package cn.edu.garmero.wordsnet_d.util;

/**
 * Turns an address as the app's callers hand it over into one a web view loads: trimmed, and with
 * http:// in front when it names no scheme.
 */
public class UrlUtil {

    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty() || trimmed.contains("://") || trimmed.startsWith("about:")
                || trimmed.startsWith("javascript:")) {
            return trimmed;
        }
        return "http://" + trimmed;
    }
}
