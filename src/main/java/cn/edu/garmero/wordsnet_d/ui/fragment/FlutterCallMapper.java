/*
 * Turns each Boolean result into an Observable that runs the Flutter container sync, then re-emits
 * that Boolean, or false if that sync fails.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class FlutterCallMapper implements Function<Boolean, ObservableSource<Boolean>> {
    @Override
    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
        return Observable.create(new FlutterCallSource(aBoolean));
    }
}
