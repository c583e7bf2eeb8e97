package cn.edu.garmero.wordsnet_d.activity.base;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;

import com.common.activity.BaseActivity;

/**
 * Base of the older screens: the frame of com.common's BaseActivity with a title bar holding a
 * left button (back by default), the title and a right button.
 */
public class WordBaseActivity extends BaseActivity {
	private TextView titleText;
	private TextView leftButton;
	private TextView rightButton;

	/**
	 * Installs the title bar. Style 1 shows the left button, which closes the screen until
	 * setLeftButton gives it another job; other styles hide it.
	 */
	public void setTitleBarStyle(int style) {
		View bar = getLayoutInflater().inflate(R.layout.view_word_title_bar, null);
		setTitleView(bar);
		// setTitleView adds the bar filling its container; the bar keeps its own height.
		bar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		titleText = (TextView) bar.findViewById(R.id.word_title_text);
		leftButton = (TextView) bar.findViewById(R.id.word_title_left);
		rightButton = (TextView) bar.findViewById(R.id.word_title_right);
		leftButton.setVisibility(style == 1 ? View.VISIBLE : View.GONE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}

	public void setLeftButton(String text, int iconRes, View.OnClickListener listener) {
		setButton(leftButton, text, iconRes, listener);
	}

	public void setRightButton(String text, int iconRes, View.OnClickListener listener) {
		setButton(rightButton, text, iconRes, listener);
	}

	private void setButton(TextView button, String text, int iconRes, View.OnClickListener listener) {
		button.setVisibility(View.VISIBLE);
		button.setText(text);
		button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		button.setOnClickListener(listener);
	}
}
