package cn.edu.garmero.wordsnet_d.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a value for use in a key=value query string (UTF-8 URL encoding of its text form).
 */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    public static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
