/*
 * Shows one store message and its reply, with the date of each. It reads a LeavingIndexBean.Data
 * that StoreMessageFragment puts under the "content" key.
 */
package com.mibebex.newretail.message

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.LeavingIndexBean
import com.gartetix.lib_base.view.TitleView
import com.mibebex.newretail.R

class StoreMessageDetailsActivity : BaseActivity() {


    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.rxTitle).setTitle("留言详情")
    }

    @SuppressLint("SetTextI18n")
    override fun initData(bundle: Bundle?) {
        // If the bundle or the entry is missing, the views keep their layout defaults.
        if (bundle != null) {
            val data = bundle.getSerializable("content") as LeavingIndexBean.Data?
            if (data != null) {
                findViewById<TextView>(R.id.storeProblemTv).text = data.content
                findViewById<TextView>(R.id.storeDateTv).text =
                    TimeUtils.millis2String(data.add_time * 1000)
                findViewById<TextView>(R.id.storeReplyTv).text = data.back_content
                // back_time is converted from seconds in the same way.
                findViewById<TextView>(R.id.storeReplyDateTv).text =
                    TimeUtils.millis2String(data.back_time * 1000)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_store_record_details
    }
}
