// Stand-in for the image compressor me.shouheng.compress (Shouheng88/Compressor), which no registry serves:
// what every compression strategy is given, and the Flowable that runs it.
package me.shouheng.compress;

import android.graphics.Bitmap;

import java.io.File;

import io.reactivex.Flowable;

public abstract class AbstractStrategy {
    protected File srcFile;
    protected Bitmap srcBitmap;
    protected int quality;
    protected boolean autoRecycle;
    protected File outFile;

    void setUp(File srcFile, Bitmap srcBitmap, int quality, boolean autoRecycle, File outFile) {
        this.srcFile = srcFile;
        this.srcBitmap = srcBitmap;
        this.quality = quality;
        this.autoRecycle = autoRecycle;
        this.outFile = outFile;
    }

    /** Compresses when subscribed, emitting the output file or the error. */
    public abstract Flowable<File> asFlowable();
}
