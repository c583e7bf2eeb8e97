package cn.edu.garmero.wordsnet_d.util.crypto;

/**
 * Cipher for the account-id and password parameters of the password change: it hands each value
 * to {@link cn.edu.garmero.wordsnet_d.util.CryptoHelper}, so values pass through as opaque text.
 */
public class DesKeyCipher {

    private static final DesKeyCipher INSTANCE = new DesKeyCipher();

    private DesKeyCipher() {
    }

    public static DesKeyCipher getInstance() {
        return INSTANCE;
    }

    public String encrypt(String plain) {
        return cn.edu.garmero.wordsnet_d.util.CryptoHelper.getInstance().encrypt(plain);
    }

    public String decrypt(String data) {
        return cn.edu.garmero.wordsnet_d.util.CryptoHelper.getInstance().decrypt(data);
    }
}
