// Stand-in for PictureSelector (com.luck.picture.lib), which no registry serves: the kinds of media a
// gallery can be opened for; the app opens it for images.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
