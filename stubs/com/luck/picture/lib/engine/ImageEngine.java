// Stand-in for PictureSelector (com.luck.picture.lib), which no registry serves: how the gallery
// loads thumbnails. The stand-in opens the system picker, which draws its own, so it never calls
// the engine.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);

    void loadFolderImage(Context context, String url, ImageView imageView);

    void loadAsGifImage(Context context, String url, ImageView imageView);

    void loadGridImage(Context context, String url, ImageView imageView);
}
