/*
 * Fetches the user's coupons with the stored token and posts them to coupons, leaving out every
 * coupon whose status is 1. An unsuccessful response or a request error posts nothing and instead
 * registers a retry action that calls loadCoupons again.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.bean.CouponBean
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class CouponViewModel(application: Application) : BaseViewModel(application) {

    val coupons = MutableLiveData<List<CouponBean>>()

    private fun onCouponResponse(api: BaseApi<List<CouponBean>>) {
        if (api.success) {
            val data = api.data

            // For statuses 0, 1 and 2 only the coupons with 0 and 2 are kept; if all have status
            // 1, an empty list is posted.
            val list = data.filter { it.status != 1 }
            coupons.postValue(list)
        } else {
            setRetryAction(null) { loadCoupons() }
        }
    }

    private fun onCouponError(e: Throwable) {
        e.printStackTrace()
        setRetryAction(null) { loadCoupons() }
    }

    fun loadCoupons() {
        AppContainer.getInstance().api.getCoupons(UserPreferences.getToken(), true)
            .subscribeOn(Schedulers.io())
            .compose(withLoading())
            .subscribe(
                { onCouponResponse(it) },
                { onCouponError(it) })
            .addTo(disposables)
    }
}
