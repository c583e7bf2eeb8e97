/*
 * Base for view models that publish UI state through LiveData: a message, a loading text and a
 * reload click action. Single requests pass through withLoading, which sets the loading text on
 * subscribe and clears it after the result is delivered on the main thread. Subscriptions added to
 * disposables are disposed on ON_DESTROY, but only if the view registers this object as a
 * lifecycle observer. Fields are assigned with .value, so callers must be on the main thread.
 */
package cn.edu.garmero.wordsnet_d.vm

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

abstract class BaseViewModel(application: Application): AndroidViewModel(application), LifecycleObserver {

    val message = MutableLiveData<CharSequence?>()
    /**
     * Non-null text means loading should be shown with that text; null means hide it.
     */
    val loading = MutableLiveData<CharSequence?>()
    val reloadListener = MutableLiveData<View.OnClickListener?>()     // 加载失败的重新加载动作

    /**
     * Created on first access; once disposed, any Disposable added later is disposed at once.
     */
    protected val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected fun disposeDisposable() {
        disposables.dispose()
    }


    fun setLifecycle(lifecycle: Lifecycle) { }

    /**
     * 附加在使用单一被观察者(如：使用Retrofit请求单一数据)后，会在加载数据时显示转圈Loading标志，而将Loading显示关闭的动作
     * 被添加到结束或出错
     * 内部实现：
     * 以Retrofit为例：
     *   嵌入在Observable.subscribeOn(Schedulers.IO)和Observable.observeOn(Schedulers.Main)之间
     *    * subscribeOn指定所有收到的数据流之上的操作线程(即Observable)(指定线程为IO)
     *    * observeOn指定之后收到的数据流的操作线程(即Subscriber)(指定线程为Main)
     * 分线程开始时执行启动loading，完成执行完成loading
     */
    fun <T> withLoading(msg: String = "加载中..."): SingleTransformer<T, T> {
        return createLoadingTransformer(showAction = { showLoading(msg) },
            hideAction = { hideLoading() })
    }

    private fun <T> createLoadingTransformer(showAction: () -> Unit, hideAction: () -> Unit): SingleTransformer<T, T> {
        // doOnSubscribe sits below subscribeOn, so showAction runs on the subscribing thread.
        // doAfterTerminate sits after observeOn, so hideAction runs on main after onSuccess or
        // onError.
        return SingleTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .doOnSubscribe { showAction() }
                .observeOn(AndroidSchedulers.mainThread()).doAfterTerminate { hideAction() }
        }
    }



    protected fun postMessage(msg: CharSequence) {
        message.value = msg
    }

    /*
        传入view.onClickListener，若为null，则使用默认的reloadListener
     */
    protected fun postReloadAction(listener: View.OnClickListener?, reload: () -> Unit) {
        // A supplied listener wins; otherwise reload is wrapped in a new listener.
        reloadListener.value = listener ?: View.OnClickListener { reload() }
    }

    private fun showLoading(sequence: CharSequence) {
        loading.value = sequence
    }
    private fun hideLoading() {
        loading.value = null
    }
}
