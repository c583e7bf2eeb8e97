// Stand-in for the Flutter engine (io.flutter), which no registry serves: launch settings of
// Flutter containers.
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {
    public enum BackgroundMode {
        opaque
    }

    private FlutterActivityLaunchConfigs() {
    }
}
