// Stand-in for the Flutter engine (io.flutter), which no registry serves: an engine's plugins.
package io.flutter.embedding.engine.plugins;

import androidx.annotation.NonNull;

public interface PluginRegistry {
    void add(@NonNull FlutterPlugin plugin);

    void removeAll();
}
