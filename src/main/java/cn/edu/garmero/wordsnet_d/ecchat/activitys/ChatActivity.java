/*
 * Shows the small-class group chat screen. onCreate inflates the layout and wires the back,
 * notification-settings and home buttons. It then adds a ChatFragment to the container for the
 * chat named in the launching intent. That intent must carry a ChatInfo under "info", whose id
 * reaches the fragment as "userId" together with chatType 2.
 */
package cn.edu.garmero.wordsnet_d.ecchat.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.ChatInfo;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.ecchat.fragment.ChatFragment;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;

/**
 * 小班群聊天页
 */


public class ChatActivity extends BaseActivity2{


    /**
     * No bar style is applied, because the layout supplies its own title bar with the back,
     * settings and home buttons.
     */
    @Override
    public BarStyle getBarStyle() {
        return BarStyle.NONE;
    }

    @Override
    protected String getPageTitle() {
        return "小班群聊";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initViews();
        addChatFragment();
    }

    private void addChatFragment() {
        // An intent without the "info" extra leaves chatInfo null, and the getId call below then
        // throws.
        ChatInfo chatInfo = (ChatInfo) getIntent().getSerializableExtra("info");
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        // 2 表示群聊
        bundle.putInt("chatType", 2);
        bundle.putString("userId", chatInfo.getId());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.chat_container, fragment)
                .commit();
    }

    private void initViews() {
        // The title comes from UserPreferences rather than from the ChatInfo extra.
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(UserPreferences.getSmallClassName());
        // 返回键事件
        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 设置聊天消息提醒
        findViewById(R.id.set_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetNotifyActivity.start(ChatActivity.this);
            }
        });
        // Selects the first tab on an existing main screen, if there is one, then starts
        // MainActivity in either case.
        findViewById(R.id.to_english).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MainActivity.getInstance() != null) {
                    MainActivity.getInstance().selectTab(0);
                }
                MainActivity.start(ChatActivity.this);
            }
        });
    }
}
