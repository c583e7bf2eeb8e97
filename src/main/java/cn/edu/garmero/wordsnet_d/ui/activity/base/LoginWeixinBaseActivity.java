package cn.edu.garmero.wordsnet_d.ui.activity.base;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.wxapi.WXEntryActivity;

/**
 * Base of the older account screens (register, back-door login) that can also sign in through WeChat: the title-bar
 * base with a back listener and a text button at the right of the bar, the way on into the app once an account is
 * signed in, and cleanUp(), which drops the screen as the WeChat sign-in's caller.
 */
public class LoginWeixinBaseActivity extends BaseActivity2 {

    /** The toolbar's back arrow calls this listener instead of going back. */
    public void setBackClickListener(View.OnClickListener listener) {
        setBackListener(listener);
    }

    /** Adds a text button at the right end of the toolbar. */
    public void setRightButton(CharSequence text, View.OnClickListener listener) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        getToolbar().addView(button, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
    }

    /** As the login screen does once signed in and synced: book selection without a book, else the main screen. */
    public void startAfterLogin() {
        if (!UserPreferences.hasSelectedBook()) {
            Intent intent = new Intent(this, SelectBookActivity.class);
            intent.putExtra("startMode", 0);
            intent.putExtra("bookType", 1);
            startActivity(intent);
        } else {
            MainActivity.Companion.start(this);
        }
    }

    protected void cleanUp() {
        if (WXEntryActivity.callerActivity == this) {
            WXEntryActivity.callerActivity = null;
        }
    }
}
