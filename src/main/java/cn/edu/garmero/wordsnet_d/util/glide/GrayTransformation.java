package cn.edu.garmero.wordsnet_d.util.glide;

/**
 * Turns the loaded bitmap to grayscale.
 */
public class GrayTransformation extends jp.wasabeef.glide.transformations.GrayscaleTransformation {
}
