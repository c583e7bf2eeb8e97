package cn.edu.garmero.wordsnet_d.activity;

import android.util.Log;

/**
 * The study log: each step of the daily plan and of database updates is written to the system log.
 */
public class LogActivity {

	public static void addLog(String log) {
		Log.i("LogActivity", log);
	}
}
