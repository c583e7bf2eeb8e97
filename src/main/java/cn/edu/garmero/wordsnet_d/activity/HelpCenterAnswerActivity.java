/*
 * Shows one help question and its answer, taken from the "question" and "answer" intent extras.
 * Its contact and solved buttons are wired to listeners that receive the activity. The question
 * text decides the extra content: the question8 entry gets additional text and, on newer
 * platforms, a picture row.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;

/**
 * <p>
 * Title:HelpCenterAnswerActivity
 * </p>
 * <p>
 * Description:帮助中心问题回答
 * </p>
 * 
 */
public class HelpCenterAnswerActivity extends WordBaseActivity {

	private TextView questionView;
	private TextView answerView;
	private Button contactButton;
	private Button solvedButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help_center_answer);
		setTitleBarStyle(1);
		setTitleText("问题详情");
		questionView = (TextView) findViewById(R.id.tv_question);
		answerView = (TextView) findViewById(R.id.tv_answer);
		contactButton = (Button) findViewById(R.id.btnContact);
		solvedButton = (Button) findViewById(R.id.btnSolved);

		questionView.setText(getIntent().getStringExtra("question"));
		answerView.setText(getIntent().getStringExtra("answer"));
		// The intent must carry a "question" extra, because equals is called on it. When it
		// matches the question8 text, textView1 shows text9 and, on API level 14 and up, the
		// picture item is inflated into imageContainer; any other question hides imageContainer.
		if (getIntent().getStringExtra("question").equals(getResources().getString(R.string.question8))) {
			((TextView) findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textView1)).setText(getResources().getString(R.string.text9));
			if (Build.VERSION.SDK_INT >= 14) {
				View view = LayoutInflater.from(this).inflate(R.layout.activity_help_center_answer_pic_item, null);
				((HorizontalScrollView) findViewById(R.id.imageContainer)).addView(view);
			}
		} else {
			findViewById(R.id.imageContainer).setVisibility(View.GONE);
		}
		// The issued-account view is made visible for every question.
		findViewById(R.id.issued_account).setVisibility(View.VISIBLE);
		contactButton.setOnClickListener(new AnswerContactListener(this));
		solvedButton.setOnClickListener(new AnswerResolvedListener(this));
	}

}
