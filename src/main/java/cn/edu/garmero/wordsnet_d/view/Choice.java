/*
 * Groups a word with the text and image views that show it; the constructor stores nothing.
 */
package cn.edu.garmero.wordsnet_d.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.data.OneWord;

public class Choice {
	public OneWord word;
	public TextView tv;
	public ImageView cb;
	public Choice(Context context) {
	}
}
