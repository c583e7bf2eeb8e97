/*
 * Binds each screen to a view model whose class is read from the subclass's generic type argument
 * and obtained through ViewModelProvider on first access. onCreate builds a ViewStateObserver
 * around that view model, which backs the loading, message and toast helpers, then calls onInit;
 * onDestroy unbinds it.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity.base

import android.os.Bundle
import android.widget.Toast

import androidx.annotation.MainThread
import androidx.lifecycle.ViewModelProvider

import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.view.state.ViewStateObserver

import java.lang.reflect.ParameterizedType

abstract class BaseVMActivity<T : BaseViewModel> : BaseToolbarActivity() {


    /**
     * Created on first use of viewModel, which onCreate forces when it builds commonView.
     */
    private val viewModelLazy: T by lazy {
        initActivityViewModel()
    }

    /**
     * Set in onCreate; using any helper below before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var commonView: ViewStateObserver

    protected fun hideLoadingView() {
        commonView.dismissLoading()
    }

    val viewModel: T
        get() = viewModelLazy

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    @MainThread
    open fun <P : BaseViewModel> initActivityViewModel(): P {
        val viewModelProvider = ViewModelProvider(this)
        // Reads the first type argument of the direct superclass, so the concrete activity must
        // extend BaseVMActivity with a concrete class argument; otherwise a cast fails.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        return viewModelProvider[type as Class<P>]
    }

    protected fun showMessage(loadingMessage: CharSequence) {
        commonView.showLoading(loadingMessage)
    }

    protected fun showToast(charSequence: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        commonView.showToast(charSequence, duration)
    }

    override fun onBackPressed() {
        // A back press first closes a showing loading view; only when nothing was dismissed does
        // normal back handling run.
        if (!commonView.dismissLoadingIfShowing()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        commonView = ViewStateObserver(this, this, viewModel)
        onInit()
    }

    /** Hook for subclasses, run at the end of onCreate once the view model is bound. */
    protected open fun onInit() {}

    override fun onDestroy() {
        super.onDestroy()
        commonView.unbindObservers()
    }

}
