/*
 * Wraps a call to FlutterContainerPlugin.sync as an RxJava source. Each subscription starts the
 * call and emits a single Boolean, then completes. The Boolean is the stored value on success, and
 * false on error, on notImplemented, or when starting the call throws.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import flutter.container.FlutterContainerPlugin;

import io.flutter.plugin.common.MethodChannel;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class ChannelResultSingle implements ObservableOnSubscribe<Boolean> {
    /**
     * Emitted only on the success path. A false stored here makes success look the same as failure
     * downstream.
     */
    final Boolean value;
    ChannelResultSingle(PersonalAccountActivity personalAccountActivity, Boolean bool) {
        value =bool;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        try {
            FlutterContainerPlugin.sync(new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    emitter.onNext(value);
                    emitter.onComplete();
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
            });
        } catch (Exception e) {
            // Catches failures thrown while sync starts, so a subscriber still gets false and
            // completion rather than an onError signal.
            e.printStackTrace();
            emitter.onNext(false);
            emitter.onComplete();
        }
    }
}
