/*
 * Displays the count passed in the key_zmd extra on the share-regular layout; onCreate binds the
 * text view before showZmdCount writes to it.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity;

public class ShareRegularActivity extends BaseActivity {
    private TextView countText;
    private int zmdCount;

    private void showZmdCount(){
        Bundle bundle = getIntent().getExtras();
        // getExtras must return a bundle here; a missing key yields 0.
        zmdCount = bundle.getInt("key_zmd",0);
        countText.setText(zmdCount+"");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_regular);
        countText = findViewById(R.id.tv_share_regular_zmd_count);
        showZmdCount();
    }
}
