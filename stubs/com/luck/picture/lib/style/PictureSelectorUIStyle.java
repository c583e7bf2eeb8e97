// Stand-in for PictureSelector (com.luck.picture.lib), which no registry serves: look of the
// gallery screen. The stand-in opens the system picker, which does not read it.
package com.luck.picture.lib.style;

public class PictureSelectorUIStyle {
    public int picture_top_titleTextSize;

    public static PictureSelectorUIStyle ofDefaultStyle() {
        return new PictureSelectorUIStyle();
    }
}
