/*
 * Lists the user's coupons in a RecyclerView and opens a tapped coupon's target through
 * DeepLinkRouter. The adapter starts with an empty list and is filled only by the coupons
 * observer. Loading is triggered from onResume, so the list is fetched again whenever the screen
 * returns to the foreground. onCouponsChanged either clears the adapter and shows an empty layout,
 * or passes the new list to the adapter.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.adapter.CouponListAdapter
import cn.edu.garmero.wordsnet_d.bean.CouponBean
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.CouponViewModel
import cn.edu.garmero.wordsnet_d.util.DeepLinkRouter

class CouponListActivity : BaseVMActivity<CouponViewModel>() {

    override fun initBars() {
        // The base sets up the title bar.
        super.initBars()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_list)

        val couponRecyclerView = findViewById<RecyclerView>(R.id.couponRecyclerView)
        couponRecyclerView.layoutManager = LinearLayoutManager(this)
        // The click callback can receive null. Only non-null values are routed, and null ones are
        // ignored.
        val couponListAdapter = CouponListAdapter(ArrayList()) {
            if (it != null) {
                DeepLinkRouter.handleUrl(this, it)

            }
        }
        couponRecyclerView.adapter = couponListAdapter


        viewModel.coupons.observe(this, { couponList ->
            onCouponsChanged(couponListAdapter, this, couponList)
        })
    }

    override fun onResume() {
        super.onResume()

        // By this point onCreate has registered the observer, so results from this load reach
        // onCouponsChanged.
        viewModel.loadCoupons()
    }
}

private fun onCouponsChanged(
    couponListAdapter: CouponListAdapter,
    activity: CouponListActivity,
    couponList: List<CouponBean>?
) {
    // A null list is handled the same way as an empty one: the old items are cleared and the empty
    // layout is shown.
    if (couponList.isNullOrEmpty()) {
        // Clearing before setting the empty view drops coupons left over from an earlier load. A
        // reload that returns nothing therefore does not keep showing stale items.
        couponListAdapter.setList(null)
        couponListAdapter.setEmptyView(R.layout.activity_cancellaction_record_empty)
    } else {
        ((activity.findViewById<RecyclerView>(R.id.couponRecyclerView)).adapter as CouponListAdapter)
            .setList(couponList)

    }
}
