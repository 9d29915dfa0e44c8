/*
 * Confirmation screen that only sets its title; initData is empty, so nothing from the bundle is
 * read.
 */
package com.mibebex.newretail.order

import android.os.Bundle
import com.gartetix.lib_base.base.BaseActivity
import com.mibebex.newretail.R
import kotlinx.android.synthetic.main.activity_apply_refund_submit.*

class ApplyRefundSubmitActivity : BaseActivity(){

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("申请成功")
    }

    override fun getLayoutId(): Int = R.layout.activity_apply_refund_submit

    override fun initData(bundle: Bundle?) {
    }
}
