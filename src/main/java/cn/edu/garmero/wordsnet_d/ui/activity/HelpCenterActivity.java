/*
 * Lists the help-center questions and opens the answer for a tapped question, with a footer button
 * that leads to the feedback screen. loadQuestions fills two parallel lists from string resources,
 * so question i and answer i share an index; only the questions go to the adapter, and the answers
 * go into the intent extras. A static reference to the open instance is set in onCreate and
 * cleared in closeActivity, so the answer screen can close this list when it opens feedback.
 * HelpCenterActivity and the feedback screen each finish themselves when opening the other, so the
 * two replace each other in the back stack.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.QuestionListAdapter;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 帮助中心的列出问题界面
 */
public class HelpCenterActivity extends BaseActivity2 {

	/**
	 * Set in onCreate and reset to null in closeActivity; HelpCenterAnswerActivity checks it for
	 * null before closing this screen.
	 */
	public static HelpCenterActivity current = null;

	private ListView listView;
	private View footerView;
	private TextView askButton;

	private List<String> questions;
	private List<String> answers;

	private QuestionListAdapter adapter;

	/**
	 * Starts the screen from any Context with a plain explicit intent.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, HelpCenterActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		setContentView(R.layout.activity_help_center);
		setTitleText("帮助中心");
		setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		listView = (ListView) findViewById(R.id.help_center_lv);

		footerView = LayoutInflater.from(current)
				.inflate(R.layout.view_help_center_footer, null);
		askButton = (TextView) footerView.findViewById(R.id.ask_btn);
		// The footer is added as not selectable, so tapping it does not fire the item listener;
		// only its ask button reacts.
		listView.addFooterView(footerView, null, false);

		// The lists must be filled before the adapter is built from questions and before any item
		// click reads answers by position.
		loadQuestions();
		adapter = new QuestionListAdapter(this, questions);
		listView.setAdapter(adapter);

		askButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens feedback and finishes this screen, the reverse of what the feedback
				// screen's help link does.
				startActivity(new Intent(HelpCenterActivity.this,
						FeedBackForUMengActivity.class));
				closeActivity();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HelpCenterActivity.this,
						HelpCenterAnswerActivity.class);
				// The position indexes both lists; the answer screen reads these two extras under
				// the same keys.
				intent.putExtra("question", questions.get(position));
				intent.putExtra("answer", answers.get(position));
				startActivity(intent);
			}
		});

	}

	/**
	 * Both lists must keep the same length and order, because the click handler reads question and
	 * answer by the same position.
	 */
	private void loadQuestions() {
		questions = new ArrayList<>();
		questions.add(getResources().getString(R.string.help_center_Q0));
		questions.add(getResources().getString(R.string.help_center_Q1));
		questions.add(getResources().getString(R.string.help_center_Q2));
		questions.add(getResources().getString(R.string.help_center_Q3));
		questions.add(getResources().getString(R.string.help_center_Q4));
		questions.add(getResources().getString(R.string.help_center_Q5));
		questions.add(getResources().getString(R.string.help_center_Q6));
		questions.add(getResources().getString(R.string.help_center_Q7));
		questions.add(getResources().getString(R.string.help_center_Q8));
		questions.add(getResources().getString(R.string.help_center_Q9));
		questions.add(getResources().getString(R.string.help_center_Q10));
		questions.add(getResources().getString(R.string.help_center_Q11));
		questions.add(getResources().getString(R.string.help_center_Q12));
		questions.add(getResources().getString(R.string.help_center_Q13));
		questions.add(getResources().getString(R.string.help_center_Q14));
		questions.add(getResources().getString(R.string.help_center_Q15));
		questions.add(getResources().getString(R.string.help_center_Q16));
		questions.add(getResources().getString(R.string.help_center_Q17));
		questions.add(getResources().getString(R.string.help_center_Q18));
		questions.add(getResources().getString(R.string.help_center_Q19));

		answers = new ArrayList<>();
		answers.add(getResources().getString(R.string.help_center_A0));
		answers.add(getResources().getString(R.string.help_center_A1));
		answers.add(getResources().getString(R.string.help_center_A2));
		answers.add(getResources().getString(R.string.help_center_A3));
		answers.add(getResources().getString(R.string.help_center_A4));
		answers.add(getResources().getString(R.string.help_center_A5));
		answers.add(getResources().getString(R.string.help_center_A6));
		answers.add(getResources().getString(R.string.help_center_A7));
		answers.add(getResources().getString(R.string.help_center_A8));
		answers.add(getResources().getString(R.string.help_center_A9));
		answers.add(getResources().getString(R.string.help_center_A10));
		answers.add(getResources().getString(R.string.help_center_A11));
		answers.add(getResources().getString(R.string.help_center_A12));
		answers.add(getResources().getString(R.string.help_center_A13));
		answers.add(getResources().getString(R.string.help_center_A14));
		answers.add(getResources().getString(R.string.help_center_A15));
		answers.add(getResources().getString(R.string.help_center_A16));
		answers.add(getResources().getString(R.string.help_center_A17));
		answers.add(getResources().getString(R.string.help_center_A18));
		answers.add(getResources().getString(R.string.help_center_A19));
	}


	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs so the analytics SDK can track
		// how long this page stays visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				handled = true;
				closeActivity();
				break;
		}
		return handled;
	}

	/**
	 * Clears the static reference along with finishing, so other screens do not reach a finished
	 * instance.
	 */
	public void closeActivity() {
		this.finish();
		current = null;
	}
}
