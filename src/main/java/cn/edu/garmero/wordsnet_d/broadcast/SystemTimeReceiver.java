/*
 * Forwards date-change, minute-tick and battery broadcasts to one optional listener, turning
 * battery data into a short status text; with no listener set, every broadcast is dropped.
 */
package cn.edu.garmero.wordsnet_d.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class SystemTimeReceiver extends BroadcastReceiver {

    private TimeEventListener listener;

    public void clearListener() {
        this.listener = null;
    }

    public void setListener(TimeEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (listener == null) return;
        String action = intent.getAction();
        if (Intent.ACTION_DATE_CHANGED.equals(action)) {
            listener.onDateChanged();
        } else if (Intent.ACTION_TIME_TICK.equals(action)) {
            listener.onTimeTick();
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // A missing status extra reads as 0, which is not the charging status, so the listener
            // gets an empty message.
            int state = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            if (state != BatteryManager.BATTERY_STATUS_CHARGING) {
                listener.onBatteryChanged("");
                return;
            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer percent: level 57 of scale 100 gives "57%", and 100 or more shows the
            // full-charge text.
            int progress = level * 100 / scale;
            listener.onBatteryChanged(progress >= 100 ? "电量已满" : progress + "%");
        }
    }

    public interface TimeEventListener {
        void onDateChanged();
        void onTimeTick();
        void onBatteryChanged(String message);
    }
}
