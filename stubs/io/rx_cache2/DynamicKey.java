// Stand-in for RxCache (io.rx_cache2), which no registry serves: the key that tells cached
// entries of one provider method apart. The stand-in cache passes every call through (see
// RxCache), so it reads no key.
package io.rx_cache2;

public class DynamicKey {
    public DynamicKey(Object dynamicKey) {
    }
}
