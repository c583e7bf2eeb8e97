/*
 * Shows a long-press menu for one chat message and sends the chosen action back to the caller as a
 * result code from 1 to 6. Every result carries the message's list position. The "type" extra is
 * compared against EMMessage.Type ordinals to decide which menu rows are hidden, and text messages
 * keep the layout unchanged.
 */
package cn.edu.garmero.wordsnet_d.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import cn.edu.garmero.wordsnet_d.R;

import com.easemob.chat.EMMessage;

/**
 * 长按消息时弹出的menu页面
 */
public class ContextMenuActivity extends FragmentActivity {
	
	private int menuPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.context_menu_for_chat);
		// 获取消息type
		int type = getIntent().getIntExtra("type", -1);
		if(type==EMMessage.Type.TXT.ordinal()){
		}else if(type==EMMessage.Type.IMAGE.ordinal()){
			findViewById(R.id.copy_message).setVisibility(View.GONE);
		}else if(type==EMMessage.Type.VOICE.ordinal()){
			findViewById(R.id.copy_message).setVisibility(View.GONE);
		}else if(type==1315){ // 班级公告
			findViewById(R.id.copy_message).setVisibility(View.GONE);
			findViewById(R.id.delete_message).setVisibility(View.GONE);
			findViewById(R.id.save_picture).setVisibility(View.VISIBLE);
		}
		// Sent back unchanged in each result so the caller knows which message the action targets;
		// it is -1 if the extra is absent.
		menuPosition = getIntent().getIntExtra("position", -1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * 复制
	 */
	public void copy(View view){
		setResult(1, new Intent().putExtra("position", menuPosition));
		finish();
	}
	
	/**
	 * 删除
	 */
	public void delete(View view){
		setResult(2, new Intent().putExtra("position", menuPosition));
		finish();
	}
	
	/**
	 * 转发
	 */
	public void forward(View view){
		setResult(3, new Intent().putExtra("position", menuPosition));
		finish();
	}
	
	/**
	 * 查看图片
	 */
	public void open(View view){
		setResult(4, new Intent().putExtra("position", menuPosition));
		finish();
	}

	/**
	 * 下载图片
	 */
	public void download(View view){
		setResult(5, new Intent().putExtra("position", menuPosition));
		finish();
	}

	/**
	 * 保存图片到云盘
	 */
	public void toCloud(View view){
		setResult(6, new Intent().putExtra("position", menuPosition));
		finish();
	}

}
