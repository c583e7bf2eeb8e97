// Stand-in for the Flutter engine (io.flutter), which no registry serves: the loader of the Flutter
// runtime. There is no native library to load here, so initialization only records that it
// started and with which application context.
package io.flutter.embedding.engine.loader;

import android.content.Context;

import androidx.annotation.NonNull;

public class FlutterLoader {
    private Context applicationContext;

    public void startInitialization(@NonNull Context applicationContext) {
        if (this.applicationContext != null) return;
        Context app = applicationContext.getApplicationContext();
        this.applicationContext = app != null ? app : applicationContext;
    }

    public boolean initialized() {
        return applicationContext != null;
    }
}
