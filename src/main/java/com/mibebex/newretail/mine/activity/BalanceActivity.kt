/*
 * Shows the account's total assets and today's earnings from getAccountIndex, and hosts two tabbed
 * fragments for balance details and withdrawal records. The title's right-hand text opens a rules
 * web page, and the withdraw button opens WithdrawActivity. The fetched AccountIndexBean is kept
 * in a public field and handed to WithdrawActivity, so the withdraw button does nothing until a
 * fetch has succeeded. When WithdrawActivity returns RESULT_OK, a RefreshInfoEvent is posted on
 * the default EventBus and the balance is fetched again.
 */
package com.mibebex.newretail.mine.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Checkable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.BaseFragmentAdapter
import com.gartetix.lib_base.bean.AccountIndexBean
import com.gartetix.lib_base.event.RefreshInfoEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.net.UrlConstant
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.R
import com.mibebex.newretail.WebUrlActivity
import com.mibebex.newretail.mine.fragment.BalancesDetailsFragment
import com.mibebex.newretail.mine.fragment.WithdrawRecordFragment
import kotlinx.android.synthetic.main.activity_balance.*
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

class BalanceActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_balance
    }

    /**
     * Tab titles pair with fragments by position, so the two arrays must stay in the same order.
     */
    private val tabText = arrayOf("余额明细", "提现记录")
    private val fragments: MutableList<Fragment> = ArrayList()
    /**
     * Null until the first successful fetch, then replaced on each reload.
     */
    public var accountIndexBean: AccountIndexBean? = null
    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("我的余额")
        rxTitle.setRightText("佣金规则")
        rxTitle.setRightTextVisibility(true)
        rxTitle.setRightTextColor(ContextCompat.getColor(mContext, R.color.color_black))
        rxTitle.setRightTextSize(SizeUtils.dp2px(15f))
        // Clearing first stops a repeated initView from adding duplicate pages.
        fragments.clear()
        fragments.add(BalancesDetailsFragment.getInstance())
        fragments.add(WithdrawRecordFragment.getInstance())
        balanceViewPager.adapter = BaseFragmentAdapter(supportFragmentManager, fragments)
        // A limit equal to the page count (2) keeps both fragments alive when switching tabs.
        balanceViewPager.offscreenPageLimit = fragments.size
        balanceTabLayout.setViewPager(balanceViewPager, tabText)
    }

    override fun initData(bundle: Bundle?) {
        getAccountIndex()
    }

    override fun addListener() {
        rxTitle.setRightOnClickListener { v ->
            val bundle = Bundle()
            bundle.putString("title", "佣金规则")
            bundle.putString("data", UrlConstant.COMMISSION)
            startActivity(WebUrlActivity::class.java,bundle)
        }
        //500毫秒内的重复点击不处理
        balanceWithdraw.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - balanceWithdraw.lastClickTime > 500L || balanceWithdraw is Checkable) {
                balanceWithdraw.lastClickTime = currentTimeMillis
                // With no account data yet, the tap is silently ignored.
                accountIndexBean?.let {
                    val bundle = Bundle()
                    bundle.putSerializable("accountIndex", it)
                    // The same request code is matched in onActivityResult to trigger the refresh.
                    startActivityForResult(WithdrawActivity::class.java, bundle, requestCode1024)
                }
            }
        }
    }

    /**
     * 获取账户余额信息
     */
    private fun getAccountIndex() {
        RetrofitManager.getService().getAccountIndex()
            .compose(NetTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<AccountIndexBean>() {
                // The bean is stored before the views are filled, so the withdraw button can use
                // it. Each pair shows a server-supplied label next to its value.
                override fun onSuccess(result: AccountIndexBean) {
                    accountIndexBean = result
                    balanceTotalAssetsTv.text = accountIndexBean!!.total.text
                    balanceTotalAssets.text = accountIndexBean!!.total.value
                    balanceTodayEarningsTv.text = accountIndexBean!!.today.text
                    balanceTodayEarnings.text = accountIndexBean!!.today.value
                }

                // A failed fetch leaves any earlier bean and displayed figures unchanged.
                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and any other request codes are ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                requestCode1024 -> {
                    // The event is posted before this screen reloads its own figures.
                    EventBus.getDefault().post(RefreshInfoEvent())
                    getAccountIndex()
                }
            }
        }
    }
}
