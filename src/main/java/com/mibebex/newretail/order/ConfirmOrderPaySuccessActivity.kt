/*
 * Screen shown after payment with two debounced buttons: one opens MainActivity, and the other
 * opens OrderActivity on a chosen tab and finishes this screen.
 */
package com.mibebex.newretail.order

import android.os.Bundle
import android.widget.Checkable
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.mibebex.newretail.MainActivity
import com.mibebex.newretail.R
import kotlinx.android.synthetic.main.activity_confirm_pay_success.*

class ConfirmOrderPaySuccessActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_confirm_pay_success

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("支付成功")
    }

    override fun initData(bundle: Bundle?) {
        backHomepage.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 500 ms
            if (currentTimeMillis - it.getLastClickTime() > 500L || it is Checkable) {
                it.setLastClickTime(currentTimeMillis)
                // finish is not called here, so this screen stays on the back stack under
                // MainActivity.
                startActivity(MainActivity::class.java)
            }
        }
        checkOrder.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 500 ms
            if (currentTimeMillis - it.getLastClickTime() > 500L || it is Checkable) {
                it.setLastClickTime(currentTimeMillis)
                startActivity(OrderActivity::class.java,Bundle().apply {
                    // 2 is the index that OrderActivity uses for its third tab, whose fragment is
                    // built with type "paymented".
                    putInt("orderType",2)
                })
                finish()
            }
        }
    }

}
