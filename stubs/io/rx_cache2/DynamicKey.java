// Stand-in for RxCache (io.rx_cache2), which no registry serves: the key that tells cached
// entries of one provider method apart. The stand-in cache passes every call through (see
// RxCache), so the key is only kept.
package io.rx_cache2;

public class DynamicKey {
    private final Object dynamicKey;

    public DynamicKey(Object dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }
}
