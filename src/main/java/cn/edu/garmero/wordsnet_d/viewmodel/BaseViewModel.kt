/*
 * Holds one lazily created CompositeDisposable for subclasses' Rx subscriptions and disposes all
 * of them when clear() is called.
 */
package cn.edu.garmero.wordsnet_d.viewmodel

import cn.edu.garmero.wordsnet_d.mvvm.common.Clearable
import io.reactivex.disposables.CompositeDisposable

/**
 * Open 基础 ViewModel 用来继承重写
 *
 */
open class BaseViewModel : Clearable {

    protected val disposables by lazy {
        CompositeDisposable()
    }

    /**
     * 用来清除订阅关系
     */
    override fun clear() {
        // A disposed CompositeDisposable disposes anything added afterwards at once, so a cleared
        // view model cannot start working subscriptions again.
        disposables.dispose()
    }

}
