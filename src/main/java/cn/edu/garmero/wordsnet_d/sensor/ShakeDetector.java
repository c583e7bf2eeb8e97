/*
 * Watches the accelerometer and calls the listener's onShake when the change in acceleration
 * between samples, scaled by the time between them, passes SHAKE_SHRESHOLD. setOnShakeListener
 * stores the callback and registers for sensor events, and unRegisterListener stops them. A sample
 * arriving less than 100 ms after the last kept one is dropped, and each kept sample becomes the
 * baseline for the next.
 */
package cn.edu.garmero.wordsnet_d.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

	private SensorManager sensorManager;
	private Context mContext;

	private static final double QUICK_SHAKE_SHRESHOLD = 10000; // 急速震动的阈值
	private static final double SHAKE_SHRESHOLD = 1500; // 摇动的阈值
	private static final int UPTATE_INTERVAL_TIME = 100; 

	// 上次检测时间
	private long lastAccelerateTime;
	// accelerometer last point values
	private float last_x, last_y, last_z;

	public ShakeDetector(Context context) {
		this.mContext = context;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	public boolean registerListener() {
		if (sensorManager == null) {
			return false;
		}
		Sensor sensor_accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor_accelerometer != null) {
			sensorManager.registerListener(this, sensor_accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
			return true;
		}
		return false;
	}

	public void unRegisterListener() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(onShakeListener listener) {
		shakeListener = listener;
		// Registration comes after storing the listener because onSensorChanged calls it without a
		// null check.
		registerListener();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			long currentUpdateTime = System.currentTimeMillis();
			long timeInterval = currentUpdateTime - lastAccelerateTime;
			if (timeInterval < UPTATE_INTERVAL_TIME)
				return;
			lastAccelerateTime = currentUpdateTime;

			// accelerometer values
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			// accelerometer values' diffs
			float x_dif = x - last_x;
			float y_dif = y - last_y;
			float z_dif = z - last_z;

			last_x = x;
			last_y = y;
			last_z = z;

			// Example: a change of magnitude 20 over 100 ms gives 20/100*10000 = 2000, which is
			// above 1500 and fires. The same change over 200 ms gives 1000 and does not fire. The
			// first sample only seeds the baseline, since its interval is counted from 0 and is
			// huge.
			double speed = Math.sqrt(x_dif * x_dif + y_dif * y_dif + z_dif
					* z_dif)
					/ timeInterval * 10000;
			if (speed > SHAKE_SHRESHOLD) {
				shakeListener.onShake();
			}
			break;

		default:
			break;
		}

	}

	private onShakeListener shakeListener;

	public interface onShakeListener {
		public void onShake();

		public void onQuickShake();

		public void onOrientate();
	}

}
