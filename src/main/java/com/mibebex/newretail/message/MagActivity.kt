/*
 * Hosts two message tabs, system messages and store messages, in a ViewPager tied to a
 * SlidingTabLayout. The fragment list and tabText are matched by position, so they must be kept in
 * the same order and have the same length.
 */
package com.mibebex.newretail.message

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.BaseFragmentAdapter
import com.gartetix.lib_base.view.TitleView
import com.flyco.tablayout.SlidingTabLayout
import com.mibebex.newretail.R

class MagActivity : BaseActivity() {

    /**
     * Tab titles, in page order.
     */
    private val tabText = arrayOf("系统消息", "商家消息")
    private val fragments: MutableList<Fragment> = ArrayList()

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.rxTitle).setTitle("消息")
        fragments.add(SystemMessageFragment.getInstance())
        fragments.add(StoreMessageFragment.getInstance())
        findViewById<ViewPager>(R.id.orderViewPager).adapter = BaseFragmentAdapter(
            supportFragmentManager,
            fragments
        )
        // The limit equals the fragment count, so both pages stay loaded while the user swipes
        // between them.
        findViewById<ViewPager>(R.id.orderViewPager).offscreenPageLimit = fragments.size
        findViewById<SlidingTabLayout>(R.id.orderTabLayout).setViewPager(
            findViewById<ViewPager>(R.id.orderViewPager),
            tabText
        )
        findViewById<SlidingTabLayout>(R.id.orderTabLayout).setSnapOnTabClick(true)
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order
    }
}
