/*
 * Shows the screen after a conversion order is paid, with one button back to the home screen and
 * one to the order list, both wired through singleClick in initData.
 */
package com.mibebex.newretail.conversion

import android.os.Bundle
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.utils.singleClick
import com.mibebex.newretail.MainActivity
import com.mibebex.newretail.R
import kotlinx.android.synthetic.main.activity_confirm_pay_success.*

class ConfirmConvertOrderPaySuccessActivity: BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("支付成功")
        seeOrder.setText("你可以在「我的-兑换订单」查看订单")
    }

    override fun initData(bundle: Bundle?) {
        backHomepage.singleClick {
            startActivity(MainActivity::class.java)
        }
        checkOrder.singleClick {
            // Opens the order list on the conversion-order tab
            val orderBundle = Bundle()
            orderBundle.putInt("orderType", 2)
            startActivity(OrderConvertActivity::class.java, orderBundle)
            // Closing this screen after opening the list means pressing back there skips the
            // success page.
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_pay_success
    }
}
