/*
 * Nested CryptoHelper forwards encrypt and decrypt of text to the package's own CryptoHelper
 * singleton, so both names share one codec; its own single instance is created when the nested
 * class loads.
 */
package cn.edu.garmero.wordsnet_d.util;

/**
 * Holder for the crypto helper under the name some callers import.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static class CryptoHelper {

        private static final CryptoHelper INSTANCE = new CryptoHelper();

        public static CryptoHelper getInstance() {
            return INSTANCE;
        }

        public String encrypt(String plain) {
            return cn.edu.garmero.wordsnet_d.util.CryptoHelper.getInstance().encrypt(plain);
        }

        public String decrypt(String data) {
            return cn.edu.garmero.wordsnet_d.util.CryptoHelper.getInstance().decrypt(data);
        }
    }
}
