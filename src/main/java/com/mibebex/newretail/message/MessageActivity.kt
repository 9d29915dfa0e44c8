/*
 * Message screen whose title bar background uses the tou_ming color. getColorTheme returns the
 * same color and fitsSystemWindows returns false, so BaseActivity can set up the screen around
 * that color.
 */
package com.mibebex.newretail.message

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.R

class MessageActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.rxTitle).setTitle("消息")
        findViewById<TitleView>(R.id.rxTitle).rootLayout.setBackgroundColor(
            ContextCompat.getColor(
                mContext,
                R.color.tou_ming
            )
        )
    }

    override fun getColorTheme(): Int {
        return R.color.tou_ming
    }

    override fun fitsSystemWindows(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message
    }

    /**
     * Left empty: the screen shows only what its layout and initView set.
     */
    override fun initData(bundle: Bundle?) {
    }
}
