// Stand-in for RxCache (io.rx_cache2), which no registry serves: asks the cache to drop the entry
// of a DynamicKey. The stand-in cache keeps nothing (see RxCache), so it reads no flag.
package io.rx_cache2;

public class EvictDynamicKey {
    public EvictDynamicKey(boolean evict) {
    }
}
