// Stand-in for UnPeekLiveData (com.kunminx.architecture.ui.callback), which no registry serves: a
// MutableLiveData for one-off events. An observer only receives values set after it subscribed;
// the value already held when it subscribes is not replayed to it.
package com.kunminx.architecture.ui.callback;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicInteger;

public class UnPeekLiveData<T> extends MutableLiveData<T> {
    private final AtomicInteger version = new AtomicInteger(-1);

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, new VersionedObserver<>(observer, version.get()));
    }

    @Override
    public void setValue(T value) {
        version.incrementAndGet();
        super.setValue(value);
    }

    private final class VersionedObserver<V> implements Observer<V> {
        private final Observer<? super V> observer;
        private final int startVersion;

        VersionedObserver(Observer<? super V> observer, int startVersion) {
            this.observer = observer;
            this.startVersion = startVersion;
        }

        @Override
        public void onChanged(V value) {
            if (version.get() > startVersion) {
                observer.onChanged(value);
            }
        }
    }
}
