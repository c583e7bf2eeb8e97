// Stand-in for PictureSelector (com.luck.picture.lib), which no registry serves: a picked media item:
// its path (here a content:// Uri string). The stand-in compresses nothing, so there is never a
// compressed file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return null;
    }

    public boolean isCompressed() {
        return false;
    }
}
