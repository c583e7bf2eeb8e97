/*
 * Contact-support screen whose only action is a button that calls ContactUtil.openFeedback.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.view.View;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.util.ContactUtil;

/**
 * 联系客服的Activity
 */
public class ContactServiceActivity extends BaseActivity2{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_service);
        setTitleText("联系客服");
        // The button is the only view wired here, and openFeedback gets no argument from this
        // screen.
        findViewById(R.id.to_feedback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactUtil.openFeedback();
            }
        });
    }
}
