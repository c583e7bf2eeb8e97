/*
 * Serves the flutter_security channel by passing each call's raw argument to a static ByteCodec or
 * AesCipher method and returning that result to Dart. A separate static StringProvider, set
 * through setProvider, is exposed via getProviderValue and is not consulted by the channel
 * handler.
 */
package app.security;

import androidx.annotation.NonNull;

import app.crypto.AesCipher;
import app.crypto.ByteCodec;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 加密插件，处理 flutter 编码调仍过来的消息
 */
public class SecurityPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private static StringProvider provider;

    public static String getProviderValue() {
        // Yields an empty string until a provider has been set.
        return provider == null ? "" : provider.provideValue();
    }

    public static void setProvider(StringProvider provider) {
        SecurityPlugin.provider = provider;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "flutter_security");
        // A new instance handles calls; it shares nothing but the static provider.
        channel.setMethodCallHandler(new SecurityPlugin());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Arguments are cast directly, so a Dart argument of the wrong type throws
        // ClassCastException here instead of returning an error result.
        if (call.method.equals("bytes2String")) {
            result.success(ByteCodec.bytesToString((byte[]) call.arguments));
        } else if (call.method.equals("string2Bytes")) {
            result.success(ByteCodec.stringToBytes((String) call.arguments));
        } else if (call.method.equals("encrypt")) {
            result.success(AesCipher.encryptString((String) call.arguments));
        } else if (call.method.equals("decrypt")) {
            result.success(AesCipher.decryptHex((String) call.arguments));
        } else if (call.method.equals("encryptBytes")) {
            result.success(AesCipher.encrypt((byte[]) call.arguments));
        } else if (call.method.equals("decryptBytes")) {
            result.success(AesCipher.decrypt((byte[]) call.arguments));
        } else {
            result.notImplemented();
        }
    }
}
