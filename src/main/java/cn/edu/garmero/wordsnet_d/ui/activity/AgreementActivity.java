/*
 * Shows an agreement as a header and a body text, chosen by the int extra "type".
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;

public class AgreementActivity extends BaseToolbarActivity {

    private TextView headerView;
    private TextView bodyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_view);
        headerView = findViewById(R.id.tv_agreement_header);
        bodyView = findViewById(R.id.tv_agreement_body);
        int type = getIntent().getIntExtra("type", 0);
        // Only type 0, which is also the default when the extra is missing, sets the title and
        // texts; any other value leaves the layout's own content.
        if (type == 0) {
            setTitle("星词充值及增值服务协议");
            headerView.setText(getResources().getString(R.string.zm_service_header));
            bodyView.setText(getResources().getString(R.string.zm_service));
        }
    }
}
