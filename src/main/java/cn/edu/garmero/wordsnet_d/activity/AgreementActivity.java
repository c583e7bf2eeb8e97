/*
 * Shows an agreement text chosen by the type extra that start passes in. Only type 0 is handled,
 * filling the page title, heading and body from string resources; any other type leaves the views
 * as the layout defines them. Resume and pause are reported to the analytics agent in pairs.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;

import com.umeng.analytics.MobclickAgent;

public class AgreementActivity extends WordBaseActivity {
    private TextView titleView;
    private TextView contentView;

    public static void start(Context from, int type) {
        Intent intent = new Intent(from, AgreementActivity.class);
        intent.putExtra("type", type);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleStyle(1);
        setContentView(R.layout.activity_agreement);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        // Defaults to 0 when the extra is missing, so an Intent built without start still shows
        // the service agreement.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            setTitleText("词友充值及增值服务协议");
            titleView.setText(getResources().getString(R.string.service_protocal_title));
            contentView.setText(getResources().getString(R.string.service_protocal_content));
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
}
