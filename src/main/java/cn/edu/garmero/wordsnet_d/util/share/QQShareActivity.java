/*
 * Runs as a short-lived screen that hands a share bundle to QQ or QZone through the QQ Connect
 * SDK. It then reports the outcome to ShareHelper's share listener and finishes. The SDK's answer
 * arrives in onActivityResult, which passes it to Tencent.onActivityResultData together with this
 * activity as listener, leading to onComplete, onError or onCancel. Each of those ends in
 * finishShare, which reports true only for onComplete.
 */
package cn.edu.garmero.wordsnet_d.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import cn.edu.garmero.wordsnet_d.listener.ShareResultListener;
import cn.edu.garmero.wordsnet_d.util.Logger;

/**
 * Hands a share to QQ or QZone through the QQ Connect SDK and reports how it ended to the share
 * listener, then finishes.
 */
public class QQShareActivity extends Activity implements IUiListener {

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String EXTRA_PARAMS = "params";
    private static final String EXTRA_QZONE = "qzone";

    /** Starts the share with the SDK's share parameters; qzone picks QZone instead of a chat. */
    public static void startShare(Context context, Bundle params, boolean qzone) {
        Intent intent = new Intent(context, QQShareActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        intent.putExtra(EXTRA_QZONE, qzone);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context, such as the application, requires
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation the share has already been started, so starting it again would open
            // a second share.
            return;
        }
        Bundle params = getIntent().getBundleExtra(EXTRA_PARAMS);
        Tencent tencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        if (getIntent().getBooleanExtra(EXTRA_QZONE, false)) {
            tencent.shareToQzone(this, params, this);
        } else {
            tencent.shareToQQ(this, params, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding passes the SDK's result to the listener methods below.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object response) {
        finishShare(true);
    }

    @Override
    public void onError(UiError error) {
        Logger.logShare("qq share error: " + (error == null ? "" : error.errorMessage));
        finishShare(false);
    }

    @Override
    public void onCancel() {
        // A cancelled share is reported to the listener as a failure.
        finishShare(false);
    }

    private void finishShare(boolean success) {
        // The listener is read from a static field when the share ends, so whichever listener was
        // set last gets the result; with none set, the screen just finishes.
        ShareResultListener listener = ShareHelper.shareListener;
        if (listener != null) {
            listener.onShareResult(success);
        }
        finish();
    }
}
