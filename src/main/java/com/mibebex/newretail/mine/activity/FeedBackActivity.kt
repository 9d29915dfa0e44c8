/*
 * Collects feedback text from the user and submits it to the server. The button is throttled
 * against rapid repeat clicks. Empty input is rejected locally, and the screen closes only after
 * the server reports success.
 */
package com.mibebex.newretail.mine.activity

import android.os.Bundle
import android.widget.Checkable
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.R
import kotlinx.android.synthetic.main.activity_feedback.*

/**意见反馈
 */
class FeedBackActivity:BaseActivity(){
    override fun keyboardEnable(): Boolean {
        return false
    }

    override fun getLayoutId(): Int =R.layout.activity_feedback

    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("意见反馈")
    }

    override fun initData(bundle: Bundle?) {

    }
    override fun addListener() {

        val btnView = feedBackBtn
        btnView.setOnClickListener {
            // ignore repeated clicks within 500 ms
            val currentTimeMillis = System.currentTimeMillis()
            // Same 500 ms repeat-click guard as elsewhere, e.g. a second tap 200 ms after an
            // accepted one is ignored; a Checkable button would never be throttled.
            if (currentTimeMillis - btnView.lastClickTime > 500L || btnView is Checkable) {
                btnView.lastClickTime = currentTimeMillis
                postFeedBack()
            }
        }

    }
    fun postFeedBack(){
        // Leading and trailing whitespace is removed, so input made only of spaces counts as empty
        // and no request is sent.
        val trim = feedBackText.text.trim()
        if (trim.isEmpty()){
            ToastUtils.showShort("请输入反馈内容")
            return
        }
        // Sends the trimmed text. On failure the server message is shown as a toast and the screen
        // stays open with the text still in place.
        RetrofitManager.service.postFeedBack(trim.toString())
            .compose(NetTransformer())
            .compose(getProgressTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.showShort("提交成功")
                    finish()
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })


    }

}
