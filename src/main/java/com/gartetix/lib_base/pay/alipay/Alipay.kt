package com.gartetix.lib_base.pay.alipay

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask

/**
 * Pays an order string with the Alipay SDK. The SDK call blocks, so it runs on its own thread;
 * the result is delivered on the main thread.
 * @param context the paying Activity (or a context wrapping it)
 * @param payParam the order string returned by the server
 */
class Alipay(
    private val context: Context?,
    private val payParam: String,
    private val callback: AlipayResultCallBack
) {

    interface AlipayResultCallBack {
        fun onSuccess(aliPayData: AliPayData)
        fun onDealing()
        fun onError(error_code: Int)
        fun onCancel()
    }

    /**
     * The SDK's answer: resultStatus, result (the signed result string) and memo.
     */
    data class AliPayData(val resultStatus: String?, val result: String?, val memo: String?)

    fun doPay() {
        val activity = findActivity(context) ?: return
        Thread {
            val result = PayTask(activity).payV2(payParam, true)
            val data = AliPayData(result["resultStatus"], result["result"], result["memo"])
            Handler(Looper.getMainLooper()).post {
                when (data.resultStatus) {
                    "9000" -> callback.onSuccess(data)
                    "8000" -> callback.onDealing()
                    "6001" -> callback.onCancel()
                    else -> callback.onError(data.resultStatus?.toIntOrNull() ?: -1)
                }
            }
        }.start()
    }

    private fun findActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
