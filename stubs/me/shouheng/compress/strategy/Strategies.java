// Stand-in for the image compressor me.shouheng.compress (Shouheng88/Compressor), which no registry serves:
// the provided strategies.
package me.shouheng.compress.strategy;

import me.shouheng.compress.strategy.compress.Compressor;

public final class Strategies {
    private Strategies() {
    }

    public static Compressor compressor() {
        return new Compressor();
    }
}
