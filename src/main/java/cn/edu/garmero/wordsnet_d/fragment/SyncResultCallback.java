/*
 * Turns the method-channel reply into one emission followed by completion. success passes on the
 * value held by the SyncObservableSource, which is the manual sync's result. error and
 * notImplemented both emit false, so the sync is reported as failed.
 */
package cn.edu.garmero.wordsnet_d.fragment;

import io.flutter.plugin.common.MethodChannel;

import io.reactivex.ObservableEmitter;

class SyncResultCallback implements MethodChannel.Result {
    final ObservableEmitter<Boolean> emitter;
    final SyncObservableSource outer;
    SyncResultCallback(SyncObservableSource outer, ObservableEmitter<Boolean> emitter) {
        this.outer = outer;
        this.emitter = emitter;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        emitter.onNext(Boolean.FALSE);
        emitter.onComplete();
    }

    @Override
    public void notImplemented() {
        emitter.onNext(Boolean.FALSE);
        emitter.onComplete();

    }

    @Override
    public void success(Object res) {
        emitter.onNext(outer.value);
        emitter.onComplete();
    }
}
