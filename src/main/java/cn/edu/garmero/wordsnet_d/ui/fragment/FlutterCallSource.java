/*
 * Wraps one FlutterContainerPlugin.sync call as an Observable source; FlutterResultCallback later
 * emits the stored value or false. If sync throws immediately, the trace is printed and false is
 * emitted and completed here instead.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment;

import flutter.container.FlutterContainerPlugin;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class FlutterCallSource implements ObservableOnSubscribe<Boolean> {

    final Boolean value;

    FlutterCallSource(Boolean value){
        this.value = value;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        try {
            FlutterContainerPlugin.sync(new FlutterResultCallback(this, emitter));
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onNext(false);
            emitter.onComplete();
        }
    }
}
