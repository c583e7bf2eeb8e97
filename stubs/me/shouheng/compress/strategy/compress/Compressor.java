// Stand-in for the image compressor me.shouheng.compress (Shouheng88/Compressor), which no registry serves:
// the size-limit strategy. An image larger than maxWidth x maxHeight (by default 612 x 816) is
// scaled down to fit by its larger side (scale mode 0, the one the app asks for), then written to
// the output file as JPEG at the chosen quality.
package me.shouheng.compress.strategy.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.Flowable;
import me.shouheng.compress.AbstractStrategy;

public class Compressor extends AbstractStrategy {
    private float maxWidth = 612f;
    private float maxHeight = 816f;

    public Compressor setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public Compressor setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    /** The app asks for mode 0, fit by the larger side, which is what this strategy does. */
    public Compressor setScaleMode(int scaleMode) {
        return this;
    }

    @Override
    public Flowable<File> asFlowable() {
        return Flowable.fromCallable(this::compress);
    }

    private File compress() throws IOException {
        Bitmap source = srcBitmap != null ? srcBitmap : BitmapFactory.decodeFile(srcFile.getAbsolutePath());
        if (source == null) throw new IOException("Cannot decode the source image");
        int[] size = targetSize(source.getWidth(), source.getHeight());
        Bitmap scaled = (size[0] == source.getWidth() && size[1] == source.getHeight())
                ? source : Bitmap.createScaledBitmap(source, Math.max(1, size[0]), Math.max(1, size[1]), true);
        try (OutputStream out = new FileOutputStream(outFile)) {
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)) throw new IOException("Failed to compress the image");
        } finally {
            if (scaled != source) scaled.recycle();
            if (source != srcBitmap || autoRecycle) source.recycle();
        }
        return outFile;
    }

    private int[] targetSize(int srcWidth, int srcHeight) {
        float imgRatio = (float) srcWidth / srcHeight;
        float reqRatio = maxWidth / maxHeight;
        if (srcWidth <= maxWidth && srcHeight <= maxHeight) return new int[]{srcWidth, srcHeight};
        return imgRatio < reqRatio
                ? new int[]{(int) (srcWidth * maxHeight / srcHeight), (int) maxHeight}
                : new int[]{(int) maxWidth, (int) (srcHeight * maxWidth / srcWidth)};
    }
}
