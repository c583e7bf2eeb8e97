/*
 * An ImageView that acts as a checkbox: setChecked stores the flag and shows either the
 * sync_select or the sync_unselect drawable.
 */
package cn.edu.garmero.wordsnet_d.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.edu.garmero.wordsnet_d.R;

public class FakeCheckBox extends ImageView {
	/**
	 * Starts false, but no image is shown until setChecked is first called.
	 */
	private boolean checked = false;

	public FakeCheckBox(Context context) {
		super(context);
	}

	public FakeCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FakeCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		if (checked) {
			this.setImageResource(R.drawable.sync_select);
		} else {
			this.setImageResource(R.drawable.sync_unselect);
		}
	}

	public boolean isChecked() {
		return checked;
	}
}
