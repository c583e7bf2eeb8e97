// Stand-in for the Youdao ad SDK, which no registry serves: the native-ad loader type. The stand-in
// never loads an ad, so callers only ever hold one to destroy it.
package com.youdao.sdk.nativeads;

public class YouDaoNative {
    private boolean destroyed;

    public void destroy() {
        destroyed = true;
    }
}
