package com.gartetix.lib_base.pay.wxapi

import android.app.Activity
import com.gartetix.lib_base.bean.VipPayMentBean
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Hands a WeChat Pay order (prepared by the server) to WeChat. The result comes back in
 * com.mibebex.newretail.wxapi.WXPayEntryActivity.
 */
class PayWechatManager(private val activity: Activity?) {

    companion object {
        /** app id of the last order sent; WXPayEntryActivity registers its handler with it */
        var appId = ""
    }

    fun createPayReq(bean: VipPayMentBean) {
        val activity = activity ?: return
        val req = PayReq()
        req.appId = bean.appid
        req.partnerId = bean.partnerid
        req.prepayId = bean.prepayid
        req.packageValue = bean.packageValue
        req.nonceStr = bean.noncestr
        req.timeStamp = bean.timestamp
        req.sign = bean.sign
        appId = bean.appid
        val api = WXAPIFactory.createWXAPI(activity, appId, false)
        api.registerApp(appId)
        api.sendReq(req)
    }
}
