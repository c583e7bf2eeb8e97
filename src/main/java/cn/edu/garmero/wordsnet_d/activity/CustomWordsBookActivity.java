/*
 * Shows the screen for uploading a custom word list. It sets the title bar and layout, looks up
 * five image views, and then resizes each one to the full screen width with a height in a fixed
 * ratio to that width. The views must be bound before sizing, because the sizing step writes
 * through the fields that binding fills.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

/** * 自定义词书 */
 
public class CustomWordsBookActivity extends WordBaseActivity
{

	private Context context;
	private ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
	
	public static void start(Context context){
		Intent intent = new Intent(context, CustomWordsBookActivity.class);
		context.startActivity(intent);
	}
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitleBarStyle(1);
		setTitleText("上传自定义词表");
		setContentView(R.layout.wordlist_customadd);
		// Kept so applyImageSizes can read the screen width through it.
		context = this;
		
		bindViews();
		// Must run after bindViews, or the image fields are still null when their layout params
		// are set.
		applyImageSizes();
	}
	
	private void bindViews(){
		imageView1 = (ImageView)findViewById(R.id.imageview_add_1);
		imageView2 = (ImageView)findViewById(R.id.imageview_add_2);
		imageView3 = (ImageView)findViewById(R.id.imageview_add_3);
		imageView4 = (ImageView)findViewById(R.id.imageview_add_4);
		imageView5 = (ImageView)findViewById(R.id.imageview_add_5);
	}
	
	private void applyImageSizes(){
		int width = ScreenUtil.getScreenWidth(context);
		LinearLayout.LayoutParams params;
		// Each height is the screen width times a per-image ratio over 720. On a 1080-pixel-wide
		// screen, 1080 * 570 / 720 = 855, and the int cast drops any fraction.
		params = new LinearLayout.LayoutParams(width, (int)(width * 570.0f / 720.0f));
		imageView1.setLayoutParams(params);
		
		params = new LinearLayout.LayoutParams(width, (int)(width * 533.0f / 720.0f));
		imageView2.setLayoutParams(params);
		
		params = new LinearLayout.LayoutParams(width, (int)(width * 578.0f / 720.0f));
		imageView3.setLayoutParams(params);
		
		params = new LinearLayout.LayoutParams(width, (int)(width * 533.0f / 720.0f));
		imageView4.setLayoutParams(params);
		
		// This ratio is above one, so the last image is taller than it is wide: 857 pixels on a
		// 720-pixel screen.
		params = new LinearLayout.LayoutParams(width, (int)(width * 857.0f / 720.0f));
		imageView5.setLayoutParams(params);
	}
}
