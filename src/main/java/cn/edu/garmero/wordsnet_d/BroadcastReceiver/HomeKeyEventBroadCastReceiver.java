/*
 * Reacts to the system broadcast sent when system dialogs close, and acts only when its "reason"
 * extra is "homekey". It tells the registering screen apart by comparing the receiving context
 * with the contexts MainActivity and LockActivity publish through their static getContext methods.
 * The main screen gets a study reminder, and the lock screen is finished.
 */
package cn.edu.garmero.wordsnet_d.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.edu.garmero.wordsnet_d.activity.LockActivity;
import cn.edu.garmero.wordsnet_d.activity.MainActivity;

public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

    Context context1;

    Context context2;
    static final String SYSTEM_REASON = "reason";
    static final String SYSTEM_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        context1 = MainActivity.getContext();
        context2 = LockActivity.getContext();
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYSTEM_REASON);
            if (reason != null && reason.equals(SYSTEM_HOME_KEY)) {
                Log.i("我点击了home键", "哈哈哈哈哈哈");
                Log.i("Context=", context + "哈哈哈哈哈哈");
                // MainActivity is checked first; a context matching neither screen leaves the
                // press unhandled.
                if (context.equals(context1)) {
                    new AlarmReceiver().showStudyReminder(context);
                } else if (context.equals(context2)) {
                    ((LockActivity)LockActivity.mContext).finishMyActivity();
                }
            }
        }
    }
}
