package cn.edu.garmero.wordsnet_d.fragment;

import io.flutter.plugin.common.MethodChannel;

import n.a.j_2;

/**
 * Every outcome emits exactly one value and then completes. Only success forwards the manual sync
 * result; an error or notImplemented reports false.
 */
class SyncResultCallback implements MethodChannel.Result {
    final j_2 emitter;
    final SyncObservableSource outer;
    SyncResultCallback(SyncObservableSource outer, j_2 emitter) {
        this.outer = outer;
        this.emitter = emitter;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        emitter.b(Boolean.FALSE);
        emitter.onComplete();
    }

    @Override
    public void notImplemented() {
        emitter.b(Boolean.FALSE);
        emitter.onComplete();

    }

    @Override
    public void success(Object res) {
        emitter.b(outer.value);
        emitter.onComplete();
    }
}
