package cn.edu.garmero.wordsnet_d.session;

import io.reactivex.disposables.Disposable;

/**
 * One running request to the API server: cancel() stops it, and its result is then not delivered.
 * Cancelling a request that has already finished does nothing.
 */
public class ApiSession {
    private final Disposable request;

    public ApiSession(Disposable request) {
        this.request = request;
    }

    public void cancel() {
        request.dispose();
    }
}
