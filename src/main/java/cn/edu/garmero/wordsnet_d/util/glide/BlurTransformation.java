package cn.edu.garmero.wordsnet_d.util.glide;

import android.content.Context;

/**
 * Blurs the loaded bitmap (radius up to 25), after scaling it down by the sampling factor.
 */
public class BlurTransformation extends jp.wasabeef.glide.transformations.BlurTransformation {

    public static final int DEFAULT_RADIUS = 25;

    public BlurTransformation(Context context, int radius, int sampling) {
        super(radius, sampling);
    }
}
