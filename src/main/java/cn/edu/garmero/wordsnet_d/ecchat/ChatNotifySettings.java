/*
 * Stores three chat notification switches, notify, sound and vibrate, in the private
 * chat_notify_settings preferences file, each read on every call and true until set false. The
 * single instance is made lazily under the class lock and needs ZMApplication.instance already
 * set.
 */
package cn.edu.garmero.wordsnet_d.ecchat;

import android.content.Context;
import android.content.SharedPreferences;

import cn.edu.garmero.wordsnet_d.app.ZMApplication;

/**
 * The class chat's message notification settings: notify at all, with sound, with vibration. All
 * are on until the user turns them off.
 */
public class ChatNotifySettings {
	private static ChatNotifySettings instance;
	private final SharedPreferences prefs;

	private ChatNotifySettings() {
		prefs = ZMApplication.instance.getSharedPreferences("chat_notify_settings", Context.MODE_PRIVATE);
	}

	public static synchronized ChatNotifySettings getInstance() {
		if (instance == null) {
			instance = new ChatNotifySettings();
		}
		return instance;
	}

	public boolean isNotifyEnabled() {
		return prefs.getBoolean("notify", true);
	}

	public void setNotifyEnabled(boolean enabled) {
		// apply writes to disk in the background, but the new value is readable from prefs at
		// once.
		prefs.edit().putBoolean("notify", enabled).apply();
	}

	public boolean isSoundEnabled() {
		return prefs.getBoolean("sound", true);
	}

	public void setSoundEnabled(boolean enabled) {
		prefs.edit().putBoolean("sound", enabled).apply();
	}

	public boolean isVibrateEnabled() {
		return prefs.getBoolean("vibrate", true);
	}

	public void setVibrateEnabled(boolean enabled) {
		prefs.edit().putBoolean("vibrate", enabled).apply();
	}
}
