/*
 * Shows one help question with its answer, which is rendered from HTML and can be selected. The
 * question and answer arrive as intent extras from HelpCenterActivity. The question that matches
 * resource Q9 also gets a second answer text and, on Android 4.0 or later, an example view inside
 * a horizontal scroller. The ask button opens feedback and closes both help screens.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;

/**
 * Description: 显示问题答案和问题详情的界面
 */

public class HelpCenterAnswerActivity extends BaseActivity2 {

	private TextView questionText;
	private TextView answerText;
	private TextView askButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center_answer);
		setTitleText("问题详情");
		questionText = (TextView) findViewById(R.id.question_tv);
		answerText = (TextView) findViewById(R.id.answer_tv);
		askButton = (TextView) findViewById(R.id.ask_btn);

		questionText.setText(getIntent().getStringExtra("question"));
		// Html.fromHtml lets the answer strings carry markup such as line breaks or bold text.
		answerText.setText(Html.fromHtml(getIntent().getStringExtra("answer")));
		answerText.setTextIsSelectable(true);

		// The special case is found by comparing the received question text with the Q9 string
		// resource, so it depends on that text matching exactly.
		if (getIntent().getStringExtra("question").equals(getResources().getString(R.string.help_center_Q9))) {
			TextView answer1 = (TextView) findViewById(R.id.answer_tv_1);
			answer1.setVisibility(View.VISIBLE);
			answer1.setText(getResources().getString(R.string.help_center_A9_1));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {		// 打卡范例图在Android 4.0以上才显示
				View transitionView = LayoutInflater.from(this).inflate(
						R.layout.view_punch_explain, null);
				((HorizontalScrollView)findViewById(R.id.punch_explain_view)).addView(transitionView);
			}
		} else {
			// Any other question hides the example scroller.
			findViewById(R.id.punch_explain_view).setVisibility(View.GONE);
		}

		askButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HelpCenterAnswerActivity.this,
						FeedBackForUMengActivity.class));
				// The help list may already be gone, so it is closed only when its static
				// reference is still set.
				if (HelpCenterActivity.current != null) {
					HelpCenterActivity.current.closeActivity();
				}
				finish();
			}
		});
	}

}
