/*
 * Hosts five OrderFragment pages in a ViewPager with a tab strip, selecting the starting tab from
 * the bundle's "orderType" int, which defaults to 0. A payment password received through
 * showPayPassWord is passed to every page, and a PaymentNotEvent handled on the main thread
 * reports a password error.
 */
package com.mibebex.newretail.order

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.BaseFragmentAdapter
import com.gartetix.lib_base.event.PaymentNotEvent
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.order.fragment.OrderFragment
import kotlinx.android.synthetic.main.activity_order.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderActivity : BaseActivity() {
    private val tabText = arrayOf("全部","待付款","待发货","待收货","已完成")
    /**
     * Matched by index with tabText, so both arrays must keep the same length and order.
     */
    private val typeText = arrayOf("all","wait","paymented","shipped","finished")
    private val fragments : MutableList<Fragment> = ArrayList()
    override fun getLayoutId(): Int = R.layout.activity_order

    override fun useEventBus(): Boolean = true

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("我的订单")
        // The loop runs over tabText, so a tab label without a matching typeText entry would throw
        // an index-out-of-bounds error.
        tabText.forEachIndexed { index, s -> 
            fragments.add(OrderFragment.getInstance(typeText[index]))
        }
        orderViewPager.adapter = BaseFragmentAdapter(supportFragmentManager,fragments)
        // A limit equal to the page count keeps all five fragments alive once they are created.
        orderViewPager.offscreenPageLimit = fragments.size
        orderTabLayout.setViewPager(orderViewPager,tabText)
        orderTabLayout.setSnapOnTabClick(true)
    }

    override fun initData(bundle: Bundle?) {
        bundle?.run {
            val orderType = getInt("orderType",0)
            // For example, orderType 2 selects the third tab.
            orderTabLayout.currentTab = orderType
        }
    }

    override fun showPayPassWord(passWord: String) {
        super.showPayPassWord(passWord)
        // The cast holds because initView adds only OrderFragment instances. Each page gets the
        // same password.
        fragments.forEach { 
            (it as OrderFragment).postPayments(passWord)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaymentNotEvent(event: PaymentNotEvent){
        AppCommon.inputPayPasswordError(this)
    }
}
