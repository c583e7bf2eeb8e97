/*
 * Colors every case-insensitive occurrence of a query inside a TextView's text in place, but only
 * when that text is Spannable.
 */
package com.common.util;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class Utils {

	public static void hightLisht(TextView textView, String q, int Color) {
		if (textView == null || q == null || q.length() == 0) {
			return;
		}
		// Non-spannable text is left unchanged.
		if (textView.getText() instanceof Spannable) {
			Spannable span = (Spannable) textView.getText();
			int start = 0;
			while (true) {
				start = textView.getText().toString().toLowerCase()
						.indexOf(q.toLowerCase(), start);
				if (start == -1) {
					break;
				}
				span.setSpan(new ForegroundColorSpan(Color), start, start
						+ q.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes past the match, so overlaps are skipped: query "aa" in "aaa"
				// matches once.
				start += q.length();
			}
		}
	}
}
