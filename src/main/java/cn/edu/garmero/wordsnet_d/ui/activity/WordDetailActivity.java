/*
 * Shows one word's details in a fragment and lets the user toggle the word from the options menu,
 * reporting back to the activity that launched it. start() puts the word id into the intent.
 * onCreate looks the word up, closes early if none is found, and otherwise attaches the fragment
 * and hands it the word. Any toggle sets favoriteChanged, which both back paths read to decide
 * whether to set RESULT_OK before finishing.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.Word;
import cn.edu.garmero.wordsnet_d.j.WordRepository;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.h.BaseActivity;
import cn.edu.garmero.wordsnet_d.ui.b.WordDetailFragment;

import org.jetbrains.annotations.NotNull;

public class WordDetailActivity extends BaseActivity {

    private WordDetailFragment wordFragment;
    private Word word;
    private boolean favoriteChanged = false;

    /**
     * The context must be an Activity, because it is cast to call startActivityForResult; 256 is
     * the request code the caller's result handler receives.
     */
    public static void start(Context context, int wordId){
        Intent intent = new Intent(context, WordDetailActivity.class);
        intent.putExtra("bundle_key_word_id", wordId);
        ((Activity) context).startActivityForResult(intent, 256);
    }

    @Override
    public void onBackPressed() {
        if(favoriteChanged){
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the fallback when the extra is missing, and the lookup result below decides
        // whether the screen opens at all.
        int wordId = getIntent().getIntExtra("bundle_key_word_id", -1);
        word = WordRepository.g().d(wordId);
        // A null word ends the activity before setContentView, so no layout or fragment is set up.
        if (word == null) {
            Toast.makeText(this, "单词不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_word_detail);
        wordFragment = new WordDetailFragment();
        FragmentTransaction transaction = getSupportFragmentManager().b();
        transaction.a(R.id.fragment_container, wordFragment);
        // The lambda passes the loaded word to the fragment's a method.
        transaction.a(() -> wordFragment.a(word));
        transaction.a();
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_word_detail, menu);
        MenuItem item = menu.findItem(R.id.action_favorite);
        // The icon follows word.q(); onOptionsItemSelected reads the same check and calls a(false)
        // or a(true), then sets the other icon.
        if (word.q()) {
            item.setIcon(R.drawable.nav_icn_favorites);
        } else {
            item.setIcon(R.drawable.nav_icn_disfavorites);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果点击的是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // onKeyDown consumes the back key itself, so it repeats onBackPressed's rule:
            // RESULT_OK only after a toggle, otherwise the default result is left.
            if(favoriteChanged){
                setResult(RESULT_OK);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        if(item.getItemId() == R.id.action_favorite){
            // Set on every tap and never cleared, so two taps that restore the starting state
            // still return RESULT_OK.
            favoriteChanged = true;
            if (word.q()) {
                word.a(false);
                item.setIcon(R.drawable.nav_icn_disfavorites);
                Toast.makeText(this, R.string.favorite_remove_success, Toast.LENGTH_SHORT).show();
            } else {
                word.a(true);
                item.setIcon(R.drawable.nav_icn_favorites);
                Toast.makeText(this, R.string.favorite_success, Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }
}
