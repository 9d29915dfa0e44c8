/*
 * Shows the account and security menu with the bound phone number masked and three entries for
 * changing the pay password, the login password and the bound phone. The phone is read from
 * `Common.phone` in initData and again in onRestart, so coming back from another screen shows the
 * current value. Every entry uses the same per-view 500 ms click guard.
 */
package com.mibebex.newretail.mine.activity

import android.os.Bundle
import android.widget.Checkable
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.gartetix.lib_base.utils.getLastClickTime
import com.gartetix.lib_base.utils.setLastClickTime
import com.mibebex.newretail.AppCommon
import com.mibebex.newretail.R
import kotlinx.android.synthetic.main.activity_account_security.*

class AccountSecurityActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("账号与安全")
    }
    override fun initData(bundle: Bundle?) {
        // The number comes from the shared `Common.phone` value and is passed through
        // AppCommon.hidePhoneNo before display.
        bindingPhone.text = AppCommon.hidePhoneNo(Common.phone)
    }
    // Runs when this activity returns to the foreground, for example after the phone-rebinding
    // screen finishes.
    override fun onRestart() {
        super.onRestart()
        bindingPhone.text = AppCommon.hidePhoneNo(Common.phone)
    }

    override fun addListener() {
        // Clicks within 500 ms of the previous one are ignored
        accountSecurityLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The last-click time is stored on the view itself and updated only when a click is
            // accepted. For example, with a last click at 1000 ms, a click at 1400 ms is dropped
            // (400 is not above 500) and a click at 1600 ms opens the screen. A Checkable view
            // skips this check.
            if (currentTimeMillis - accountSecurityLayout.getLastClickTime() > 500L || accountSecurityLayout is Checkable) {
                accountSecurityLayout.setLastClickTime(currentTimeMillis)
                startActivity(UpdatePayPasswordActivity::class.java)
            }
        }
        updatePasswordLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Uses the same guard, with its own timestamp kept on `updatePasswordLayout`.
            if (currentTimeMillis - updatePasswordLayout.getLastClickTime() > 500L || updatePasswordLayout is Checkable) {
                updatePasswordLayout.setLastClickTime(currentTimeMillis)
                startActivity(UpdatePasswordActivity::class.java)
            }
        }
        updateBindingLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Uses the same guard on `updateBindingLayout`; the restart refresh above updates the
            // phone text after this screen returns.
            if (currentTimeMillis - updateBindingLayout.getLastClickTime() > 500L || updateBindingLayout is Checkable) {
                updateBindingLayout.setLastClickTime(currentTimeMillis)
                startActivity(UpdatePhone01Activity::class.java)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_security
    }
}
