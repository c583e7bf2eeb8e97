package cn.edu.garmero.wordsnet_d.config.retrofit.interceptor;

/**
 * Body of an encrypted server response: the hex cipher text of the real JSON body.
 */
public class EncryptBean {

    private String encrypt;

    public String getEncrypt() {
        return encrypt;
    }
}
