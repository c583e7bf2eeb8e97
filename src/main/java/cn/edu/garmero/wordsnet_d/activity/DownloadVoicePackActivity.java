/*
 * Shows a list of downloadable voice packs filled by VoicePackAdapter, and records how it was
 * launched as an integer mode from the starting intent. While alive, it publishes itself in a
 * static field that other code can read. On destroy it clears that field only if the field still
 * points at itself.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.adapter.VoicePackAdapter;

import com.umeng.analytics.MobclickAgent;

public class DownloadVoicePackActivity extends WordBaseActivity
{
	private ListView listView;
	private int startMode;
	
	/**
	 * Holds the most recently created instance. It is assigned in onCreate and cleared in
	 * onDestroy.
	 */
	public static DownloadVoicePackActivity instance = null;
	
	/**
	 * Values for the "startMode" extra that start writes into the intent.
	 */
	public static int MODE_NONE = 0;
	public static int MODE_FIRST = 1;
	public static int MODE_SECOND = 2;
	
	public static void start(Context context, int mode){
		Intent intent = new Intent(context, DownloadVoicePackActivity.class);
		intent.putExtra("startMode", mode);
		context.startActivity(intent);
	}
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloadvoicepack);
		
		instance = this;
		
		// Falls back to MODE_NONE (0) when the intent carries no "startMode" extra, for example
		// when it was not built through start.
		startMode = getIntent().getIntExtra("startMode", MODE_NONE);
		
		setTitleBarStyle(1);
		setTitleText("下载语音包");
		
		bindViews();
		setupList();
	}
	
	private void bindViews(){
		listView = (ListView)findViewById(R.id.listview_downloadvoicepack);
	}
	
	private void setupList(){
		VoicePackAdapter adapter = new VoicePackAdapter(this);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy()
	{
		// The identity check stops an older screen from wiping a newer one. If B is created while
		// A still exists, destroying A leaves instance pointing at B.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
