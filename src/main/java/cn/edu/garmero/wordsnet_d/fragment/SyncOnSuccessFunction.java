package cn.edu.garmero.wordsnet_d.fragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

// After the manual sync, also syncs the Flutter side; the result turns false if that step fails.
class SyncOnSuccessFunction implements Function<Boolean, ObservableSource<Boolean>> {
    /**
     * The fragment argument is not kept; the constructor takes it without storing it.
     */
    SyncOnSuccessFunction(LockScreenFragment fragment) {}

    @Override
    public ObservableSource<Boolean> apply(Boolean isOpen) throws Exception {
        return Observable.create(new SyncObservableSource(this, isOpen));
    }
}
