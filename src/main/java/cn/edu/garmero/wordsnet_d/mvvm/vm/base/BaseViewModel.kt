/*
 * Base for the app's view models. It holds three private holders, for a title, a toast text and a
 * click listener. Subclasses fill them through showTitle, showToast and setRetryListener, and the
 * screen reads them through the public getters. As a lifecycle observer, disposeDisposable
 * disposes the disposables container on ON_DESTROY. Loading feedback comes two ways: withLoading
 * wraps a LoadingTransformer whose start callback shows a toast and whose finish callback clears
 * it, and runWithLoading does the same around a plain block.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.base

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.t
import g.a.i_2
import g.a.m

abstract class BaseViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver {

    private val titleData = t<CharSequence>()
    private val toastData = t<CharSequence>()
    private val clickListenerData = t<View.OnClickListener>()

    val title: t<CharSequence>
        get() = titleData

    val toast: t<CharSequence>
        get() = toastData

    val clickListener: t<View.OnClickListener>
        get() = clickListenerData

    private fun clearToast() {
        // Passing null empties the toast holder; both loading paths end their message this way.
        toastData.a(null)
    }

    private object CompositeDisposableFactory : () -> g.a.t.a {
        override fun invoke(): g.a.t.a {
            return g.a.t.a()
        }
    }

    /**
     * Built lazily by CompositeDisposableFactory on first access, so disposeDisposable creates one
     * just to dispose it if nothing used it before.
     */
    protected val disposables: g.a.t.a by lazy(CompositeDisposableFactory)

    private class LoadingTransformer<T> (
        private val start: () -> Unit,
        private val finish: () -> Unit
    ) : m<T, T> {
        // start is handed to the c step and finish to the last b step of the chain, after the b
        // steps that take no lambda.
        override fun a(upstream: i_2<T>): i_2<T> {
            return upstream
                .b(g.a.b0.a.b())
                .c {
                    start()
                }
                .b(g.a.s.b.a.a())
                .b {
                    finish()
                }
        }
    }

    /**
     * Each call returns a new transformer tied to this view model's toast, with the same default
     * message as runWithLoading.
     */
    fun <T> withLoading(msg: String = "加载中..."): m<T, T> {
        return createLoadingTransformer(
            { showToast(msg) },
            { clearToast() }
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected fun disposeDisposable() {
        disposables.dispose()
    }

    protected fun showToast(msg: CharSequence) {
        toastData.a(msg)
    }

    protected fun showTitle(msg: CharSequence) {
        titleData.a(msg)
    }

    /**
     * ViewModel的生命周期
     */
    fun setLifecycleEvent(lifecycle: Lifecycle) {
    }

    /**
     * 使用withLoading注意避免直接在主线程执行
     */
    fun runWithLoading(msg: String = "加载中...", action: () -> Unit) {
        // The three steps run in order on the caller's thread, so the toast is set and then
        // cleared only after action returns.
        showToast(msg)
        action()
        clearToast()
    }

    /**
     * 创建显示和清除loading - toast的Transformer
     */
    private fun <T> createLoadingTransformer(start: () -> Unit, finish: () -> Unit): m<T, T> {
        return LoadingTransformer(start, finish)
    }

    /**
     * 设置加载失败的重试监听
     * @param listener 为空时使用reload
     * @param reload 点击时执行的重新加载
     */
    protected fun setRetryListener(listener: View.OnClickListener?, reload: () -> Unit) {
        // A non-null listener is used as is; with null, reload is wrapped so a click runs it and
        // ignores the clicked view.
        this.clickListenerData.a(listener ?: ReloadClickListener(reload))
    }

    private class ReloadClickListener(private val reload: () -> Unit) : View.OnClickListener {
        override fun onClick(v: View?) {
            reload()
        }
    }

}
