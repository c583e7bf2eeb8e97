/*
 * A NotificationPermissions callback: when permission is allowed it shows a short toast, on cancel
 * it clicks the stored anchor view again, and it does nothing when settings open or permission is
 * denied.
 */
package cn.edu.garmero.wordsnet_d.fragment;

import android.view.View;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.util.NotificationPermissions;

class UnlockToastListener implements NotificationPermissions.PermissionCallback {

    final LockScreenFragment host;
    final View anchorView;

    UnlockToastListener(LockScreenFragment lockScreenFragment, View v) {
        host = lockScreenFragment;
        anchorView = v;
    }

    @Override
    public void onAllowed() {
        Toast.makeText(host.requireActivity(), "打开锁屏复习", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSettingsOpen() {

    }

    @Override
    public void cancel() {
        anchorView.performClick();
    }

    @Override
    public void onDenied() {

    }
}
