// Stand-in for the Flutter engine (io.flutter), which no registry serves and whose Dart VM cannot
// run here: the engine's messenger. It keeps the platform-side handler of each channel; the Dart
// side is played by whoever registers with setDartMethodCallHandler (a test), and calls the Dart
// side would make arrive through sendFromDart. Calls with no handler on the other side are
// answered with notImplemented(), as Flutter does.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    @Override
    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = dartHandlers.get(channel);
        }
        MethodChannel.Result result = callback != null ? callback : IGNORE;
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** Stand-in only: registers what answers calls sent to the Dart side of a channel (there is no Dart VM). */
    public synchronized void setDartMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /** Stand-in only: delivers a call as if Dart had sent it on the channel. */
    public void sendFromDart(String channel, MethodCall call, MethodChannel.Result callback) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = platformHandlers.get(channel);
        }
        MethodChannel.Result result = callback != null ? callback : IGNORE;
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    private static final MethodChannel.Result IGNORE = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };
}
