/*
 * Hosts the three-step merchant onboarding flow (store info, platform audit, deposit) as fragments
 * in a ViewPager. Its tab changes come from code and EventBus events rather than taps. Loading
 * starts with the business categories, and once they arrive the current application is fetched; a
 * submitted application moves the user to the audit tab. Fragments post step events to refresh
 * audit data or to pass the deposit amount, and a payment success event closes the screen.
 */
package com.mibebex.newretail.storeEnter

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.BaseFragmentAdapter
import com.gartetix.lib_base.bean.ApplyStoreBean
import com.gartetix.lib_base.bean.BusinessCategoryBean
import com.gartetix.lib_base.event.PaySuccessEvent
import com.gartetix.lib_base.event.StoreEnterSecondEvent
import com.gartetix.lib_base.event.StoreEnterThirdlyEvent
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.GetCodeCountDownManager
import com.mibebex.newretail.R
import com.mibebex.newretail.storeEnter.fragment.StoreAuditFragment
import com.mibebex.newretail.storeEnter.fragment.StoreDepositFragment
import com.mibebex.newretail.storeEnter.fragment.StoreInfoFragment

import kotlinx.android.synthetic.main.activity_recruitment.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StoreEnterActivity : BaseActivity() {
    /**
     * The tab titles (store info, platform audit, pay deposit) must stay in the same order as the
     * fragments added in initView.
     */
    private val tabText = arrayOf("店铺信息", "平台审核", "缴保证金")
    private val fragments: MutableList<Fragment> = arrayListOf()
    private val storeInfoFragment = StoreInfoFragment.getInstance()
    private val storeDepositFragment = StoreDepositFragment.getInstance()
    val storeAuditFragment = StoreAuditFragment.getInstance()

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("商家入驻")
        fragments.add(storeInfoFragment)
        fragments.add(storeAuditFragment)
        fragments.add(storeDepositFragment)
        recruitmentViewPager.adapter = BaseFragmentAdapter(supportFragmentManager, fragments)
        // Keeping every page alive lets this activity call setStoreAuditData and setMoney on
        // fragments that are not visible.
        recruitmentViewPager.offscreenPageLimit = fragments.size
        // Tabs cannot be tapped, so the step only changes through the setCurrentTab calls in this
        // class.
        recruitmentTabLayout.setTabClick(false)
        recruitmentTabLayout.setViewPager(recruitmentViewPager, tabText)
        recruitmentTabLayout.setCurrentTab(0, false)
    }

    override fun initData(bundle: Bundle?) {
        applyCategory()
    }

    /**
     * 获取当前入驻商家信息
     */
    private fun getApplyStore(tab: Int = 0) {
        RetrofitManager.getService().getApplyStore().compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<ApplyStoreBean>() {
                override fun onSuccess(result: ApplyStoreBean) {
                    //刷新
                    if (tab == 1)
                        storeAuditFragment.setStoreAuditData(result)
                    else
                        when (result.store.status) {
                            0 -> {//未填写资料
                            }
                            else -> {
                                storeAuditFragment.setStoreAuditData(result)
                                recruitmentTabLayout.setCurrentTab(1, false)
                            }
                        }
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 获取经营分类
     */
    private fun applyCategory() {
        RetrofitManager.getService().applyCategory("0").compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<MutableList<BusinessCategoryBean>>() {
                override fun onSuccess(result: MutableList<BusinessCategoryBean>) {
                    // The application is requested only after the categories load, so a category
                    // failure shows a toast and leaves the flow on the first tab.
                    getApplyStore()
                    storeInfoFragment.setCategory(result)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 进入下一步
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreEnterSecondEvent(event: StoreEnterSecondEvent) {
        // Example: value 1 re-fetches the application, refreshes the audit page and shows tab 1.
        getApplyStore(event.value)
        //下一步
        recruitmentTabLayout.setCurrentTab(event.value, false)
    }

    /**
     * 设置金额
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreEnterThirdlyEvent(event: StoreEnterThirdlyEvent) {
        // Only step 2 carries a deposit amount to hand to the deposit page; any other value just
        // switches tabs.
        if (event.value == 2) {
            storeDepositFragment.setMoney(event.money)
        }
        //下一步
        recruitmentTabLayout.setCurrentTab(event.value, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the shared verification-code countdown callback so that it does not outlive this
        // screen.
        GetCodeCountDownManager.getInstance().cancelCallback()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccessEvent(event: PaySuccessEvent) {
        ToastUtils.showShort("支付成功")
        finish()
    }

    override fun getLayoutId() = R.layout.activity_recruitment
    override fun keyboardEnable() = false
    override fun useEventBus() = true
}
