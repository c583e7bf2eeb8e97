// Stand-in for PictureSelector (com.luck.picture.lib), which no registry serves: receives the picked
// items, or the cancel.
package com.luck.picture.lib.listener;

import java.util.List;

public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);

    void onCancel();
}
