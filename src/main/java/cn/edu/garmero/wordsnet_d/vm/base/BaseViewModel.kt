/*
 * Base Android view model that exposes status text, message text and a retry click listener as
 * LiveData for a UI to observe. Its loading transformer ties the message text to an Rx stream: the
 * message is posted when a subscriber attaches, and null is posted once the stream completes,
 * errors or is disposed. Subclasses add their subscriptions to the shared composite, which is
 * disposed when an observed lifecycle reaches ON_DESTROY.
 */
package cn.edu.garmero.wordsnet_d.vm.base

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable

abstract class BaseViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver {

    /**
     * 状态文字
     */
    val statusText = MutableLiveData<CharSequence>()

    /**
     * 提示文字
     */
    val messageText = MutableLiveData<CharSequence>()

    /**
     * 重试点击事件
     */
    val retryClickListener = MutableLiveData<View.OnClickListener>()

    /**
     * 统一管理事件
     */
    protected val disposables by lazy { CompositeDisposable() }

    /**
     * This runs only if the view model has been added as an observer of a lifecycle. After
     * disposal, the composite also disposes anything added to it later.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected fun disposeDisposable() {
        disposables.dispose()
    }

    /**
     * 发送提示文字
     */
    private fun postMessage(msg: CharSequence) {
        messageText.postValue(msg)
    }

    /**
     * 清除提示文字
     */
    private fun clearMessageText() {
        messageText.postValue(null)
    }

    /**
     * 显示加载中提示
     */
    fun <T> loading(
            msg: String = "加载中..."
    ): ObservableTransformer<T, T> {
        return loadingTransformer<T>(
                { postMessage(msg) },
                { clearMessageText() }
        )
    }

    private class LoadingTransformer<T>(
            private val onSubscribe: () -> Unit,
            private val onFinally: () -> Unit
    ) : ObservableTransformer<T, T> {
        override fun apply(upstream: Observable<T>): Observable<T> {
            // doOnSubscribe runs on the subscribing thread, so the message is sent with postValue.
            // doFinally comes after observeOn, so the message is cleared when the stream
            // completes, errors or is disposed.
            return upstream
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(object : Consumer<Disposable> { override fun accept(disposable: Disposable) { onSubscribe() } })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(object : Action { override fun run() { onFinally() }
            })
        }
    }

    private fun <T> loadingTransformer(onSubscribe: () -> Unit, onFinally: () -> Unit): ObservableTransformer<T, T> {
        return LoadingTransformer<T>(onSubscribe, onFinally)
    }

    /**
     * 发送状态文字
     */
    protected fun setStatusText(charSequence: CharSequence) {
        statusText.postValue(charSequence)
    }

    /**
     * 将重试点击事件同步至UI
     */
    protected fun showRetry(retry: View.OnClickListener?, reload: () -> Unit) {
        // An explicit listener takes priority; when it is null, reload is wrapped so that a click
        // calls it.
        this.retryClickListener.postValue(retry ?: RetryClickListener(reload))
    }

    /**
     * 接收生命周期，当前不做处理
     */
    fun setLifecycle(lifecycle: Lifecycle) {
    }

}
