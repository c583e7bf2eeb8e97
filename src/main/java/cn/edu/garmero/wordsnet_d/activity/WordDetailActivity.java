/*
 * Shows the details of one word whose id arrives as an intent extra from start, which opens this
 * screen for a result with request code 256. onCreate looks the word up through WordDataManager.
 * If it is missing, it shows a toast and finishes before any content is set. Otherwise it may
 * record the word as browsed, fills the top bar with the lemma and a favorite button, and places a
 * WordDetailFragment for the word into block_main. finishOnBack decides whether both the back key
 * and the top-bar back button report RESULT_OK.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.data.data_word.WordDataManager;
import cn.edu.garmero.wordsnet_d.fragments.WordDetailFragment;
import cn.edu.garmero.wordsnet_d.record.ReviewRecordManager;
import cn.edu.garmero.wordsnet_d.storage.SettingsHelper;

import com.umeng.analytics.MobclickAgent;

/**
 * 单词详情
 */
public class WordDetailActivity extends WordBaseActivity {

    private WordDetailFragment fragment;

    OneWord word;
    /**
     * Starts false; it is package-visible, so the action listener built with this activity can set
     * it.
     */
    boolean finishOnBack = false;


    public static void start(Context context, int id) {
        Intent intent = new Intent(context, WordDetailActivity.class);
        // The context must be an Activity, or the cast below throws ClassCastException.
        intent.putExtra("bundle_key_word_id", id);
        ((Activity) context).startActivityForResult(intent, 256);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setTopBarType(1);


        // A missing extra gives -1, and the null check below handles a lookup that finds no word.
        int wordID = getIntent().getIntExtra("bundle_key_word_id", -1);

        word = WordDataManager.getInstance().getWord(this, wordID);

        if (word == null) {
            Toast.makeText(this, "单词不存在", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps the remaining steps from using a null word.
            return;
        } else if (SettingsHelper.isRecordBrowsedWord(this))
            ReviewRecordManager.getInstance(this).recordWord(word);

        setBackListener(backListener);
        setTopBarTitle(word.getLemma());

        // The button starts in the word's current favorite state, and clicks go to actionListener,
        // which already exists because field initializers run before onCreate.
        setFavoriteButton(word.isFavorite(this), actionListener);

        setContentView(R.layout.activity_word_detail);

        fragment = new WordDetailFragment(word);

        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace clears any fragment already in block_main before adding this one.
        ft.replace(R.id.block_main, fragment);
        ft.commit();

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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same result logic as backListener, so the back key and the top-bar button report the
            // same result.
            if (finishOnBack)
                setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener actionListener = new WordDetailActionListener(this);

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (finishOnBack) {
                setResult(RESULT_OK);
            }
            finish();
        }
    };

}
