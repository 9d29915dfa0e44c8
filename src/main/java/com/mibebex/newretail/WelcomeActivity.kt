/*
 * Routes to the login screen when Common.token is null or empty, otherwise to the main screen,
 * then finishes itself so it does not stay in the back stack.
 */
package com.mibebex.newretail

import android.os.Bundle
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.base.Common
import com.mibebex.newretail.login.LoginActivity

/**
 * 欢迎页面
 */
class WelcomeActivity:BaseActivity(){

    override fun initData(bundle: Bundle?) {
        if (Common.token.isNullOrEmpty()){
            startActivity(LoginActivity::class.java)
        }else{
            startActivity(MainActivity::class.java)
        }
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun initView(savedInstanceState: Bundle?) {

    }
}
