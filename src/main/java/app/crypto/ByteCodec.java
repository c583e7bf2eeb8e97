package app.crypto;

import java.nio.charset.Charset;

/**
 * Converts between text and bytes for the Flutter security channel ("bytes2String",
 * "string2Bytes"), in UTF-8 like {@link AesCipher}.
 */
public class ByteCodec {

    private static final Charset CHARSET = Charset.forName("UTF-8");

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, CHARSET);
    }

    public static byte[] stringToBytes(String text) {
        return text.getBytes(CHARSET);
    }
}
