/*
 * Screen for entering an exchange code, with past exchange records listed below the input. The
 * code field and submit button sit in a header view of the list. At startup ExchangeLoadTask runs
 * on a background thread, and submitting runs ExchangeSubmitTask on another thread. Both tasks,
 * like ExchangeHandler, are constructed with this activity.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.data.javabean.ExchangeRecord;
import cn.edu.garmero.wordsnet_d.data.javabean.RecordResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExchangeActivity extends WordBaseActivity implements View.OnClickListener {
	private ListView listView;
	private View headerView;
	EditText codeEditText;
	Button submitButton;
	ExchangeAdapter adapter;
	ProgressDialog progressDialog;
	JSONObject jsonResult;
	String code;
	RecordResult recordResult;
	com.google.gson.j gson;

	List<ExchangeRecord> records = new ArrayList<ExchangeRecord>();

	Handler handler = new ExchangeHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarStyle(1);
		setContentView(R.layout.activity_exchange);
		setTitleText("兑换码");
		gson = new com.google.gson.j();
		initViews();
		setupListeners();
		loadRecords();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.exchangeListView);
		headerView = LayoutInflater.from(this).inflate(R.layout.exchange_header, null);
		codeEditText = (EditText) headerView.findViewById(R.id.codeEditText);
		submitButton = (Button) headerView.findViewById(R.id.submitButton);
	}

	private void setupListeners() {
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		listView.addHeaderView(headerView);
		adapter = new ExchangeAdapter(this);
		listView.setAdapter(adapter);
		submitButton.setOnClickListener(this);
		// The submit button starts hidden; ExchangeCodeWatcher is given the activity and watches
		// the code field.
		submitButton.setVisibility(View.GONE);
		codeEditText.addTextChangedListener(new ExchangeCodeWatcher(this));
	}

	private void loadRecords() {
		new Thread(new ExchangeLoadTask(this)).start();
	}

	/**
	 * The input and the button are disabled and a modal progress dialog is shown before the thread
	 * starts, so a second submit cannot be started from this screen while the first is pending.
	 */
	private void submitCode() {
		codeEditText.setEnabled(false);
		submitButton.setEnabled(false);
		progressDialog = ProgressDialog.show(this, null, "提交中...");
		new Thread(new ExchangeSubmitTask(this)).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitButton:
			submitCode();
			break;

		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
