// Stand-in for uCrop (com.yalantis.ucrop), which no registry serves: the crop screen's options.
// The stand-in gallery does not crop, so they are only kept.
package com.yalantis.ucrop;

public class UCrop {
    private UCrop() {
    }

    public static class Options {
        private int statusBarColor;
        private int toolbarColor;
        private int toolbarWidgetColor;
        private String toolbarTitle;
        private boolean showCropGrid = true;
        private boolean showCropFrame = true;
        private boolean circleDimmedLayer;
        private boolean hideBottomControls;
        private boolean multipleSkipCrop;
        private float aspectRatioX;
        private float aspectRatioY;

        public void setStatusBarColor(int color) {
            statusBarColor = color;
        }

        public void setToolbarColor(int color) {
            toolbarColor = color;
        }

        public void setToolbarWidgetColor(int color) {
            toolbarWidgetColor = color;
        }

        public void setToolbarTitle(String text) {
            toolbarTitle = text;
        }

        public void setShowCropGrid(boolean show) {
            showCropGrid = show;
        }

        public void setShowCropFrame(boolean show) {
            showCropFrame = show;
        }

        public void setCircleDimmedLayer(boolean isCircle) {
            circleDimmedLayer = isCircle;
        }

        public void setHideBottomControls(boolean hide) {
            hideBottomControls = hide;
        }

        public void isMultipleSkipCrop(boolean skip) {
            multipleSkipCrop = skip;
        }

        public void withAspectRatio(float x, float y) {
            aspectRatioX = x;
            aspectRatioY = y;
        }
    }
}
