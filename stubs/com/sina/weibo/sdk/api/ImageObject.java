// Stand-in for the old Weibo SDK (com.sina.weibo.sdk), which no registry serves: the image part of
// a share message; the bitmap is kept as given.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
