// Stand-in for the Flutter engine (io.flutter), which no registry serves: the loader of the Flutter
// runtime. There is no native library to load here, so initialization has nothing to do.
package io.flutter.embedding.engine.loader;

import android.content.Context;

import androidx.annotation.NonNull;

public class FlutterLoader {
    public void startInitialization(@NonNull Context applicationContext) {
    }
}
