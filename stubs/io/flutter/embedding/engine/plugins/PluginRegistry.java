// Stand-in for the Flutter engine (io.flutter), which no registry serves: an engine's plugins.
package io.flutter.embedding.engine.plugins;

import androidx.annotation.NonNull;

public interface PluginRegistry {
    void add(@NonNull FlutterPlugin plugin);

    boolean has(@NonNull Class<? extends FlutterPlugin> pluginClass);

    FlutterPlugin get(@NonNull Class<? extends FlutterPlugin> pluginClass);

    void remove(@NonNull Class<? extends FlutterPlugin> pluginClass);

    void removeAll();
}
