/*
 * A base observer that turns each server HttpResult into onSuccess, onFail or an app-wide EventBus
 * event, chosen by its code. Transport errors and exceptions thrown during dispatch both go
 * through ExceptionHandle to become a message for onFail.
 */
package com.gartetix.lib_base.rx

import android.text.TextUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.bean.HttpResult
import com.gartetix.lib_base.event.PaymentNotEvent
import com.gartetix.lib_base.event.TokenFailureEvent
import com.gartetix.lib_base.rx.exception.ExceptionHandle
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

abstract class RxSubscribe<T> : Observer<HttpResult<T>> {
    /**
     * The Disposable is not kept, so this observer cannot cancel its own subscription.
     */
    override fun onSubscribe(d: Disposable) {
    }

    /**
     * 获取失败
     */
    abstract fun onFail(msg: String)

    /**
     * 获取成功
     */
    abstract fun onSuccess(result: T)

    override fun onError(e: Throwable) {
        onFail(ExceptionHandle.handleExceptionMsg(e))
        if (AppUtils.isAppDebug()) {
            LogUtils.d(e.message)
        }
    }

    override fun onComplete() {

    }

    /**
     * Only code 1000 reaches onSuccess; a null retval ends in onFail, as non-null overrides reject it.
     */
    override fun onNext(t: HttpResult<T>) {
        try {
            when (t.code) {
                1000 -> onSuccess(t.retval as T)
                //                    token失效处理
                1105, 1110, 1103 -> {
                    ToastUtils.showShort(t.msg)
                    EventBus.getDefault().post(TokenFailureEvent())
                }
                1188 -> {
                    // Only the event is posted, with no toast and no callback.
                    EventBus.getDefault().post(PaymentNotEvent())
                }
                else -> if (TextUtils.isEmpty(t.msg)) {
                    // A null or empty msg is passed on as a single space.
                    onFail(" ")
                } else {
                    onFail(t.msg)
                }
            }
        } catch (e: Exception) {
            // This also catches exceptions thrown by onSuccess or onFail themselves, so onFail can
            // run after onSuccess has started.
            onFail(ExceptionHandle.handleExceptionMsg(e))
            if (AppUtils.isAppDebug()) {
                LogUtils.d(e.message)
            }
        }
    }
}
