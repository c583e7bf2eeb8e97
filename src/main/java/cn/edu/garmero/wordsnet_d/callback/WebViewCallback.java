package cn.edu.garmero.wordsnet_d.callback;

/**
 * What a page in the app's web view asks of its screen: to sign in, or to close.
 */
public interface WebViewCallback {
    void login();
    void finish();
}
