package cn.edu.garmero.wordsnet_d.util;

/**
 * Holder for the Glide image helpers under the names some callers import.
 */
public final class ImageLoaders {

    private ImageLoaders() {
    }

    public static class ImageLoader extends cn.edu.garmero.wordsnet_d.util.glide.ImageLoader {
    }
}
