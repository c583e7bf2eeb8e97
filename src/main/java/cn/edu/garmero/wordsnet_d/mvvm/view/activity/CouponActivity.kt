package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.os.Bundle
import android.view.View
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.CouponBean
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseActivity
import cn.edu.garmero.wordsnet_d.ui.view.CouponView
import cn.edu.garmero.wordsnet_d.ui.view.SimpleCouponView
import cn.edu.garmero.wordsnet_d.ui.view.coupon.CouponBackgroundDrawable

class CouponActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)

        // One sample bean is marked overtime. Its deadline is the current time, so every launch
        // shows a fresh value.
        val bean = CouponBean(
            couponId = 0, productId = null, link = null,
            value = 10,
            typeName = "四级精听课程优惠券",
            remark = "无门槛",
            endTime = System.currentTimeMillis(),
            status = CouponBean.STATUS_OVERDUE
        )
        findViewById<CouponView>(R.id.couponView).couponBean = bean
        // The copies keep every other field and only set the status back to normal, so these two views draw the
        // normal state next to the expired one.
        findViewById<SimpleCouponView>(R.id.simpleCouponView).couponBean = bean.copy(status = CouponBean.STATUS_NORMAL)
        findViewById<CouponView>(R.id.couponView3).couponBean = bean.copy(status = CouponBean.STATUS_NORMAL)

        findViewById<View>(R.id.view).background = CouponBackgroundDrawable(this@CouponActivity, false)
    }
}
