/*
 * Shows the user's word book as tabbed pages built by WordsBookPagerAdapter, and lets the user
 * pick words and apply one batch action to them. The public setMode switches the view: mode 0
 * hides the edit button, modes 1 and 2 go to the adapter's pages through switchMode, and modes 3
 * to 5 show marked-word lists through showMarkedWords. In edit mode a bottom bar appears, and its
 * button acts on the static selectedWords list, which the adapter's selectAll also fills. The
 * activity's mode decides the dialog text, the action, the button label and the padding.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.WordsBookPagerAdapter;
import cn.edu.garmero.wordsnet_d.bean.word.WordItem;
import cn.edu.garmero.wordsnet_d.db.ConfigStore;
import cn.edu.garmero.wordsnet_d.manager.WordDbManager;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.util.ImageViewHelper;
import cn.edu.garmero.wordsnet_d.util.DensityUtils;
import cn.edu.garmero.wordsnet_d.util.StatUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WordsBookActivity extends BaseActivity  {
	/**
	 * Static, so it outlives this activity. It is cleared when edit mode starts and when
	 * select-all is unchecked, and the confirm action drains it.
	 */
	public static ArrayList<WordItem> selectedWords=new ArrayList<WordItem>();
	private Context context;

	public boolean editing=false;

	private ViewPager unitPager;
	private TabLayout unitIndicator;
    private ImageView huanboButton;
    private TextView familiarSetButton;
    private CheckBox selectAllCheckbox;
    private TextView selectCount;
    public WordsBookPagerAdapter adapter;
	private LinearLayout familiarSetLayout;
	public int onDifficulty;

	public static void launch(Context cx){
		cx.startActivity(new Intent(cx, WordsBookActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the launching intent has no "isOnDifficulty" extra, as with launch().
		onDifficulty=getIntent().getIntExtra("isOnDifficulty", 0);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);		// 设置音量控制键控制音乐的音量

		setTitleText("我的单词本");
		setContentView(R.layout.activity_wordsbook);
		context = this;

		// Must run after setContentView, because findViewById only finds views once the layout is
		// inflated; setupViewPager and setupListeners both use the fields it sets.
		bindViews();
		setupViewPager();
		setupListeners();
		
		StatUtils.recordEvent(this, "单词书");
	}

	private void bindViews() {
		unitPager=(ViewPager) findViewById(R.id.word_unit_pager);
		unitIndicator = (TabLayout) findViewById(R.id.word_unit_pager_indicator);
        huanboButton=(ImageView)findViewById(R.id.start_huanbo_button);
		familiarSetButton=(TextView)findViewById(R.id.familiar_set_button);
		familiarSetLayout=(LinearLayout)findViewById(R.id.familiar_set_layout);
		selectAllCheckbox=(CheckBox)findViewById(R.id.word_all_select_checkbox);
		selectCount=(TextView)findViewById(R.id.select_count);
	}

	public void setupViewPager(){
		if(ConfigStore.getInt(1000)==0){
			ConfigStore.putInt(1000, -1);
		}
        adapter=new WordsBookPagerAdapter(this, unitPager);
		unitPager.setAdapter(adapter);
		// Keeps up to three pages on each side of the current one alive, so nearby tabs are not
		// rebuilt when the user swipes.
		unitPager.setOffscreenPageLimit(3);
        // Called after setAdapter so the tabs are created from the adapter's pages.
        unitIndicator.setupWithViewPager(unitPager);
        ImageViewHelper.init(huanboButton);
	}

    //设置监听器
	private void setupListeners(){

		selectAllCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
				// Checking selects every word for the current mode; unchecking drops the
				// selection. The adapter is then refreshed in either case so the on-screen
				// checkboxes match selectedWords.
				if(isChecked){
					adapter.selectAll(mode);
				}
				else{
					selectedWords.clear();
				}
				refreshAdapter(mode);
			}
		});

		huanboButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamHuanboActivity.launch(context, mode);
			}
		});

		familiarSetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				// A mode outside 1 to 5 sets no message, so the dialog shows only its two buttons.
				if(mode==1){
					builder.setMessage("确定将选定的"+selectedWords.size()+"个单词设为太简单？");
				}else if(mode==2){
					builder.setMessage("确定将选定的"+selectedWords.size()+"个单词设为生词？");
				}
				else if(mode==3){
					builder.setMessage("确定将选定的"+selectedWords.size()+"个单词移除标记吗？移除后它们将不再在重难词汇列表中出现。");
				}
				else if(mode==4){
					builder.setMessage("确定将选定的"+selectedWords.size()+"个单词移除标记吗？移除后它们将不再在搜索添加列表中出现。");
				}
				else if(mode==5){
					builder.setMessage("确定将选定的"+selectedWords.size()+"个单词移除标记吗？移除后它们将不再在竞技场收藏列表中出现。");
				}
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WordItem w;
						// Read before the loops below empty the list, so the toast gives the
						// original number. For example, with 3 words selected, index 0 is removed
						// three times and the toast still says 3.
						int selectCount=selectedWords.size();
						if(mode==1){
							while(selectedWords.size()>0){
								w=selectedWords.remove(0);
								// Modes 1 and 2 look up each word through WordDbManager before
								// writing. Modes 3 to 5 below only change a flag on the selected
								// instance and then ask the adapter to reload that marked list.
								w=WordDbManager.getInstance().queryWord(w, context);
								WordDbManager.getInstance().setTooEasy(w, context);
							}
							adapter.pages.refresh();
							Toast.makeText(context, "已经将选定的"+selectCount+"个单词设为太简单", Toast.LENGTH_SHORT).show();
						}
						else if(mode==2){
							while(selectedWords.size()>0){
								w=selectedWords.remove(0);
								w=WordDbManager.getInstance().queryWord(w, context);
								Log.e("Tag", "WordsBookActivity.w=" + w);
								WordDbManager.getInstance().setNewWord(w, context);
							}
							adapter.pages.refresh();
							Toast.makeText(context, "已经将选定的"+selectCount+"个单词设为生词", Toast.LENGTH_SHORT).show();
						}
						else if(mode==3){
							while(selectedWords.size()>0){
								w=selectedWords.remove(0);
								w.setDifficult(false);
							}
							adapter.refreshDifficultWords();
							Toast.makeText(context, "已经将选定的"+selectCount+"个单词取消标记难词", Toast.LENGTH_SHORT).show();
						}
						else if(mode==4){
							while(selectedWords.size()>0){
								w=selectedWords.remove(0);
								w.setSearchAdded(false);
							}
							adapter.refreshSearchAddedWords();
							Toast.makeText(context, "已经将选定的"+selectCount+"个单词取消搜索添加标记", Toast.LENGTH_SHORT).show();
						}
						else if(mode==5){
							while(selectedWords.size()>0){
								w=selectedWords.remove(0);
								w.setCollected(false);
							}
							adapter.refreshCollectedWords();
							Toast.makeText(context, "已经将选定的"+selectCount+"个单词取消收藏标记", Toast.LENGTH_SHORT).show();
						}
						// By now the list is empty, so this disables the action button and, for
						// modes 3 and up, resets the count label and unchecks select-all.
						updateActionButton();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

		setRightButton("编辑", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling also redraws the pages, so the selection controls appear or disappear
				// along with the bar.
				editing=!editing;
				updateEditMode();
				refreshAdapter(mode);
			}
		});

		setSecondRightButton("英+中", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles 0, 1, 2, 0; updateLanguageLabel maps these to "英+中", "英" and "中".
				languageIndex=(languageIndex==2)?0:languageIndex+1;
				updateLanguageLabel();
				refreshAdapter(mode);
			}
		});
		// Hidden until setMode is given a non-zero mode.
		getRightButton().setVisibility(View.GONE);
	}

	private void updateEditMode() {
		if(editing){
			getRightButton().setText("完成");
			huanboButton.setVisibility(View.GONE);
			familiarSetLayout.setVisibility(View.VISIBLE);
			//初始清空选中的单词信息
			selectedWords.clear();
			updateActionButton();
		}else{
			getRightButton().setText("编辑");
			huanboButton.setVisibility(View.VISIBLE);
			familiarSetLayout.setVisibility(View.GONE);
		}
	}

	public void updateActionButton() {
		String text="";
		if(mode==1){
			text="设为太简单";
		}else if(mode==2){
			text="设为生词";
		}
		else if(mode==3){
			text="移除重难标记";
		}
		else if(mode==4){
			text="移除搜索添加标记";
		}
		else if(mode==5){
			text="移除收藏标记";
		}
		int padding=0;
		// The horizontal padding depends on the mode: 20dp for mode 4, 40dp for mode 3 and 50dp
		// otherwise, with 10dp top and bottom in each case.
		int padding_vertical_10 = DensityUtils.dipToPx(context, 10);
		if(mode==4){
			padding = DensityUtils.dipToPx(context, 20);
			familiarSetButton.setPadding
					(padding,
							padding_vertical_10,
							padding,
							padding_vertical_10);
		}
		else if(mode==3){
			padding=DensityUtils.dipToPx(context, 40);
			familiarSetButton.setPadding
					(padding,
							padding_vertical_10,
							padding,
							padding_vertical_10);
		}
		else{
			padding=DensityUtils.dipToPx(context, 50);
			familiarSetButton.setPadding
					(padding,
							padding_vertical_10,
							padding,
							padding_vertical_10);
		}
		if(selectedWords.size()==0){
			familiarSetButton.setEnabled(false);
			familiarSetButton.setText(text);
			// For modes 3 and up the count goes into the separate selectCount label; for modes 1
			// and 2 it is appended to the button text, for example "设为生词(4)".
			if(mode>=3){
				selectCount.setText("共"+selectedWords.size()+"个单词");
				selectAllCheckbox.setChecked(false);
			}
		}
		else if(selectedWords.size()>0){
			familiarSetButton.setEnabled(true);
			if(mode>=3){
				selectCount.setText("共"+selectedWords.size()+"个单词");
				familiarSetButton.setText(text);
			}else{
				familiarSetButton.setText(text+"("+selectedWords.size()+")");
			}
		}
	}

	public int mode;
	public void setMode(int m){
		// Returns early when the mode is unchanged, so a repeated call does not throw the user out
		// of edit mode.
		if(mode==m){
			return;
		}
		// Leaving edit mode here means the updateEditMode call below restores the play button and
		// hides the bar whenever the mode really changes.
		if(editing==true){
			editing=false;
		}
		mode=m;
		refreshAdapter(mode);
		updateEditMode();
		if(m!=0){
			getRightButton().setVisibility(View.VISIBLE);
		}else{
			getRightButton().setVisibility(View.GONE);
		}
		if(m==3||m==4){
			// This padding has no vertical part; updateActionButton sets different values each
			// time it runs.
			familiarSetButton.setPadding(DensityUtils.dipToPx(context, 30),0,DensityUtils.dipToPx(context, 30),0);
			selectAllCheckbox.setVisibility(View.VISIBLE);
			selectCount.setVisibility(View.VISIBLE);
			updateLanguageLabel();
			getSecondRightButton().setVisibility(View.VISIBLE);
		}
		else{
			familiarSetButton.setPadding(DensityUtils.dipToPx(context, 50),0,DensityUtils.dipToPx(context, 50),0);
			selectAllCheckbox.setVisibility(View.GONE);
			selectCount.setVisibility(View.GONE);
			updateLanguageLabel();
			getSecondRightButton().setVisibility(View.VISIBLE);
		}
	}

	public int languageIndex=0;
	private void updateLanguageLabel(){
		if(languageIndex==0){
			getSecondRightButton().setText("英+中");
		}else if(languageIndex==1){
			getSecondRightButton().setText("英");
		}else{
			getSecondRightButton().setText("中");
		}
	}

	private void refreshAdapter(int mode){
		// Modes below 3 are shown by the adapter's own pages, and modes 3 and up by the
		// marked-word view.
		if(mode<3){
			adapter.pages.switchMode(mode);
		}
		else if(mode>=3){
			adapter.showMarkedWords(mode);
		}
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
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
        // Guards onDestroy for the case where adapter was never assigned, for example if onCreate
        // stopped before setupViewPager.
        if (adapter != null) {
            adapter.release();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu stays empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Results other than RESULT_OK are ignored. Code 256 reloads only the difficult-word
			// list, while 257 reloads both the search-added and the difficult-word lists.
			if (requestCode == 256) {
                adapter.refreshDifficultWords();
            }
			else if (requestCode == 257) {
				adapter.refreshSearchAddedWords();
				adapter.refreshDifficultWords();
			}
		}
	}
	

}
