// Stand-in for the image compressor me.shouheng.compress (Shouheng88/Compressor), which no registry serves:
// the entry point. It takes the source (a file or a bitmap), the JPEG quality and whether to
// recycle a source bitmap afterwards, and hands them with a fresh .jpg output file in the cache
// directory to the chosen strategy.
package me.shouheng.compress;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public final class Compress {
    private final Context context;
    private final File srcFile;
    private final Bitmap srcBitmap;
    private int quality = 75;
    private boolean autoRecycle = true;

    private Compress(Context context, File srcFile, Bitmap srcBitmap) {
        this.context = context;
        this.srcFile = srcFile;
        this.srcBitmap = srcBitmap;
    }

    public static Compress with(Context context, File file) {
        return new Compress(context, file, null);
    }

    public static Compress with(Context context, Bitmap bitmap) {
        return new Compress(context, null, bitmap);
    }

    /** JPEG quality, 0 to 100. */
    public Compress setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /** Whether a source bitmap is recycled once it has been compressed. */
    public Compress setAutoRecycle(boolean autoRecycle) {
        this.autoRecycle = autoRecycle;
        return this;
    }

    public <T extends AbstractStrategy> T strategy(T strategy) {
        File dir = new File(context.getCacheDir(), "compressor");
        if (!dir.exists()) dir.mkdirs();
        File outFile = new File(dir, System.currentTimeMillis() + "_" + System.nanoTime() % 100000 + ".jpg");
        strategy.setUp(srcFile, srcBitmap, quality, autoRecycle, outFile);
        return strategy;
    }
}
