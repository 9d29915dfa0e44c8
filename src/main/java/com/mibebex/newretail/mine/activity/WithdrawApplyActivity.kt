/*
 * Static success screen opened after a withdrawal request is accepted; it sets only its layout and
 * title and reads nothing from the bundle.
 */
package com.mibebex.newretail.mine.activity

import android.os.Bundle
import com.gartetix.lib_base.base.BaseActivity
import com.mibebex.newretail.R
import kotlinx.android.synthetic.main.activity_withdraw_apply.*

class WithdrawApplyActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("提现申请成功")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw_apply
    }

    override fun initData(bundle: Bundle?) {
    }

}
