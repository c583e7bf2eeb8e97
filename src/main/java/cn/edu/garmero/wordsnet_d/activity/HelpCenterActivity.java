/*
 * Help center list of twelve FAQ questions loaded from string resources, with a contact button in
 * a list footer. loadQuestions builds the questions and a parallel answers list, and
 * BookListAdapter displays the questions. ContactButtonListener and QuestionItemClickListener are
 * given the activity to handle taps. A static instance field points to the activity while it is
 * open and is cleared when back closes it.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.adapter.BookListAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title:HelpCenterActivity
 * </p>
 * <p>
 * Description:帮助中心分页面
 * </p>
 * 
 */
public class HelpCenterActivity extends WordBaseActivity {

	/**
	 * Set in onCreate and reset to null only by closeActivity.
	 */
	public static HelpCenterActivity instance;
	private ListView listView;
	private View footerView;
	private BookListAdapter adapter;
	private Button contactButton;

	List<String> questions, answers;

	public static void start(Context context) {
		Intent intent = new Intent(context, HelpCenterActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_help_center);

		setTitleBarStyle(1);
		setTitleText("帮助中心");
		setBackListener(new HelpCenterBackListener(this));

		listView = (ListView) findViewById(R.id.help_listView);
		// Inflated with instance, which at this point is this activity.
		footerView = LayoutInflater.from(instance).inflate(R.layout.footer_contact, null);
		contactButton = (Button) footerView.findViewById(R.id.btnContact);

		// The footer is added before setAdapter, as ListView requires on older platform versions.
		listView.addFooterView(footerView);

		loadQuestions();

		adapter = new BookListAdapter(this, questions, true);

		listView.setAdapter(adapter);

		contactButton.setOnClickListener(new ContactButtonListener(this));
		listView.setOnItemClickListener(new QuestionItemClickListener(this));
	}

	/**
	 * Both lists are built in the same order with twelve entries each, so an index in questions
	 * matches the same index in answers. The twelfth answer is put together from eight resource
	 * strings joined with single or double line breaks and ends with a blank line.
	 */
	private void loadQuestions() {
		questions = new ArrayList<String>();
		questions.add(getResources().getString(R.string.question1));
		questions.add(getResources().getString(R.string.question2));
		questions.add(getResources().getString(R.string.question3));
		questions.add(getResources().getString(R.string.question4));
		questions.add(getResources().getString(R.string.question5));
		questions.add(getResources().getString(R.string.question6));
		questions.add(getResources().getString(R.string.question7));
		questions.add(getResources().getString(R.string.question8));
		questions.add(getResources().getString(R.string.question9));
		questions.add(getResources().getString(R.string.question10));
		questions.add(getResources().getString(R.string.question11));
		questions.add(getResources().getString(R.string.question12));

		answers = new ArrayList<String>();
		answers.add(getResources().getString(R.string.answer1));
		answers.add(getResources().getString(R.string.answer2));
		answers.add(getResources().getString(R.string.answer3));
		answers.add(getResources().getString(R.string.answer4));
		answers.add(getResources().getString(R.string.answer5));
		answers.add(getResources().getString(R.string.answer6));
		answers.add(getResources().getString(R.string.answer7));
		answers.add(getResources().getString(R.string.answer8));
		answers.add(getResources().getString(R.string.answer9));
		answers.add(getResources().getString(R.string.answer10));
		answers.add(getResources().getString(R.string.answer11));

		String answer12 = "";
		answer12 += getResources().getString(R.string.answer121) + "\n";
		answer12 += getResources().getString(R.string.answer122) + "\n\n";
		answer12 += getResources().getString(R.string.answer123) + "\n";
		answer12 += getResources().getString(R.string.answer124) + "\n";
		answer12 += getResources().getString(R.string.answer125) + "\n\n";
		answer12 += getResources().getString(R.string.answer126) + "\n\n";
		answer12 += getResources().getString(R.string.answer127) + "\n";
		answer12 += getResources().getString(R.string.answer128) + "\n\n";
		answers.add(answer12);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed through closeActivity, so the static reference is
		// cleared; other keys return false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		} else {
			return false;
		}
	}

	public void closeActivity() {
		finish();
		instance = null;
	}
}
