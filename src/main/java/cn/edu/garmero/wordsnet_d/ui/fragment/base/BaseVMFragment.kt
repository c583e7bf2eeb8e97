/*
 * Builds the ViewModel from the subclass's type argument on first access and shows three of its
 * LiveData streams on screen. A message text opens or updates a loading dialog, and null closes
 * it. A status text becomes a toast. A retry listener brings up an empty view taken from a
 * ViewStub that the subclass supplies. The first access to vm happens in onActivityCreated, which
 * registers the ViewModel with the fragment lifecycle before any observer is attached.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.base

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import cn.edu.garmero.wordsnet_d.vm.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.dialog.LoadingDialog
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment
import java.lang.reflect.ParameterizedType

/**
 * ViewModel基础fragment
 */
abstract class BaseVMFragment<T : BaseViewModel> : BaseFragment() {

    // The ViewModel class is the subclass's type argument
    val vm: T by lazy {
        // The direct superclass of the concrete fragment must be BaseVMFragment with a concrete
        // class as its type argument, because index 0 of that argument list is cast to Class<T>.
        val vm = ViewModelProvider(this).get((javaClass.genericSuperclass as ParameterizedType)
                .actualTypeArguments[0] as Class<T>)
        // Registering the ViewModel as an observer lets its lifecycle-annotated methods run, such
        // as onCreate in PunchOutCompleteVM.
        lifecycle.addObserver(vm)
        vm.setLifecycle(lifecycle)
        vm
    }

    private var progressDialog: LoadingDialog? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeViewModel()
    }

    private fun observeViewModel() {
        // These observers use viewLifecycleOwner, so they stop when the fragment's view is
        // destroyed.
        vm.messageText.observe(viewLifecycleOwner) {
            if (it == null) {
                dismissProgress()
            } else {
                showProgressDialog(it)
            }
        }
        vm.statusText.observe(viewLifecycleOwner) {
            if (it != null) toast(it)
        }
        vm.retryClickListener.observe(viewLifecycleOwner) {
            showEmptyView(it)
        }
    }

    private var emptyView: View? = null

    protected fun dismissProgress() {
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    private fun showProgressDialog(msg: CharSequence) {
        // There are three cases: with no dialog yet, one is created with the message and shown; a
        // visible dialog only has its message changed; a hidden dialog gets the new message and is
        // shown again.
        if (progressDialog == null) {
            progressDialog = LoadingDialog(activity, msg)
            progressDialog?.show()
        } else if (progressDialog?.isShowing == true) {
            progressDialog?.setMessage(msg)
        } else {
            progressDialog?.setMessage(msg)
            progressDialog?.show()
        }
    }

    fun toast(charSequence: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(activity.applicationContext, charSequence, duration).show()
    }


    open fun getViewStub(): ViewStub? {
        return null
    }


    /**
     * With a stub, the inflated view hides itself on click before passing the click on. Without a
     * stub, an empty view inflated earlier is only made visible again.
     */
    fun showEmptyView(onClickListener: View.OnClickListener) {
        if (getViewStub() != null) {
            emptyView = getViewStub()?.inflate()
            emptyView?.setOnClickListener { view ->
                emptyView?.visibility = View.GONE
                onClickListener.onClick(view)
            }
        } else {
            emptyView?.visibility = View.VISIBLE
        }
    }

}
