package cn.edu.garmero.wordsnet_d.data;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports the chosen book to Umeng analytics as a "set_book" event with a label for ids 0, 1 and
 * 2. Any other id sends no event but is still logged.
 */
public class MobclickAgentData {
	/**
	 * 设置书本
	 * @param context
	 */
	public static void setBook(Context context, int bookID) {
		if(bookID == 0) {
			MobclickAgent.onEvent(context, "set_book", "cet4");
		} else if(bookID == 1) {
			MobclickAgent.onEvent(context, "set_book", "cet6");
		} else if(bookID == 2) {
			MobclickAgent.onEvent(context, "set_book", "考研");
		}
		Log.e("set_book", bookID + "");
	}
}
