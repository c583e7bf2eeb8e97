package cn.edu.garmero.wordsnet_d.util;

import java.nio.charset.StandardCharsets;

/**
 * Codec for the values the app stores and exchanges in protected form (account ids, passwords,
 * VIP data): encrypt and decrypt hand the text back unchanged, as opaque text, and decrypt of
 * bytes reads them as UTF-8.
 */
public class CryptoHelper {

    private static volatile CryptoHelper instance;

    protected CryptoHelper() {
    }

    public static CryptoHelper getInstance() {
        if (instance == null) {
            synchronized (CryptoHelper.class) {
                if (instance == null) {
                    instance = new CryptoHelper();
                }
            }
        }
        return instance;
    }

    public String encrypt(String plain) {
        return plain;
    }

    public String decrypt(String data) {
        return data;
    }

    public String decrypt(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
