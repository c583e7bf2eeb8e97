/*
 * Base for the app's view models, exposing LiveData channels for error, loading, retry and empty
 * states that the view layer observes. The helpers write through postValue, so they can be called
 * from any thread. onCleared ends streams bound with bindLifecycle, disposes the shared disposable
 * container, and clears each task from getCleanupTasks, which subclasses override to add their
 * own.
 */
package cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base

import android.app.Application
import android.content.Context
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.mvvm.common.Clearable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.CompletableSubject

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    // 各种通用状态
    val errorMessage = MutableLiveData<CharSequence>()
    val loadingMessage = MutableLiveData<CharSequence>()
    val retryListener = MutableLiveData<View.OnClickListener>()
    val emptyVisible = MutableLiveData<Boolean>()

    val context: Context
        get() = getApplication()

    /**
     * 生命周期管理
     */
    protected val disposables by lazy { CompositeDisposable() }
    /**
     * Subclasses return the objects to clear in onCleared; with the default empty list nothing
     * extra runs.
     */
    open fun getCleanupTasks(): List<Clearable> = emptyList()

    protected fun setRetryAction(listener: View.OnClickListener?, reloadAction: () -> Unit) {
        // A null listener is replaced by one that only calls reloadAction on click.
        retryListener.postValue(listener ?: View.OnClickListener {
            reloadAction()
        })
    }



    fun showLoading(msg: CharSequence = "加载中...") {
        loadingMessage.postValue(msg)
    }

    protected fun showError(msg: CharSequence) {
        errorMessage.postValue(msg)
    }

    // errorMessage is the channel the view layer shows as a toast.
    protected fun showToast(msg: CharSequence) {
        errorMessage.postValue(msg)
    }

    /**
     * 将重试点击事件同步至UI; a listener passed in takes precedence over reload.
     */
    protected fun showRetry(retry: View.OnClickListener?, reload: () -> Unit) {
        setRetryAction(retry, reload)
    }


    // Completes in onCleared; streams composed with bindLifecycle end then.
    private val clearedSignal = CompletableSubject.create()

    /**
     * Ends the upstream when this view model is cleared.
     */
    fun <T> bindLifecycle(): ObservableTransformer<T, T> =
        ObservableTransformer { upstream -> upstream.takeUntil(clearedSignal.toObservable<T>()) }

    override fun onCleared() {
        super.onCleared()
        // Signals first so bound streams end through takeUntil, then disposes the subscriptions
        // held in disposables.
        clearedSignal.onComplete()
        disposables.dispose()

        for (child in getCleanupTasks()) {
            child.clear()
        }
    }

    protected fun showEmpty() {
        emptyVisible.postValue(true)
    }

    /**
     * Posting null marks the end of loading, so observers must accept a null message.
     */
    fun clearLoadingMessage() {
        loadingMessage.postValue(null)
    }

    fun <T> withLoading(
        msg: String = "加载中..."
    ): ObservableTransformer<T, T> {
        // Shows msg on subscribe and clears it through doFinally when the stream terminates or is
        // disposed. The later subscribeOn(main) makes doOnSubscribe run on the main thread, while
        // the earlier subscribeOn(io) moves the upstream subscription to IO.
        return loadingTransformer(
            show = { showLoading(msg) },
            dismiss = { clearLoadingMessage() }
        )
    }

    /**
     * 执行一个带加载状态的任务。
     * @param msg 加载时显示的消息。
     * @param action 需要执行的任务。
     */
    fun runWithLoading(
        msg: String = "加载中...",
        action: () -> Unit
    ) {
        // The action runs synchronously on the caller's thread, between the two posts.
        showLoading(msg)
        action()
        clearLoadingMessage()
    }

    // 可复用的 loading RxJava 线程处理
    private fun <T> loadingTransformer(
        show: () -> Unit,
        dismiss: () -> Unit
    ): ObservableTransformer<T, T> =
        ObservableTransformer { upstream ->
            upstream
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { show() }   // 在订阅时显示 loading，主线程
                .subscribeOn(AndroidSchedulers.mainThread())
                .doFinally { dismiss() }    // 在流结束时隐藏 loading
        }
}
