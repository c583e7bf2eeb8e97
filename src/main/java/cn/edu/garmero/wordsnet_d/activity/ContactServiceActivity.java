/*
 * Contact-support page whose only behavior is a click listener on the contact row, built with this
 * activity.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.os.Bundle;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;

/**
 * 联系客服页面
 */
public class ContactServiceActivity extends WordBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_service);
        setTitleBarStyle(1);
        setTitleText("联系客服");
        findViewById(R.id.rl_contact).setOnClickListener(new ContactClickListener(this));
    }

}
