/*
 * Shows the detail of one phrase. It reads the phrase id from the launching intent and loads the
 * phrase from WordDatabase; if none comes back, it shows a short toast and closes before any
 * layout is set. Otherwise it sets the title and fills the title and subtitle views. It then
 * splits the phrase's stored definition text on two separator markers and adds at most two
 * DefinitionViews to the container.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.data.model.Dyword;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.fragments.DefinitionView;

/** * 短语详情
 */
 
public class DywordDetailActivity extends WordBaseActivity {
	
	
	private WordDatabase database;
	private Dyword dyword;
	
	private TextView titleView, subtitleView;
	private LinearLayout containerLayout;
	
	/** * 启动短语详情页
	 */
	public static void start(Context context, int dywordId){
		Intent intent = new Intent(context, DywordDetailActivity.class);
		intent.putExtra("bundle_key_dyword_id", dywordId);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		database = WordDatabase.getInstance(this);
		// Lets the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setTitleBarStyle(1);
		
		// When the extra is missing, the lookup is made with -1.
		int dywordId = getIntent().getIntExtra("bundle_key_dyword_id", -1);
		dyword = database.getDywordById(dywordId);
		if (dyword == null){
			Toast.makeText(this, "短语不存在", Toast.LENGTH_SHORT).show();
			finish();
			// Returning here keeps setContentView, bindViews and fillViews from running with a
			// null dyword.
			return;
		}
		setTitleText(dyword.getTitle());
		setContentView(R.layout.activity_dywordsbookdetail);
		
		bindViews();
		fillViews();
	}
	
	private void bindViews(){
		titleView = (TextView)findViewById(R.id.textview_detail_title);
		subtitleView = (TextView)findViewById(R.id.textview_detail_subtitle);
		containerLayout = (LinearLayout)findViewById(R.id.linearlayout_detail_container);
	}
	
	private void fillViews(){
		titleView.setText(dyword.getTitle());
		subtitleView.setText(dyword.getSubtitle());
		
		// Relies on onCreate having already rejected a null dyword; the definition is looked up by
		// the phrase's own id.
		addMeaningViews(database.queryDefinition(dyword.getId()).getText());
	}
	
	/** * 添加详解视图
	 */
	protected void addMeaningViews(String meaning)
	{
		// Splits on either "#*#*" or "*#*#", and pieces are paired as the two texts of one view.
		// For example, "a#*#*b*#*#c" gives three pieces, so one view gets a and b and a second
		// view gets c with an empty second text.
		String[] meanings = meaning.split("\\#\\*\\#\\*|\\*\\#\\*\\#");
		if(meanings.length == 1){
			View view = DefinitionView.createView(this, meanings[0].trim(), "");
			containerLayout.addView(view);
		}
		else if(meanings.length == 2){
			View view1 = DefinitionView.createView(this, meanings[0].trim(), meanings[1].trim());
			containerLayout.addView(view1);
		}
		else if(meanings.length == 3){
			View view1 = DefinitionView.createView(this, meanings[0].trim(), meanings[1].trim());
			containerLayout.addView(view1);
			View view2 = DefinitionView.createView(this, meanings[2].trim(), "");
			containerLayout.addView(view2);
			
		}
		else{
			View view1 = DefinitionView.createView(this, meanings[0].trim(), meanings[1].trim());
			containerLayout.addView(view1);
			View view2 = DefinitionView.createView(this, meanings[2].trim(), meanings[3].trim());
			containerLayout.addView(view2);
		}
	}
	
	
	
}
