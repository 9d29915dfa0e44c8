/*
 * Shows exchange orders in five tabs, one OrderConvertFragment per tab, paged by a ViewPager and
 * linked to a SlidingTabLayout. initView builds the fragments, passing each the status key at the
 * same index in typeText, and wires the pager and tabs. initData then picks the starting tab from
 * the bundle's "orderType". A payment password given to showPayPassWord is passed on to every
 * fragment, and a PaymentNotEvent received on the main thread hands off to AppCommon's
 * password-error handling.
 */
package com.mibebex.newretail.conversion

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.BaseFragmentAdapter
import com.gartetix.lib_base.event.PaymentNotEvent
import com.gartetix.lib_base.view.TitleView
import com.flyco.tablayout.SlidingTabLayout
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import com.mibebex.newretail.conversion.order.fragment.OrderConvertFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *Describe：订单
 */
class OrderConvertActivity : BaseActivity() {
    private val tabText = arrayOf("全部", "待付款", "待发货", "待收货", "已完成")
    /**
     * Must stay index-aligned with tabText, because the loop in initView reads typeText[i] for
     * each tab label; a shorter array would throw there.
     */
    private val typeText = arrayOf("all", "wait", "paymented", "shipped", "finished")
    private val fragments = arrayListOf<Fragment>()
    override fun useEventBus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.rxTitle).setTitle("兑换订单")
        var i = 0
        tabText.forEach {
            this.fragments.add(OrderConvertFragment.getInstance(typeText[i]))
            i += 1
        }
        findViewById<ViewPager>(R.id.orderViewPager).adapter =
            BaseFragmentAdapter(supportFragmentManager, fragments)
        // A limit equal to the fragment count (5) keeps every page's fragment around once created
        // instead of letting distant tabs be destroyed.
        findViewById<ViewPager>(R.id.orderViewPager).offscreenPageLimit = fragments.size
        findViewById<SlidingTabLayout>(R.id.orderTabLayout).setViewPager(
            findViewById(
                R.id.orderViewPager
            ), tabText
        )
        findViewById<SlidingTabLayout>(R.id.orderTabLayout).setSnapOnTabClick(true)
    }

    override fun initData(bundle: Bundle?) {
        if (bundle != null) {
            // The value is a tab index and defaults to 0 ("全部"); for example 2 selects "待发货",
            // whose fragment was built with "paymented".
            val orderType = bundle.getInt("orderType", 0)
            findViewById<SlidingTabLayout>(R.id.orderTabLayout).currentTab = orderType
        }
    }

    override fun showPayPassWord(passWord: String) {
        super.showPayPassWord(passWord)
        // The cast holds because initView adds only OrderConvertFragment instances to this list.
        fragments.forEach {
            (it as OrderConvertFragment).postPayments(passWord)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaymentNotEvent(event: PaymentNotEvent) {
        AppCommon.inputPayPasswordError(this)
    }
}
