package cn.edu.garmero.wordsnet_d.ui.fragment;

import g.a.n;

import io.flutter.plugin.common.MethodChannel;

class FlutterResultCallback implements MethodChannel.Result {

    final FlutterCallSource source;
    final n emitter;

    FlutterResultCallback(FlutterCallSource source, n emitter){
        this.source = source;
        this.emitter = emitter;
    }

    /**
     * Error and not-implemented both count as failure and give the emitter false.
     */
    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        emitter.a(false);
        emitter.b();
    }

    @Override
    public void notImplemented() {
        emitter.a(false);
        emitter.b();
    }

    /**
     * Ignores the Flutter result and hands the emitter the native value held by the source.
     */
    @Override
    public void success(Object result) {
        emitter.a(source.value);
        emitter.b();
    }
}
