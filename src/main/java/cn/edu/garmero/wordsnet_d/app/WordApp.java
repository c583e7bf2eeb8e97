/*
 * Keeps the running Application as a static singleton and passes word events out to registered
 * OnWordChangeListener objects. The instance and the listener list both exist only after onCreate,
 * so listeners must register after the app is created.
 */
package cn.edu.garmero.wordsnet_d.app;

import android.app.Application;
import android.util.Log;

import cn.edu.garmero.wordsnet_d.data.OneWord;

import java.util.ArrayList;
import java.util.List;

public class WordApp extends Application {

	private static WordApp instance;
	private List<OnWordChangeListener> mWordChangeListenerList;

	public static WordApp getAppInstance() {

		if (instance == null) {
			// Throws rather than returning null, so callers never proceed without an app object.
			throw new NullPointerException("app not create or be terminated!");
		}
		return instance;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		Log.d("WordApp", "APP onCrete");
		instance = this;
		mWordChangeListenerList = new ArrayList<OnWordChangeListener>();
	}

	public interface OnWordChangeListener {

		void onWordDegreeChange(int oldDegree, OneWord word);

		void onInstantiateItem(int position);

		void onAdapterReset(int position);

	}

	public void addOnWordChangeListener(OnWordChangeListener l) {

		mWordChangeListenerList.add(l);
	}

	public void removeOnWordChangeListener(OnWordChangeListener l) {

		mWordChangeListenerList.remove(l);
	}

	public void notifyWordDegreeChange(int oldDegree, OneWord word) {

		// Listeners run in registration order; a callback must not add or remove listeners, since
		// the ArrayList iterator would then throw.
		for (OnWordChangeListener listener : mWordChangeListenerList) {
			listener.onWordDegreeChange(oldDegree, word);
		}
	}

	public void notifyInstantiateItem(int position) {

		for (OnWordChangeListener listener : mWordChangeListenerList) {
			listener.onInstantiateItem(position);
		}
	}

	public void notifyAdapterReset(int position) {

		for (OnWordChangeListener listener : mWordChangeListenerList) {
			listener.onAdapterReset(position);
		}
	}
}
