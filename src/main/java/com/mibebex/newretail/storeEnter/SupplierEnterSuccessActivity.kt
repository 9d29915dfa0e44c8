/*
 * Shows the screen reached after a supplier application is accepted; it only sets its title and
 * layout and loads no data.
 */
package com.mibebex.newretail.storeEnter

import android.os.Bundle
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.R

class SupplierEnterSuccessActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.rxTitle).setTitle("提交成功")
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_suppliers_enter_success
    }
}
