/*
 * Logs the reply to a Flutter MethodChannel call: a success at debug level, an error with its code
 * at error level. The constructor does not keep its host, and a not-implemented reply does
 * nothing.
 */
package cn.edu.garmero.wordsnet_d.fragment;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.util.Logger;

import io.flutter.plugin.common.MethodChannel;

class ClearPropsCallback implements MethodChannel.Result {

    ClearPropsCallback(LockScreenFragment host) {
    }

    @Override
    public void success(@Nullable Object o) {
        Logger.logDebug("===>clearNativeProps success ");
    }

    @Override
    public void error(String s, @Nullable String s1, @Nullable Object o) {
        Logger.logError("===>clearNativeProps error:" + s);
    }

    @Override
    public void notImplemented() {
    }
}
