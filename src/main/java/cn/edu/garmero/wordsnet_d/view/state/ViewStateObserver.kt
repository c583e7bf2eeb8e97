/*
 * Turns a BaseViewModel's LiveData signals into UI actions on one activity. The constructor
 * registers four observers against the lifecycle owner, and unbindObservers removes those same
 * instances. A loading message shows or updates one reused LoadingDialog and a null message hides
 * it. An error message shows a toast, a retry listener shows the toolbar activity's error view,
 * and any emptyVisible value finishes the activity.
 */
package cn.edu.garmero.wordsnet_d.view.state

import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import cn.edu.garmero.wordsnet_d.dialog.LoadingDialog
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel

class ViewStateObserver(
    private val lifecycleOwner: LifecycleOwner,
    private val activity: Activity,
    private val viewModel: BaseViewModel
) {

    private var progressDialog: LoadingDialog? = null // 加载圈

    /**
     * These are assigned in bindObservers, which runs from init. That keeps the references that
     * unbindObservers needs to remove exactly these observers.
     */
    private lateinit var loadingObserver: Observer<CharSequence?>
    private lateinit var toastObserver: Observer<CharSequence?>
    private lateinit var showErrorObserver: Observer<View.OnClickListener>
    private lateinit var finishObserver: Observer<Boolean?>

    init {
        bindObservers()
    }

    private fun bindObservers() {
        loadingObserver = Observer(this::onLoadingChanged)
        viewModel.loadingMessage.observe(lifecycleOwner, loadingObserver)
        toastObserver = Observer(this::onToastChanged)
        viewModel.errorMessage.observe(lifecycleOwner, toastObserver)
        showErrorObserver = Observer(this::onShowErrorChanged)
        viewModel.retryListener.observe(lifecycleOwner, showErrorObserver)
        finishObserver = Observer(this::onFinishChanged)
        viewModel.emptyVisible.observe(lifecycleOwner, finishObserver)
    }

    private fun onLoadingChanged(s: CharSequence?) {
        if (s == null) {
            dismissLoading()
        } else {
            showLoading(s)
        }
    }

    /**
     * A null message is ignored, so clearing the error never shows a toast.
     */
    private fun onToastChanged(s: CharSequence?) {
        if (s != null) {
            showToast(s)
        }
    }

    private fun onShowErrorChanged(listener: View.OnClickListener) {
        // Activities that are not BaseToolbarActivity ignore the retry listener.
        if (activity is BaseToolbarActivity) {
            activity.showErrorView(listener)
        }
    }

    private fun onFinishChanged(isFinish: Boolean?) {
        // The activity finishes for every emitted value, including false or null.
        activity.finish()
    }

    fun dismissLoading() {
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * 如果ProgressDialog正在加载的话， dimiss掉
     * 否则什么都不做
     */
    fun dismissLoadingIfShowing(): Boolean {
        progressDialog?.let {
            if (it.isShowing) {
                dismissLoading()
                return true
            }
        }
        return false
    }

    fun unbindObservers() {
        viewModel.loadingMessage.removeObserver(loadingObserver)
        viewModel.errorMessage.removeObserver(toastObserver)
        viewModel.retryListener.removeObserver(showErrorObserver)
        viewModel.emptyVisible.removeObserver(finishObserver)
    }


    /**
     * The dialog is created on the first call with this activity and reused afterwards. Its
     * message is replaced whether or not it is showing.
     */
    fun showLoading(message: CharSequence) {
        progressDialog?.let {
            if (it.isShowing) {
                it.setMessage(message) // 已经show，则修改message
            } else {
                it.setMessage(message)
                it.show()
            }
        } ?: run {
            // 还没初始化过
            progressDialog = LoadingDialog(activity, message)
            progressDialog?.show()
        }
    }

    fun showToast(charSequence: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        // The toast uses the view model's context rather than the activity.
        Toast.makeText(viewModel.context, charSequence, duration).show()
    }
}
