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

    public UnPeekLiveData() {
    }

    public UnPeekLiveData(T value) {
        super(value);
        version.incrementAndGet();
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, new VersionedObserver<>(observer, version.get()));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(new VersionedObserver<>(observer, version.get()));
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        // LiveData finds the stored wrapper through equals(), which VersionedObserver answers for its inner observer.
        super.removeObserver(observer instanceof VersionedObserver ? observer : new VersionedObserver<>(observer, 0));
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

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof UnPeekLiveData.VersionedObserver) {
                return observer.equals(((UnPeekLiveData<?>.VersionedObserver<?>) o).observer);
            }
            return observer.equals(o);
        }

        @Override
        public int hashCode() {
            return observer.hashCode();
        }
    }
}
