/*
 * Keeps one shared loading dialog for several overlapping tasks, each identified by a key with its
 * own message. showLoading registers a key and shows the dialog with that message. removeLoading
 * drops a key and either switches the dialog to the message of a remaining key or dismisses it
 * once no key is left. Pressing back clears every key, dismisses the dialog and finishes the
 * activity.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.app.Activity;
import android.view.KeyEvent;

import cn.edu.garmero.wordsnet_d.dialog.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LoadingManager {

    private static LoadingDialog loadingDialog;

    private static WeakReference<Activity> dialogOwner;

    /**
     * Keys of tasks still loading, mapped to their messages; the dialog stays up while this map is
     * non-empty.
     */
    private static final HashMap<String, String> pendingMessages = new HashMap<>();

    public static void removeLoading(String loadingKey) {
        // Does nothing for an unknown key or when the dialog is not showing, and in that case the
        // key also stays in the map.
        if (pendingMessages.containsKey(loadingKey) && loadingDialog != null && loadingDialog.isShowing()) {
            pendingMessages.remove(loadingKey);
            if (pendingMessages.size() > 0) {
                try {
                    // Takes whichever key comes last in HashMap iteration order, which need not be
                    // the most recently added one.
                    String key = (String) pendingMessages.keySet().toArray()[pendingMessages.size() - 1];
                    String val = pendingMessages.get(key);
                    loadingDialog.setMessage(val);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.setMessage("");
                }
            } else {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Concatenating with the empty string turns the double into its decimal string form.
     */
    public static String randomKey() {
        return Math.random() * 1000000 - 0.5454 + "";
    }

    private static LoadingDialog getDialog(Activity activity) {
        // Bound to the activity passed in when created; later calls reuse it, even from another
        // activity, until that activity is finishing or destroyed.
        Activity owner = dialogOwner == null ? null : dialogOwner.get();
        if (loadingDialog != null && (owner == null || owner.isFinishing() || owner.isDestroyed())) {
            loadingDialog = null;
        }
        if (loadingDialog == null) {
            dialogOwner = new WeakReference<>(activity);
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = null;
                    pendingMessages.clear();
                    // Finishes the activity captured when this dialog was created; returning false
                    // leaves the key event unconsumed.
                    activity.finish();
                }
                return false;
            });
        }
        return loadingDialog;
    }

    /**
     * 显示加载弹窗
     * @param activity 需要加载弹窗的上下文环境 (Activity)
     * @param msg 弹窗信息
     * @param loadingKey 加载弹窗唯一识别码, String
     * @param outsideCancelable 是否可以通过触摸弹窗外区域取消弹窗
     */
    public static void showLoading(Activity activity, String msg, String loadingKey, boolean outsideCancelable) {
        // A key that is already pending is ignored, so a second call does not update its message.
        if (pendingMessages.containsKey(loadingKey)) {
            return;
        }
        pendingMessages.put(loadingKey, msg);

        getDialog(activity).setMessage(msg);
        getDialog(activity).setCanceledOnTouchOutside(outsideCancelable);
        if (!getDialog(activity).isShowing()) {
            getDialog(activity).show();
        }
    }

}
