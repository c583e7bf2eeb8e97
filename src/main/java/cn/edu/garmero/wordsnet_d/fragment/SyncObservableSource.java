/*
 * Emits the result of the Flutter-side sync. It calls FlutterContainerPlugin.sync with a
 * SyncResultCallback that forwards value on success. If starting the call throws, it emits false
 * and completes.
 */
package cn.edu.garmero.wordsnet_d.fragment;

import flutter.container.FlutterContainerPlugin;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class SyncObservableSource implements ObservableOnSubscribe<Boolean> {
    final Boolean value;
    SyncObservableSource(SyncOnSuccessFunction outer, Boolean isOpen) {
        this.value = isOpen;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

        try {
            FlutterContainerPlugin.sync(new SyncResultCallback(this, emitter));
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onNext(Boolean.FALSE);
            emitter.onComplete();
        }

    }
}
