// Stand-in for the Flutter engine (io.flutter), which no registry serves: the process-wide holder
// of the Flutter loader.
package io.flutter;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.loader.FlutterLoader;

public final class FlutterInjector {
    private static FlutterInjector instance;
    private final FlutterLoader flutterLoader = new FlutterLoader();

    private FlutterInjector() {
    }

    @NonNull
    public static synchronized FlutterInjector instance() {
        if (instance == null) instance = new FlutterInjector();
        return instance;
    }

    @NonNull
    public FlutterLoader flutterLoader() {
        return flutterLoader;
    }
}
