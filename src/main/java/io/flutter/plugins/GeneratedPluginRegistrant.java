package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the plugins of the Flutter module with an engine (the Flutter tool generates this class;
 * the engine finds it by name): the app's container, monitor and security channels.
 */
@Keep
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new app.monitor.MonitorPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin flutter_monitor, app.monitor.MonitorPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.security.SecurityPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin flutter_security, app.security.SecurityPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new flutter.container.FlutterContainerPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin wordsnet_flutter_container, flutter.container.FlutterContainerPlugin", e);
        }
    }
}
