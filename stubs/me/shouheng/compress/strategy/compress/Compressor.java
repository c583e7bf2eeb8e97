// Stand-in for the image compressor me.shouheng.compress (Shouheng88/Compressor), which no registry serves:
// the size-limit strategy. The image is scaled to fit maxWidth x maxHeight (by default 612 x 816)
// according to the scale mode, then written to the output file in the chosen format and quality.
// Scale modes: 0 fits the larger side, 1 the smaller side, 2 the width, 3 the height; modes 0 and
// 1 leave an image that already fits at its own size.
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
    public static final int SCALE_LARGER = 0;
    public static final int SCALE_SMALLER = 1;
    public static final int SCALE_WIDTH = 2;
    public static final int SCALE_HEIGHT = 3;

    private float maxWidth = 612f;
    private float maxHeight = 816f;
    private int scaleMode = SCALE_LARGER;

    public Compressor setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public Compressor setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public Compressor setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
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
            if (!scaled.compress(format, quality, out)) throw new IOException("Failed to compress the image");
        } finally {
            if (scaled != source) scaled.recycle();
            if (source != srcBitmap || autoRecycle) source.recycle();
        }
        return outFile;
    }

    private int[] targetSize(int srcWidth, int srcHeight) {
        float imgRatio = (float) srcWidth / srcHeight;
        float reqRatio = maxWidth / maxHeight;
        boolean fits = srcWidth <= maxWidth && srcHeight <= maxHeight;
        switch (scaleMode) {
            case SCALE_WIDTH:
                return new int[]{(int) maxWidth, (int) (srcHeight * maxWidth / srcWidth)};
            case SCALE_HEIGHT:
                return new int[]{(int) (srcWidth * maxHeight / srcHeight), (int) maxHeight};
            case SCALE_SMALLER:
                if (fits) return new int[]{srcWidth, srcHeight};
                return imgRatio < reqRatio
                        ? new int[]{(int) maxWidth, (int) (srcHeight * maxWidth / srcWidth)}
                        : new int[]{(int) (srcWidth * maxHeight / srcHeight), (int) maxHeight};
            case SCALE_LARGER:
            default:
                if (fits) return new int[]{srcWidth, srcHeight};
                return imgRatio < reqRatio
                        ? new int[]{(int) (srcWidth * maxHeight / srcHeight), (int) maxHeight}
                        : new int[]{(int) maxWidth, (int) (srcHeight * maxWidth / srcWidth)};
        }
    }
}
