// Stand-in for uCrop (com.yalantis.ucrop), which no registry serves: the crop screen's options.
// The stand-in gallery does not crop, so they are accepted and not applied.
package com.yalantis.ucrop;

public class UCrop {
    private UCrop() {
    }

    public static class Options {
        public void setStatusBarColor(int color) {
        }

        public void setToolbarColor(int color) {
        }

        public void setToolbarWidgetColor(int color) {
        }

        public void setToolbarTitle(String text) {
        }

        public void setShowCropGrid(boolean show) {
        }

        public void setShowCropFrame(boolean show) {
        }

        public void setCircleDimmedLayer(boolean isCircle) {
        }

        public void setHideBottomControls(boolean hide) {
        }

        public void isMultipleSkipCrop(boolean skip) {
        }

        public void withAspectRatio(float x, float y) {
        }
    }
}
