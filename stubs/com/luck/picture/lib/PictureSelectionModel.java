// Stand-in for PictureSelector (com.luck.picture.lib), which no registry serves: the gallery request.
// forResult opens the system's document picker (ACTION_GET_CONTENT for images, more
// than one item when multiple selection is on) from a headless fragment of the activity, and hands
// the picked content:// Uris back as LocalMedia, at most maxSelectNum of them; backing out calls
// onCancel. Cropping, compression and the UI style are accepted and not applied.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    /** selectionMode value for picking one item (2 picks several). */
    private static final int SINGLE = 1;

    private final Activity activity;
    private int maxSelectNum = 9;
    private int selectionMode = 2;

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        return this;
    }

    public PictureSelectionModel isEnableCrop(boolean enableCrop) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel basicUCropConfig(UCrop.Options options) {
        return this;
    }

    /**
     * The column count is dropped, because the system picker lays out its own grid.
     */
    public PictureSelectionModel imageSpanCount(int count) {
        return this;
    }

    public PictureSelectionModel isMultipleSkipCrop(boolean skip) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circle) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel setPictureUIStyle(PictureSelectorUIStyle style) {
        return this;
    }

    public PictureSelectionModel isCompress(boolean compress) {
        return this;
    }

    /**
     * This is ignored, because in single mode the system picker already returns on the first tap
     * without a confirm step.
     */
    public PictureSelectionModel isSingleDirectReturn(boolean directReturn) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel isPreviewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean hide) {
        return this;
    }

    /**
     * This is ignored: the real selector greys out further items once maxSelectNum are chosen, but
     * the system picker does not, so any extras are dropped in onActivityResult.
     */
    public PictureSelectionModel isMaxSelectEnabledMask(boolean mask) {
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        if (selectionMode != SINGLE && maxSelectNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        PickerFragment fragment = new PickerFragment();
        fragment.setUp(intent, maxSelectNum, listener);
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, PickerFragment.TAG).commitAllowingStateLoss();
    }

    /** Headless fragment that starts the picker and reports its answer. */
    @SuppressWarnings("deprecation")
    public static class PickerFragment extends Fragment {
        static final String TAG = "PictureSelectorPicker";
        private static final int REQUEST_CODE = 0x5e1;

        private Intent intent;
        private int maxSelectNum;
        private OnResultCallbackListener<LocalMedia> listener;
        private boolean started;

        public PickerFragment() {
        }

        void setUp(Intent intent, int maxSelectNum, OnResultCallbackListener<LocalMedia> listener) {
            this.intent = intent;
            this.maxSelectNum = maxSelectNum;
            this.listener = listener;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (!started && intent != null) {
                started = true;
                startActivityForResult(intent, REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CODE) return;
            OnResultCallbackListener<LocalMedia> l = listener;
            listener = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (l == null) return;
            List<LocalMedia> picked = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    // Items beyond maxSelectNum are cut off here, in the order the picker returns
                    // them, rather than being refused while the user picks.
                    for (int i = 0; i < clip.getItemCount() && picked.size() < maxSelectNum; i++) {
                        Uri uri = clip.getItemAt(i).getUri();
                        if (uri != null) picked.add(new LocalMedia(uri.toString()));
                    }
                } else if (data.getData() != null) {
                    picked.add(new LocalMedia(data.getData().toString()));
                }
            }
            if (picked.isEmpty()) {
                l.onCancel();
            } else {
                l.onResult(picked);
            }
        }
    }
}
