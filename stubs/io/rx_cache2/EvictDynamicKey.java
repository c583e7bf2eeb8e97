// Stand-in for RxCache (io.rx_cache2), which no registry serves: asks the cache to drop the entry
// of a DynamicKey. The stand-in cache keeps nothing (see RxCache), so the flag is only kept.
package io.rx_cache2;

public class EvictDynamicKey {
    private final boolean evict;

    public EvictDynamicKey(boolean evict) {
        this.evict = evict;
    }

    public boolean evict() {
        return evict;
    }
}
