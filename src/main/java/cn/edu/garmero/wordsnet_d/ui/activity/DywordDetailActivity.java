/*
 * Shows one phrase's headword, subheading and example rows, looked up by the id that start puts
 * into the intent. onCreate shows a toast and finishes when WordDao finds no phrase for that id.
 * So bindDetail and addExplainRows run only after the layout is set and a phrase exists. The
 * example text from getDyWordExample is split on marker sequences into at most two rows.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.review.DyWordBean;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.util.WordViewBuilder;

/**
 * 短语详情
 *
 */

public class DywordDetailActivity extends BaseToolbarActivity {
	private DyWordBean dyword;
	private WordDao manager;// 数据库管理器
	private TextView headwordText;// 短语
	private TextView subText;
	private LinearLayout explainLayout;// 释义布局

	private void initViews() {
		headwordText = findViewById(R.id.tv_ld_headword);
		subText = findViewById(R.id.tv_ld_subheading);
		explainLayout = findViewById(R.id.ll_ld_explain_container);
	}

	/**
	 * 设置短语详情
	 */
	private void bindDetail() {
		if (dyword == null) {
			return;
		}
		headwordText.setText(dyword.getHeadword());
		subText.setText(dyword.getSubheading());
		addExplainRows(manager.getDyWordExample(dyword.getWordId()).getExampleAll());
	}

	public static void start(Context context, int id) {
		Intent intent = new Intent(context, DywordDetailActivity.class);
		intent.putExtra("bundle_key_dyword_id", id);
		context.startActivity(intent);
	}


	/**
	 * 添加释义条目
	 */
	protected void addExplainRows(String exp) {
		// Splits on either #*#* or *#*#, and String.split drops trailing empty pieces. One piece
		// gives a single row, two give a pair, three give a pair plus a single row, and four or
		// more give two pairs, ignoring anything past the fourth. For example, A#*#*B*#*#C gives
		// rows (A, B) and (C, empty).
		final String[] items = exp.split("\\#\\*\\#\\*|\\*\\#\\*\\#");
		if (items.length == 1) {
			View view = WordViewBuilder.createExampleView(this, items[0].trim(), "");
			explainLayout.addView(view);
		} else if (items.length == 2) {
			View view = WordViewBuilder.createExampleView(this, items[0].trim(), items[1].trim());
			explainLayout.addView(view);
		} else if (items.length == 3) {
			View view = WordViewBuilder.createExampleView(this, items[0].trim(), items[1].trim());
			explainLayout.addView(view);
			view = WordViewBuilder.createExampleView(this, items[2].trim(), "");
			explainLayout.addView(view);
		} else {
			View view = WordViewBuilder.createExampleView(this, items[0].trim(), items[1].trim());
			explainLayout.addView(view);
			view = WordViewBuilder.createExampleView(this, items[2].trim(), items[3].trim());
			explainLayout.addView(view);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {//设置短语内容
		super.onCreate(savedInstanceState);
		manager = WordDao.getInstance();
		// -1 when the extra is absent; the lookup result then decides whether the screen opens.
		int wordId = getIntent().getIntExtra("bundle_key_dyword_id", -1);
		dyword = manager.getDyWordById(wordId);
		if (dyword == null) {
			Toast.makeText(this, "短语不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.activity_ac_layout_detail);
		initViews();
		bindDetail();
	}
}
