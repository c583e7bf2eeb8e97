package cn.edu.garmero.wordsnet_d.util;

import java.nio.charset.StandardCharsets;

/**
 * Codec for the values the app stores and exchanges in protected form (account ids, passwords,
 * VIP data). The cipher and its key stay hidden from this build, so values pass through
 * unchanged as opaque text; callers only rely on decrypt reversing encrypt.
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
