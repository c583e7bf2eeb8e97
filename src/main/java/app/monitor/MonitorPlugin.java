/*
 * Receives monitoring calls from Dart on the flutter_monitor channel and forwards events, event
 * maps and error reports to one process-wide MonitorListener. The listener is static because
 * onAttachedToEngine registers a fresh MonitorPlugin as handler. So setListener must be called
 * before calls arrive, or those calls are dropped.
 */
package app.monitor;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 监控插件
 */
public class MonitorPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Shared by every handler instance; while null, calls are still acknowledged but nothing is
     * recorded.
     */
    static MonitorListener listener;

    public static void setListener(MonitorListener listener) {
        MonitorPlugin.listener = listener;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "flutter_monitor");
        channel.setMethodCallHandler(new MonitorPlugin());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each known method answers true whether or not a listener is set; unknown method names
        // get notImplemented.
        if (call.method.equals("onEvent")) {
            if (listener != null) {
                String key = call.argument("key");
                String value = call.argument("value");
                listener.recordEvent(key, value);
            }
            result.success(true);
        } else if (call.method.equals("onEventMap")) {
            if (listener != null) {
                String key = call.argument("key");
                // The value argument is taken as a map of strings to strings.
                Map<String, String> value = call.argument("value");
                listener.recordEventMap(key, value);
            }
            result.success(true);
        } else if (call.method.equals("errorReport")) {
            if (listener != null) {
                String crash_message = call.argument("crash_message");
                String crash_detail = call.argument("crash_detail");
                listener.reportError(crash_message, crash_detail);
            }
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

}
