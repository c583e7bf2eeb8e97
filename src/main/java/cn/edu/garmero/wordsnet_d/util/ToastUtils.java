/*
 * Shows Toast messages, all gated by the static toastEnabled flag. The overloads that take a
 * Context call Toast directly on the calling thread. The others post to the main thread and use
 * ZMApplication.instance, doing nothing while it is null.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.content.Context;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.app.ZMApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ToastUtils {

    public static boolean toastEnabled = true;

    /**
     * Runs on the calling thread, which Toast needs to have a Looper, normally the main thread.
     */
    public static void showToast(Context context, CharSequence cs, int length){
        if (toastEnabled){
            Toast.makeText(context, cs, length).show();
        }
    }

    public static void showShortToast(Context context, CharSequence cs){
        if (toastEnabled){
            Toast.makeText(context, cs, Toast.LENGTH_SHORT).show();
        }
    }

    /** Short toast with the application context, from any thread. */
    public static void showToast(CharSequence cs) {
        showToastAsync(cs);
    }

    /**
     * 在主线程上用应用的Context显示短Toast
     */
    public static void showToastAsync(CharSequence cs) {
        // toastEnabled is read when the posted task runs, so turning it off after posting still
        // suppresses the toast.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (toastEnabled) {
                Context context = ZMApplication.instance;
                if (context != null) {
                    Toast.makeText(context, cs, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
