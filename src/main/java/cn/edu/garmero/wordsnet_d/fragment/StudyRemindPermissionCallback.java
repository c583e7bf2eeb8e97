/*
 * Callback bound to one LockScreenFragment and the setting view that was tapped; only cancel
 * reacts, while the settings-opened, allowed and denied results do nothing.
 */
package cn.edu.garmero.wordsnet_d.fragment;

import android.view.View;

import cn.edu.garmero.wordsnet_d.util.NotificationPermissions;

/**
 * 学习提醒的通知权限回调：用户在提示框中选择不需要提醒（cancel）时再次点击该设置项，
 * 由设置项自己的点击逻辑把学习提醒关回去；其余结果不做处理（开启提示已在点击时显示）。
 */
class StudyRemindPermissionCallback implements NotificationPermissions.PermissionCallback {

    final LockScreenFragment host;
    final View anchorView;

    StudyRemindPermissionCallback(LockScreenFragment lockScreenFragment, View v) {
        host = lockScreenFragment;
        anchorView = v;
    }

    @Override
    public void onSettingsOpen() {

    }

    @Override
    public void onAllowed() {

    }

    @Override
    public void onDenied() {

    }

    @Override
    public void cancel() {
        // Replays a tap on the stored view, so that view's own click listener runs again.
        anchorView.performClick();
    }
}
