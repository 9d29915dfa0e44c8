/*
 * Shows one system message's title, send time and content. It reads a MessageIndexBean.Data passed
 * under the "content" key; add_time is in seconds and is multiplied by 1000 to get milliseconds,
 * so 1700000000 is shown as the date for 1700000000000 ms.
 */
package com.mibebex.newretail.message

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.MessageIndexBean
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.R

class SystemMessageDetailsActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.rxTitle).setTitle("消息详情")
    }

    @SuppressLint("SetTextI18n")
    override fun initData(bundle: Bundle?) {
        // If the bundle or the entry is missing, the views keep their layout defaults and nothing
        // fails.
        if (bundle != null) {
            val data: MessageIndexBean.Data? = bundle.getSerializable("content") as MessageIndexBean.Data?
            if (data != null) {
                findViewById<TextView>(R.id.msgDetailsTv).text = data.title
                findViewById<TextView>(R.id.msgDetailsTimeTv).text =
                    TimeUtils.millis2String(data.add_time * 1000)
                findViewById<TextView>(R.id.msgDetailsContentTv).text = data.content
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_system_messages_details
    }
}
