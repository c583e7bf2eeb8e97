// Stand-in for the Flutter engine (io.flutter), which no registry serves and whose native runtime
// cannot run here. Without a Dart VM, messages travel as decoded MethodCall objects rather than
// encoded bytes: these two methods take the place of setMessageHandler and send.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers (or, with null, removes) the platform-side handler of a channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the platform side to the Dart side of a channel. */
    void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback);
}
