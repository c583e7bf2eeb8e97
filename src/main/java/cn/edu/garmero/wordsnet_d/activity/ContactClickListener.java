package cn.edu.garmero.wordsnet_d.activity;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cn.edu.garmero.wordsnet_d.util.UiHelper;

/**
 * The contact row of ContactServiceActivity: opens the app's customer-service feedback page.
 */
class ContactClickListener implements View.OnClickListener {
	private final FragmentActivity activity;

	ContactClickListener(FragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		UiHelper.sendFeedback(activity);
	}
}
