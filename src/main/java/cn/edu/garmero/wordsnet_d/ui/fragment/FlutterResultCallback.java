/*
 * Finishes the Observable built by FlutterCallSource once the method-channel sync answers. Success
 * emits the source's stored value, while error and notImplemented both emit false and ignore their
 * arguments. Every path then completes the emitter, so subscribers get one value and completion.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment;

import io.reactivex.ObservableEmitter;

import io.flutter.plugin.common.MethodChannel;

class FlutterResultCallback implements MethodChannel.Result {

    final FlutterCallSource source;
    final ObservableEmitter<Boolean> emitter;

    FlutterResultCallback(FlutterCallSource source, ObservableEmitter<Boolean> emitter){
        this.source = source;
        this.emitter = emitter;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        emitter.onNext(false);
        emitter.onComplete();
    }

    @Override
    public void notImplemented() {
        emitter.onNext(false);
        emitter.onComplete();
    }

    @Override
    public void success(Object result) {
        emitter.onNext(source.value);
        emitter.onComplete();
    }
}
