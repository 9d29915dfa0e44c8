/*
 * Shows the deposit-payment success screen, titled "Payment successful", and wires a click handler
 * on the acknowledge button.
 */
package com.mibebex.newretail.storeEnter

import android.os.Bundle
import android.widget.Checkable

import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.R

import kotlinx.android.synthetic.main.activity_store_deposit_pay_success.*

class StoreDepositPaySuccessActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("支付成功")
    }

    override fun initData(bundle: Bundle?) {
        // Debounced click (500 ms); only the click time is recorded
        storeDepositKnow.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The time is stored once more than 500 ms have passed since the last stored time, or
            // on every click if the view implements Checkable.
            if (currentTimeMillis - storeDepositKnow.lastClickTime > 500L || storeDepositKnow is Checkable) {
                storeDepositKnow.lastClickTime = currentTimeMillis
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_store_deposit_pay_success
}
