// Stand-in for the QQ Connect SDK (com.tencent.tauth), which no registry serves: the entry point.
// QQ cannot be reached from this build, so a share to QQ or QZone ends at once in the listener's
// onError with "QQ not installed", as the SDK reports it when QQ is missing; no activity result
// ever comes back from QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /** Returns whether the result belonged to a QQ request; none is ever started here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError("QQ not installed"));
        }
    }
}
